/*
 * A plain data holder for one list entry: name, quanPing, and the sortLetters that
 * PinyinComparator sorts on and SortAdapter groups by. All fields start null until their setters
 * are called.
 */
package com.elveza.android.fund.ui.sortlistview;

/**
 * 生僻字列表的一项：字、全拼、所属首字母(大写 A~Z 或 #)。
 */
public class SortModel {

	private String name;
	private String quanPing;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuanPing() {
		return quanPing;
	}

	public void setQuanPing(String quanPing) {
		this.quanPing = quanPing;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
