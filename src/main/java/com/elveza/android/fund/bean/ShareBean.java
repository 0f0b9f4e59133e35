package com.elveza.android.fund.bean;

import java.io.Serializable;

/**
 * 分享信息，包括需要发送的分享内容
 */
public class ShareBean implements Serializable{
	/**
	 * Plain serializable holder; every field may stay null until its setter is called, since no
	 * constructor or default sets them.
	 */
	private static final long serialVersionUID = 1L;
	private String shareUrl;//分享的网址
	/**
	 * Growth and multiple values are kept as display strings, so no parsing, rounding or range
	 * checking happens here.
	 */
	private String qrnhValue;//今年以来增长率
	private String beiShuValue;//倍数的值
	private String shareTitle;//要分享的内容标题
	private String shareScript;//要分享的内容的剧本
	/**
	 * Stored as given with no format enforced; getter and setter do no conversion.
	 */
	private String date;//日期发现时的日期

	/**
	 * @return 分享的网址
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * 设置分享的网址
	 * @param shareUrl
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * @return 今年以来增长率
	 */
	public String getQrnhValue() {
		return qrnhValue;
	}

	/**
	 * 设置今年以来增长率
	 * @param qrnhValue
	 */
	public void setQrnhValue(String qrnhValue) {
		this.qrnhValue = qrnhValue;
	}

	/**
	 * @return 倍数的值
	 */
	public String getBeiShuValue() {
		return beiShuValue;
	}

	/**
	 * 设置倍数的值
	 * @param beiShuValue
	 */
	public void setBeiShuValue(String beiShuValue) {
		this.beiShuValue = beiShuValue;
	}

	/**
	 * @return 要分享的内容标题
	 */
	public String getShareTitle() {
		return shareTitle;
	}

	/**
	 * 设置要分享的内容标题
	 * @param shareTitle
	 */
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * @return 要分享的内容的剧本
	 */
	public String getShareScript() {
		return shareScript;
	}

	/**
	 * 设置要分享的内容的剧本
	 * @param shareScript
	 */
	public void setShareScript(String shareScript) {
		this.shareScript = shareScript;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
