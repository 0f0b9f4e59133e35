/*
 * Plain holder for one activity-list entry. Every setter stores its value unchecked, so any field
 * may be null until it is set.
 */
package com.elveza.android.fund.bean;

/**
 * 活动列表的一项
 */
public class AdListBean {

	/** 类型："other"、"hqb"、"dqb"、"zsb" */
	private String type;
	/** 图片地址 */
	private String pic;
	/** 按钮文字 */
	private String btnName;
	/** 标题 */
	private String title;
	/** 内容（HTML） */
	private String context;
	/** 按钮跳转地址 */
	private String btnGotoUrl;

	/**
	 * Returned exactly as set. Nothing here limits it to the listed type values.
	 */
	public String getType() {
		return type;
	}

	public String getPic() {
		return pic;
	}

	public String getBtnName() {
		return btnName;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the HTML body text, not an Android Context.
	 */
	public String getContext() {
		return context;
	}

	public String getBtnGotoUrl() {
		return btnGotoUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setBtnGotoUrl(String btnGotoUrl) {
		this.btnGotoUrl = btnGotoUrl;
	}
}
