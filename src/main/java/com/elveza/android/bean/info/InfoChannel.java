/*
 * Defines integer ids for news channels, information kinds and request types, plus an ordered map
 * from channel ids to tab titles. Each constructor fills channelMap. The constructor taking an
 * Object ignores its argument and gives the longer list of fourteen channels. The no-argument
 * constructor gives eight of those, in the same relative order.
 */
package com.elveza.android.bean.info;

import java.util.LinkedHashMap;

public class InfoChannel {
	public static final int NOW_SCROLL = 0;
	/**
	 * CHANNEL_NOW_ROLLING, CHANNEL_TODAY_NEWS and NEW_INFO_EMPTY all equal 9999, so a comparison
	 * cannot tell them apart.
	 */
	public static final int CHANNEL_NOW_ROLLING = 9999;// 实时滚动频道
	public static final int CHANNEL_TODAY_NEWS = 9999;// 新咨询当日
	public static final int CHANNEL_POPUP_HISTORY =8888 ;//弹出历史数据
	
	public static final int CHANNEL_YWJH = 345;// 咨询要闻精华频道
	public static final int CHANNEL_CJDU = 344;// 财经独家的频道id
	public static final int CHANNEL_ZSDC = 363;// 实事调查的频道id
	public static final int CHANNEL_YSJS = 362;// 预算决算
	public static final int CHANNEL_ZQYW = 353;// 证券要闻频道
	public static final int CHANNEL_HGYJ = 352;// 宏观研究频道
	public static final int CHANNEL_GJJJ = 351;// 国际经济频道
	public static final int CHANNEL_GNJJ = 350;// 国内经济频道
	public static final int CHANNEL_SSGS = 349;// 上市公司频道
	public static final int CHANNEL_CYJJ = 348;// 产业经济频道
	public static final int CHANNEL_JRZB = 347;// 金融证券频道
	public static final int CHANNEL_HGJJ = 346;// 行稿精选频道
	public static final int CHANNEL_GSYW = 354;// 公司要闻
	public static final int CHANNEL_GT = 357;// 股坛
	public static final int CHANNEL_QC = 358;// 钱潮评论
	public static final int CHANNEL_FC = 359;// 房产
	public static final int CHANNEL_CJSJ = 367;// 长江时间频道
	public static final int CHANNEL_CJXW = 355;// 长江新闻频道
	public static final int CHANNEL_YY = 356;// 阅艺
	public static final int CHANNEL_JK = 369;// 健康频道
	public static final int CHANNEL_SXY = 368;
	public static final int CHANNEL_BGT = 364;// 博观堂频道
	public static final int CHANNEL_RDSM = 365;// 热点扫描频道
	public static final int CHANNEL_DFSD = 366;// 地方速递频道
	public static final int CHANNEL_HJ = 361;// 海淘频道
	public static final int CHANNEL_KJ = 360;// 微课堂频道

	/**
	 * These values are distinct powers of two, one bit each from 1 to 64.
	 */
	public static final int INFOMINE_NEWS = 1;// 根据类型获取新闻
	public static final int INFOMINE_POST = 2;// 获取吧文章
	public static final int INFOMINE_MARKET = 4;// 盘中分析页
	public static final int INFOMINE_LAW = 8;// 法律法规
	public static final int INFOMINE_RESEARCH_REPORT = 16; // 研报
	public static final int INFOMINE_EVENT = 32;// 请求舆情事件
	public static final int INFOMINE_RANK_NEWS = 64; //资讯榜资讯列表

	/**
	 * Request type codes are plain numbers rather than bits: 20 to 24, then 38 and 41.
	 */
	public static final int NEW_INFO_REQUEST_TYPE = 20;// 请求zixun数据
	public static final int NEW_INFO_REQUEST_TYPE_41 = 41;//图文直播请求zixun数据
	public static final int NEW_LANDMINE_REQUEST_TYPE = 21;// 请求地雷
	public static final int NEW_LANDMINE_MY_STOCKS = 22;// 自选股
	public static final int NEW_NEW_LANDMINE_MY_STOCKS = 38;// 自选股
	public static final int NEW_LANDMINE_BY_TIME = 23;// 地雷时间
	public static final int NEW_LANDMINE_STATISTICS = 24;// 地雷电子地图
	public static final int NEW_INFO_EMPTY = 9999;
	/**
	 * LinkedHashMap keeps insertion order, so iteration yields the channels in the order they are
	 * put below. Keys are channel ids as strings; for example, 354 matches CHANNEL_GSYW.
	 */
	public LinkedHashMap<String, String> channelMap = new LinkedHashMap<String, String>();

	/**
	 * The argument only selects this overload and is not read.
	 */
	public InfoChannel(Object o) {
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
	 * Gives the same entries as the Object constructor minus six: 396, 391, 129, 569, 512 and 395.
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
