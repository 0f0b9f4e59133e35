/*
 * Holds one payment channel read from a server JSON object. The constructor copies nine string
 * fields out of that object. The is-checks and getPayChannelName then test the raw PayChannel code
 * against the code constants, also using Sponsor for the UnionPay code, and turn it into booleans
 * and a display label. getPayChannelHint joins the code and that label.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付信息模型
 * */
public class PayChannelInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	//	2汇付  8银联  9通联  302建行直连  305农行直连
	private String PayChannel;//	支付渠道代码
	private String PayChannelName;//	支付渠道名称
	private String PayLimit;//	支付限额

	private String PayLimitMax;//支付限额

	/**
	 * Kept as the raw server text. isAvalable treats only the exact string "true" as available, so
	 * "True" or "1" count as unavailable.
	 */
	private String IsAvailable;//	是否可用
	private String Platform;
	private String Description;
	private String DownMessage;
	private String Sponsor;

	/**
	 * These Sponsor values split the UnionPay channel code "8" into two variants. They only matter
	 * together with PAYCHANNEL_UNIONPAY.
	 */
	public final static String SPONSER_YLKJ = "1"; //银联：2是SDK 1非SDK
	public final static String SPONSER_YLSDK = "2";
	public final static String PAYCHANNEL_NHHUIFU = "2";//	农行汇付
	public final static String PAYCHANNEL_TLKJ = "9";//	通联快捷
	public final static String PAYCHANNEL_JHZHILIAN = "302";
	public final static String PAYCHANNEL_NHZL = "305";//	农行直连
	public final static String PAYCHANNEL_UNIONPAY = "8";//	银联快捷
	public String getPayChannel() {
		return PayChannel;
	}

	public void setPayChannel(String payChannel) {
		this.PayChannel = payChannel;
	}

	public void setPayChannelName(String payChannelName) {
		this.PayChannelName = payChannelName;
	}
	public String getPayLimit() {
		return PayLimit;
	}

	public void setPayLimit(String payLimit) {
		this.PayLimit = payLimit;
	}

	/**
	 * @return the payLimitMax
	 */
	public String getPayLimitMax() {
		return PayLimitMax;
	}

	/**
	 * @param payLimitMax the payLimitMax to set
	 */
	public void setPayLimitMax(String payLimitMax) {
		PayLimitMax = payLimitMax;
	}

	/**
	 * optString gives an empty string instead of null for a missing key, so a freshly parsed
	 * object has no null fields. An absent code simply matches none of the channel constants.
	 */
	public PayChannelInfos(JSONObject pObject) throws JSONException {
		PayChannel = pObject.optString("PayChannel");
		PayChannelName = pObject.optString("PayChannelName");
		PayLimit = pObject.optString("PayLimit");
		PayLimitMax = pObject.optString("PayLimitMax");
		IsAvailable = pObject.optString("IsAvailable");
		Platform = pObject.optString("Platform");
		Description = pObject.optString("Description");
		DownMessage = pObject.optString("DownMessage");
		Sponsor = pObject.optString("Sponsor");
	}

	public String getDownMessage() {
		return DownMessage;
	}

	public void setDownMessage(String downMessage) {
		DownMessage = downMessage;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getIsAvailable() {
		return IsAvailable;
	}

	public void setIsAvailable(String isAvailable) {
		IsAvailable = isAvailable;
	}

	public boolean isAvalable(){
		return IsAvailable.equals("true");
	}

	public String getPlatform() {
		return Platform;
	}

	public void setPlatform(String platform) {
		Platform = platform;
	}

	public String getSponsor() {
		return Sponsor;
	}

	public void setSponsor(String sponsor) {
		Sponsor = sponsor;
	}

	/**
	 * Each check guards against a null PayChannel, such as one set through setPayChannel, before
	 * comparing it with a code constant.
	 */
	public boolean isPayChannel_NHHUIFU(){
		return PayChannel != null && PayChannel.equals(PAYCHANNEL_NHHUIFU);
	}
	public boolean isPayChannel_JHZHILIAN(){
		return PayChannel != null && PayChannel.equals(PAYCHANNEL_JHZHILIAN);
	}
	public boolean isPayChannel_NHZHILIAN(){
		return PayChannel != null && PayChannel.equals(PAYCHANNEL_NHZL);
	}
	public boolean isPayChannel_TLKJ(){
		return PayChannel != null && PayChannel.equals(PAYCHANNEL_TLKJ);
	}
	/**
	 * True only when the code is "8" and Sponsor is "1". With Sponsor "2" the SDK variant below
	 * matches instead, and any other sponsor value makes both checks false.
	 */
	public boolean isPayChannel_UNIONPAY_YLKJ(){
		return PayChannel != null && Sponsor != null && PayChannel.equals(PAYCHANNEL_UNIONPAY) &&Sponsor.equals(SPONSER_YLKJ);
	}
	public boolean isPayChannel_UNIONPAY_YLSDK(){
		return PayChannel != null && Sponsor != null && PayChannel.equals(PAYCHANNEL_UNIONPAY) &&Sponsor.equals(SPONSER_YLSDK);
	}

	/**
	 * Derives the label from the code, not from the stored PayChannelName. For code "8" the
	 * sponsor picks the suffix, so Sponsor "1" gives "银联快捷|非SDK". An unlisted code such as "7"
	 * falls through to "发生异常通道选择".
	 */
	public String getPayChannelName(){
		return PayChannel.equals(PAYCHANNEL_NHHUIFU) ?"汇付" :
			   PayChannel.equals(PAYCHANNEL_UNIONPAY) ? getSponsor().equals("1") ? "银联快捷|非SDK" : getSponsor().equals("2") ? "银联快捷|SDK" : "银联快捷":
				   PayChannel.equals(PAYCHANNEL_TLKJ) ?"通联快捷":
					   PayChannel.equals(PAYCHANNEL_JHZHILIAN) ?"建行直连":
						   PayChannel.equals(PAYCHANNEL_NHZL) ?"农行直连":
						   "发生异常通道选择";
	}

	/**
	 * Example: code "305" yields "305 农行直连".
	 */
	public String getPayChannelHint(){
		return PayChannel + " " + getPayChannelName();
	}

}
