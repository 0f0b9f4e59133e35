/*
 * Static factory for sync requests. Each public method picks an operation, a message id and one
 * extra parameter, and create turns them into a POST request. create reads the signed-in user from
 * FundApp on every call, so FundApp.mUser must be set before any of these methods runs.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.stocksync.SyncStockConst;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.SpecialRequest;

import java.util.Hashtable;
import java.util.Locale;

/**
 * 通行证云端自选基金同步的请求。都 POST 到 UrlParser.COMM_SYNC_URL，
 * 参数 op=操作名（SyncOP 小写）、ukey=通行证 PI，再加各操作自己的参数。
 * 查询按类型分四次：开放式 kf(1002)、货币 hb(1008)、理财 lc(1009)、封闭 fb(1010)，
 * 回复 {"list":"代码_代码","name":"名称_名称"}。
 */
public class SyncRequest {

	/**
	 * Constant names become the op parameter after lowercasing, so renaming a constant changes the
	 * value sent.
	 */
	public enum SyncOP {
		GETSTOCKLIST, ADDSTOCKLIST, ADDSTOCKSIMPLE, DELSTOCKSIMPLE, SAVESTOCKLIST
	}

	public static final short MSG_QUERY = SyncStockConst.COMM_SYNC_GETLIST;
	public static final short MSG_ADD_SIMPLE = SyncStockConst.COMM_SYNC_ADDSTOCKSIMPLE;
	public static final short MSG_DEL_SIMPLE = SyncStockConst.COMM_SYNC_DELSTOCKSIMPLE;
	public static final short MSG_SAVE_LIST = 1005;
	public static final short MSG_QUERY_HB = SyncStockConst.COMM_SYNC_GETHBLIST;
	public static final short MSG_QUERY_LC = SyncStockConst.COMM_SYNC_GETLCLIST;
	public static final short MSG_QUERY_FB = SyncStockConst.COMM_SYNC_GETFBLIST;

	/** 开放式基金自选列表 */
	public static SpecialRequest queryStockList() {
		// All four queries use GETSTOCKLIST and differ only in type and message id; for example,
		// the money-market query sends op=getstocklist with type=hb.
		return create(SyncOP.GETSTOCKLIST, MSG_QUERY, "type", "kf");
	}

	/** 货币型 */
	public static SpecialRequest queryStockListForHb() {
		return create(SyncOP.GETSTOCKLIST, MSG_QUERY_HB, "type", "hb");
	}

	/** 理财型 */
	public static SpecialRequest queryStockListForLc() {
		return create(SyncOP.GETSTOCKLIST, MSG_QUERY_LC, "type", "lc");
	}

	/** 封闭式 */
	public static SpecialRequest queryStockListForFb() {
		return create(SyncOP.GETSTOCKLIST, MSG_QUERY_FB, "type", "fb");
	}

	/** 加入自选，codes 为一个或用 "," 隔开的多个代码 */
	public static SpecialRequest addStockSimple(String codes) {
		return create(SyncOP.ADDSTOCKSIMPLE, MSG_ADD_SIMPLE, "code", codes);
	}

	/** 删除一只自选 */
	public static SpecialRequest delStockSimple(String code) {
		return create(SyncOP.DELSTOCKSIMPLE, MSG_DEL_SIMPLE, "code", code);
	}

	/** 用整个列表（代码用 "_" 连接，按显示顺序）替换云端列表 */
	public static SpecialRequest saveStockList(String list) {
		return create(SyncOP.SAVESTOCKLIST, MSG_SAVE_LIST, "list", list);
	}

	private static SpecialRequest create(SyncOP op, short msgId, String key, String value) {
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.COMM_SYNC_URL, null));
		// Tags the request with the message id chosen by the public method.
		request.msg_id = msgId;
		request.encoding = "UTF-8";
		// Hashtable rejects null keys and values, so a null PI or a null codes or list argument
		// throws NullPointerException here.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("op", op.name().toLowerCase(Locale.US));
		params.put("ukey", FundApp.mUser.getPI());
		params.put(key, value);
		// Hashtable keeps no insertion order, so PostPamams.getParams receives the three pairs in
		// the table's own iteration order.
		request.postParams = PostPamams.getParams(params);
		return request;
	}
}
