/*
 * Holds one post row with no getters declared. Every value is kept as the parsed string, including
 * counts such as clicks and answers and the colour.
 */
package com.elveza.android.fund.guba.model;

/**
 * 帖子列表中的一帖（SAX 解析列表或搜索结果时填写）
 */
public class GubaArticleInfo
{
	private String mTitle;
	private String mShowtime;
	private String mLink;
	private String mAuthor;
	private String mClick;
	private String mAnswer;
	private String mLastUpdate;
	private String mTopicBar;
	/** "1" 为置顶 */
	private String mState;
	private String mColor;
	private String mStockName;
	private String mStockId;

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setShowtime(String showtime)
	{
		mShowtime = showtime;
	}

	public void setLink(String link)
	{
		mLink = link;
	}

	public void setAuthor(String author)
	{
		mAuthor = author;
	}

	/**
	 * Counts are kept as text, so numeric sorting or comparison needs parsing first.
	 */
	public void setClick(String click)
	{
		mClick = click;
	}

	public void setAnswer(String answer)
	{
		mAnswer = answer;
	}

	public void setLastUpdate(String lastUpdate)
	{
		mLastUpdate = lastUpdate;
	}

	public void setTopicBar(String topicBar)
	{
		mTopicBar = topicBar;
	}

	/**
	 * Stored as given; nothing here restricts it to "1" or any other value.
	 */
	public void setState(String state)
	{
		mState = state;
	}

	public void setColor(String color)
	{
		mColor = color;
	}

	public void setStockName(String stockName)
	{
		mStockName = stockName;
	}

	public void setStockId(String stockId)
	{
		// The stock id and stock name are set separately, and nothing keeps them consistent.
		mStockId = stockId;
	}
}
