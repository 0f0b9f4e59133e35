/*
 * Holds one splash ad as filled in by its caller. md5 and islocation can only be written here,
 * while the image, link and display time can also be read.
 */
package com.elveza.android.fund.bean;

/**
 * 启动页广告
 */
public class SplshAd {

	/** 广告图片地址 */
	private String img;
	/** 点击后打开的地址 */
	private String href;
	/** 图片校验值 */
	private String md5;
	/** 图片是否已在本地 */
	private boolean islocation;
	/** 展示秒数 */
	private int showtime;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setIslocation(boolean islocation) {
		this.islocation = islocation;
	}

	/**
	 * Seconds as stored. No range is enforced, so zero or negative values pass straight through.
	 */
	public int getShowtime() {
		return showtime;
	}

	public void setShowtime(int showtime) {
		this.showtime = showtime;
	}
}
