/*
 * Pairs a piece of matched text, empty by default, with a flag saying whether it is a rale word.
 * Both are plain settable fields with no logic.
 */
package com.elveza.android.fund.bean.fundtrade;

public class RaleContent {
	private String matchContent="";
	private boolean isRaleWord;

	public String getMatchContent() {
		return matchContent;
	}

	public void setMatchContent(String matchText) {
		this.matchContent = matchText;
	}

	public boolean getIsRaleWord() {
		return isRaleWord;
    }

    public void setIsRaleWord(boolean isRaleWord) {
        this.isRaleWord = isRaleWord;
    }
}
