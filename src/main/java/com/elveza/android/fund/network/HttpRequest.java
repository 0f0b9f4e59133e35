/*
 * Describes one HTTP GET job for HttpRequester, which fills response and result. msg_id holds one
 * of the REQID constants so that the handler receiving the finished job can tell its kind.
 */
package com.elveza.android.fund.network;

import android.os.Handler;

public class HttpRequest {
	public static final short	REQID_HTTP_GUBA_LIST				= 1;	//股吧文章列表
	public static final short	REQID_HTTP_GUBA_ARTICLE				= 2;
	public static final short	REQID_HTTP_GUBA_HOT_LIST			= 3;	//股吧排行榜
	public static final short	REQID_HTTP_GUBA_ARTICLE_CONTENT		= 4;
	public static final short	REQID_HTTP_GUBA_PUB_ARTICLE			= 5;	//发表文章
	public static final short	REQID_HTTP_INFO_SCROLL_NEWS			= 6;	//滚动新闻
	public static final short	REQID_HTTP_GUBA_HOT_CHANNEL_LIST	= 7;	//热门吧
	public static final short	REQID_HTTP_GUBA_REPLY_ARTICLE		= 8;	//回复
	public static final short	REQID_HTTP_INFO_TODAY_NEWS			= 9;
	public static final short	REQID_HTTP_BLOG_48_HOURS			= 10;
	public static final short	REQID_HTTP_MYSTOCK_INFO				= 11;
	public static final short	REQID_HTTP_GUBA_TITLE_SEARCH		= 12;	//股吧标题搜索
	public static final short	REQID_HTTP_INFO_SEARCH				= 13;	//资讯搜索
	public static final short	REQID_HTTP_INFOID_CONVERT_TO_GUBAID	= 14;
	public static final short	REQID_HTTP_GUBA_ITEM_LIST			= 15;
	public static final short	REQID_HTTP_STOCK_QUERY				= 16;
	public static final short	REQID_HTTP_GUBA_SEARCH				= 17;	//股吧搜索
	public static final short	REQID_HTTP_BLOG_RANKING				= 18;	// 博文排行
	public static final short	REQID_HTTP_POPUP_STATUS				= 19;
	public static final short	REQID_HTTP_POPUP_INFO				= 20;
	public static final short	REQID_HTTP_POPUP_HISTORY			= 21;
	public static final short	REQID_HTTP_FEEDBACK_INFO			= 22;	// 反馈
	public static final short	REQID_HTTP_NEW_INFO_CONTENT			= 23;	// 最新资讯
	public static final short	REQID_HTTP_GONGGAO_TAG				= 28;	// 查询公告tag配置

    /**
     * Charset used on the HttpClient path when content-type names none.
     */
    public String				encoding			= "GB2312";
    /**
     * Charset used on the cmwap path when content-type names none.
     */
    public String				encoding_cm			= "UTF-8";
    public String				url;
    public String				response;
    public short				msg_id;
    /**
     * Set true only after the whole body is read into response.
     */
    public boolean				result				= false;
    /**
     * When true, each body line is prefixed with "\n", so the response starts with a newline. When
     * false, lines are joined with nothing between them.
     */
    public boolean				isNewLine			= false;
    public Handler				handler;
}
