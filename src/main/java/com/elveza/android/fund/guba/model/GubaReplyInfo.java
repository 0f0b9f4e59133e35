/*
 * Holds one reply's text, floor, author and time as unvalidated strings. The floor is text, so
 * ordering replies by floor needs parsing.
 */
package com.elveza.android.fund.guba.model;

/**
 * 帖子的一层回复
 */
public class GubaReplyInfo
{
	private String mContent;
	/** 楼层 */
	private String mLoucent;
	private String mAuthor;
	private String mTime;

	public String getContent()
	{
		return mContent;
	}

	/**
	 * Stored verbatim, with no escaping or trimming.
	 */
	public void setContent(String content)
	{
		mContent = content;
	}

	public String getLoucent()
	{
		return mLoucent;
	}

	public void setLoucent(String loucent)
	{
		mLoucent = loucent;
	}

	public String getAuthor()
	{
		return mAuthor;
	}

	public void setAuthor(String author)
	{
		mAuthor = author;
	}

	public String getTime()
	{
		return mTime;
	}

	public void setTime(String time)
	{
		mTime = time;
	}
}
