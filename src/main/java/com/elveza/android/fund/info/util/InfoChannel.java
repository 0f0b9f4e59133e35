/*
 * Holds numeric ids for news channels, request types and info-mine categories, plus a per-instance
 * ordered map from channel id strings to display names. The no-argument constructor fills a
 * shorter map than the Object constructor, whose argument is not read. Both fill a LinkedHashMap,
 * so iteration follows the order of the put calls.
 */
package com.elveza.android.fund.info.util;

import java.util.LinkedHashMap;

public class InfoChannel {
	/**
	 * The channel ids from 344 to 369 are consecutive, one per channel.
	 */
	public static final int CHANNEL_CJDU = 344;

	public static final int CHANNEL_YWJH = 345;
	public static final int CHANNEL_HGJJ = 346; // 宏观经济
	public static final int CHANNEL_JRZB = 347;
	public static final int CHANNEL_CYJJ = 348;

	public static final int CHANNEL_SSGS = 349;
	public static final int CHANNEL_GNJJ = 350;
	public static final int CHANNEL_GJJJ = 351;
	public static final int CHANNEL_HGYJ = 352;

	public static final int CHANNEL_ZQYW = 353; // 证券要闻
	public static final int CHANNEL_GSYW = 354; // 公司新闻
	public static final int CHANNEL_CJXW = 355; // 财经新闻

	public static final int CHANNEL_YY = 356; // 原油

	public static final int CHANNEL_GT = 357;
	public static final int CHANNEL_QC = 358;
	public static final int CHANNEL_FC = 359;

	public static final int CHANNEL_KJ = 360;
	public static final int CHANNEL_HJ = 361;
	public static final int CHANNEL_YSJS = 362;
	public static final int CHANNEL_ZSDC = 363;

	public static final int CHANNEL_BGT = 364;
	public static final int CHANNEL_RDSM = 365;
	public static final int CHANNEL_DFSD = 366;
	public static final int CHANNEL_CJSJ = 367;

	public static final int CHANNEL_SXY = 368;
	public static final int CHANNEL_JK = 369;

	public static final int CHANNEL_POPUP_HISTORY = 8888; // 历史滚动快讯

	/** 每日精选滚动用 **/
	public static final int CHANNEL_NOW_ROLLING = 9999;
	/**
	 * Same value as CHANNEL_NOW_ROLLING, so code comparing ids treats the two names as one
	 * channel.
	 */
	public static final int CHANNEL_TODAY_NEWS = 9999;
	public static final int CHANNEL_GDXW = 12;
	public static final int CHANNEL_JJGD = 591;
	public static final int CHANNEL_JJYW = 590; // 基金要闻
	public static final int CHANNEL_JJXX = 594;

	public static final int NOW_SCROLL = 0;

	public static final int NEW_INFO_REQUEST_TYPE = 20;
	public static final int NEW_LANDMINE_REQUEST_TYPE = 21;
	public static final int NEW_LANDMINE_MY_STOCKS = 22;
	public static final int NEW_LANDMINE_BY_TIME = 23;
	public static final int NEW_LANDMINE_STATISTICS = 24;

	/**
	 * Shares the value 20 with NEW_INFO_REQUEST_TYPE, so the two cannot be told apart once passed
	 * as an int.
	 */
	public static final int JJ_REQUEST_TYPE = 20;

	public static final int JJ_ALL_REQUEST_TYPE = 29;

	// 证券要闻
	public static final int INFOMINE_NEWS = 1;
	// 个股点睛
	public static final int INFOMINE_POST = 2;
	/**
	 * The INFOMINE values are distinct powers of two, so categories can be combined with | and
	 * tested with &; for example 1 | 4 = 5 holds news and market.
	 */
	public static final int INFOMINE_MARKET = 4;
	public static final int INFOMINE_LAW = 8;
	public static final int INFOMINE_RESEARCH_REPORT = 16;
	public static final int INFOMINE_EVENT = 32;
	public static final int INFOMINE_RANK_NEWS = 64;

	/**
	 * Keys are channel ids as strings, such as "354", which matches CHANNEL_GSYW; putting an
	 * existing key again would replace its name without moving it in the order.
	 */
	public LinkedHashMap<String, String> channelMap = new LinkedHashMap<String, String>();

	/**
	 * Fills 14 entries in this order; the argument is ignored.
	 */
	public InfoChannel(Object object) {
		channelMap.put("406", "股市直播");
		channelMap.put("407", "大盘分析");
		channelMap.put("396", "交易提示");
		channelMap.put("391", "最新公告");
		channelMap.put("129", "外汇新闻");
		channelMap.put("569", "黄金要闻");
		channelMap.put("512", "期市要闻");
		channelMap.put("395", "报刊头条");
		channelMap.put("415", "个股点睛");
		channelMap.put("436", "美股要闻");
		channelMap.put("423", "主力动向");
		channelMap.put("354", "公司新闻");
		channelMap.put("478", "公司评级");
		channelMap.put("417", "公司研究");
	}

	/**
	 * Fills 8 of the same entries, leaving out trading tips, announcements, forex, gold, futures
	 * and press headlines.
	 */
	public InfoChannel() {
		channelMap.put("406", "股市直播");
		channelMap.put("407", "大盘分析");
		channelMap.put("415", "个股点睛");
		channelMap.put("436", "美股要闻");
		channelMap.put("423", "主力动向");
		channelMap.put("354", "公司新闻");
		channelMap.put("478", "公司评级");
		channelMap.put("417", "公司研究");
	}
}
