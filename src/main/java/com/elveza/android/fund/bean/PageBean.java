/*
 * Holds paging state for a list: where the shown items start, the next request offset and size, a
 * total count and an end flag. Setters store any value without validation.
 */
package com.elveza.android.fund.bean;

/**
 * 
 * 数据保存类，支持翻页
 *
 */
public class PageBean {
	private int mItemStartPosition = 0;
	private int mRequestPosition=0;
	/**
	 * Defaults to 30 items per request, the same number as CACHE_DATA_COUNT, but the two are
	 * stored separately.
	 */
	private int mRequestCount=30;
	private int mTotalCount=0;
	private boolean isEnd;
	/**
	 * Public, static and not final, so any assignment changes the value for every user of the
	 * class.
	 */
	public static int CACHE_DATA_COUNT = 30;
	public int getItemStartPosition() {
		return mItemStartPosition;
	}
	public void setItemStartPosition(int mItemStartPosition) {
		this.mItemStartPosition = mItemStartPosition;
	}
	public int getRequestPosition() {
		return mRequestPosition;
	}
	public void setRequestPosition(int mRequestPosition) {
		this.mRequestPosition = mRequestPosition;
	}
	public int getRequestCount() {
		return mRequestCount;
	}
	public void setRequestCount(int mRequestCount) {
		this.mRequestCount = mRequestCount;
	}
	public int getTotalCount() {
		return mTotalCount;
	}
	public void setTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

}
