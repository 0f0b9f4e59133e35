/*
 * Holds one entry of the more-apps list. The text fields are kept as received, and the icon bitmap
 * is attached separately once it has been loaded.
 */
package com.elveza.android.fund.network.bean;

import android.graphics.Bitmap;

/**
 * “更多应用”里的一个应用
 */
public class PackageMoreApps {

	private String part;
	private String state;
	private String cTime;
	/** 图标文件名 */
	private String pic;
	/** 下载地址 */
	private String url1;
	/** 包名 */
	private String url2;
	private String app_tg;
	private String desc;
	/** 已载入的图标 */
	private Bitmap img;

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getApp_tg() {
		return app_tg;
	}

	public void setApp_tg(String app_tg) {
		this.app_tg = app_tg;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Bitmap getImg() {
		return img;
	}

	/**
	 * Holding the Bitmap keeps its pixel memory alive for as long as this object is referenced.
	 */
	public void setImg(Bitmap img) {
		this.img = img;
	}
}
