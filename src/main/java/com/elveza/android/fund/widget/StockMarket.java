/*
 * Mutable record for one home-screen widget row. Code filling it sets the fields one by one
 * through the setters.
 */
package com.elveza.android.fund.widget;

/**
 * 桌面小部件的一行行情(表 widget_record)。
 */
public class StockMarket {

	private int id;
	private String code;
	private String name;
	private String curprice;
	private String zd;
	/**
	 * Display colour for the row, stored as an int.
	 */
	private int color;

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCurprice(String curprice) {
		this.curprice = curprice;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
