/*
 * Holds a version string and a list of SortModel entries, with plain getters and setters.
 */
package com.elveza.android.fund.ui.sortlistview;

import java.util.List;

public class WordContainer {

	/**
	 * Starts as an empty string, so getVersion returns null only after setVersion(null).
	 */
	private String version = "";

	private List<SortModel> SourceDateList;

	

	public List<SortModel> getSourceDateList() {
		return SourceDateList;
	}

	public void setSourceDateList(List<SortModel> sourceDateList) {
		SourceDateList = sourceDateList;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
