/*
 * Holds one news item's fields with plain getters and setters, plus a numeric form of the show
 * time that setInfoShowTime keeps in step. compareDate orders two items by show time, and
 * isClicked starts false.
 */
package com.elveza.android.fund.info.util;

public class InfoModel {
	private String infoId;
	private String infoCode;
	private String infoTitle;
	private String infoSimTitle;
	private String infoTitleColor;
	private String infoShowTime;
	private String infoChannelId;
	private String infoAuthor;
	private String infoSource;
	private String infoUrl;
	private String infoCommentId;
	/**
	 * Show time as a number; 0 until setInfoShowTime runs.
	 */
	private long timeNum;

	private boolean isClicked = false;

	public long getTimeNum() {
		return timeNum;
	}

	public void setTimeNum(long timeNum) {
		this.timeNum = timeNum;
	}

	public String getInfoCommentId() {
		return infoCommentId;
	}

	public void setInfoCommentId(String infoCommentId) {
		this.infoCommentId = infoCommentId;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public String getInfoAuthor() {
		return infoAuthor;
	}

	public void setInfoAuthor(String infoAuthor) {
		this.infoAuthor = infoAuthor;
	}

	public String getInfoSource() {
		return infoSource;
	}

	public void setInfoSource(String infoSource) {
		this.infoSource = infoSource;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoCode() {
		return infoCode;
	}

	public void setInfoCode(String infoCode) {
		this.infoCode = infoCode;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoSimTitle() {
		return infoSimTitle;
	}

	public void setInfoSimTitle(String infoSimTitle) {
		this.infoSimTitle = infoSimTitle;
	}

	public String getInfoTitleColor() {
		return infoTitleColor;
	}

	public void setInfoTitleColor(String infoTitleColor) {
		this.infoTitleColor = infoTitleColor;
	}

	public String getInfoShowTime() {
		return infoShowTime;
	}

	public void setInfoShowTime(String infoShowTime) {
		this.infoShowTime = infoShowTime;
		// Setting the time also recomputes timeNum, so a null time throws NullPointerException and
		// a time that still holds a letter or slash after stripping throws NumberFormatException.
		timeNum = timeToNum(infoShowTime);
	}

	public String getInfoChannelId() {
		return infoChannelId;
	}

	public void setInfoChannelId(String infoChannelId) {
		this.infoChannelId = infoChannelId;
	}

	/**
	 * True only when this item is strictly later; equal times give false. Both times are parsed
	 * again from the strings, so a null or non-numeric time on either side throws.
	 */
	public boolean compareDate(InfoModel inputInfo) {
		if (timeToNum(getInfoShowTime()) > timeToNum(inputInfo.getInfoShowTime())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Strips spaces, dashes and colons, so the layout yyyy-MM-dd HH:mm:ss becomes the 14-digit
	 * yyyyMMddHHmmss; a larger number is a later time as long as both values use the same layout.
	 */
	private static long timeToNum(String time) {
		return Long.parseLong(time.replace(" ", "").replace("-", "").replace(":", ""));
	}

	@Override
	public String toString() {
		return "InfoModel [infoId=" + infoId + ", infoCode=" + infoCode + ", infoTitle=" + infoTitle + ", infoSimTitle=" + infoSimTitle
				+ ", infoTitleColor=" + infoTitleColor + ", infoShowTime=" + infoShowTime + ", infoChannelId=" + infoChannelId + ", infoAuthor="
				+ infoAuthor + ", infoSource=" + infoSource + ", infoUrl=" + infoUrl + ", infoCommentId=" + infoCommentId + ", timeNum=" + timeNum
				+ ", isClicked=" + isClicked + "]";
	}

}
