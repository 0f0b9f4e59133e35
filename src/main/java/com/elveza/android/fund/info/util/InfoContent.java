/*
 * Holds one article's fields as filled by its loader. It keeps three body variants side by side:
 * the raw fetched body, the display HTML and the body placed in the web page. Nothing here derives
 * one variant from another, so each must be set separately.
 */
package com.elveza.android.fund.info.util;

import java.util.ArrayList;

/**
 * 一篇资讯的正文
 */
public class InfoContent {
	private String title;
	private String mediaName;
	private String authorName;
	private String url;
	/** 显示用的正文（HTML） */
	private String content;
	private String showTime;
	private ArrayList<String> imgUrlList;
	/** 标题下的时间、来源一行 */
	private String guidance;
	/** 取回的原始正文 */
	private String beanContent;
	/** 实际放进网页的正文 */
	private String urlContent;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	/**
	 * Author, URL, image list and page body can be set but have no getters in this class.
	 */
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	/**
	 * Stores the list reference, so later changes the caller makes to the list show through.
	 */
	public void setImgUrlList(ArrayList<String> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}

	public String getGuidance() {
		return guidance;
	}

	/**
	 * Set as finished text; this class does not build it from showTime or mediaName.
	 */
	public void setGuidance(String guidance) {
		this.guidance = guidance;
	}

	public String getBeanContent() {
		return beanContent;
	}

	public void setBeanContent(String beanContent) {
		this.beanContent = beanContent;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}
}
