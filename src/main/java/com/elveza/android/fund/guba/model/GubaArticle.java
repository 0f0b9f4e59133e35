/*
 * Cuts one article record out of a raw markup string. For each of the ten names in TAG it takes
 * the text between the opening and closing tag and stores it in mContent at the same index. init()
 * then copies those slots into named fields and derives a code and an id from the link. The
 * constructor must fill mContent before calling init(), which reads it by fixed index. A missing
 * or malformed tag leaves an empty string in its slot, never null. The clicked flag is separate
 * state that starts false and changes only through setHasClicked.
 */
package com.elveza.android.fund.guba.model;

import com.elveza.android.util.log.Logger;

public class GubaArticle
{
	private String mTitle;
	private String mLink;
	private String mShowTime;
	private String mAuthor;
	private String mClickCount;
	private String mAnswerCount;
	private String mLastUpdate;
	private String mTopicBar;
	private String mState;
	private String mColor;
	private String mCode;
	private String mId;
	private boolean mHasClicked;

	/**
	 * Order matters: init() and the CDATA check in getValue read these entries by position, so
	 * inserting or reordering names shifts every field.
	 */
	public final String[] TAG =
	{ "title", "showtime", "link", "Author", "Click", "Answer", "LastUpdate", "TopicBar", "State", "Color" };

	private final String MOBILE_USER = "手机用户";
	private String[] mContent;

	public GubaArticle(String content)
	{
		mContent = new String[TAG.length];
		mHasClicked = false;
		for (int i = 0; i < TAG.length; i++)
		{
			mContent[i] = getValue(content, TAG[i]);
		}
		init();
	}

	private String getValue(String article, String tag)
	{
		String ret = "";
		if (article.contains("<" + tag + ">"))
		{
			// title, link and Author are wrapped in "<![CDATA[" ... "]]>"
			boolean sp = false;
			if (tag.equals(TAG[0]) || tag.equals(TAG[2]) || tag.equals(TAG[3]))
			{
				sp = true;
			}
			try
			{
				// Start skips "<tag>" (name length plus 2) and, for CDATA tags, the 9 characters
				// of "<![CDATA["; end backs off the 3 characters of "]]>". Example:
				// "<title><![CDATA[Hi]]></title>" gives start 0+5+2+9 = 16 and end 21-3 = 18, so
				// "Hi". A missing closing tag makes the end index negative, substring throws and
				// the result stays empty.
				ret = article.substring(article.indexOf("<" + tag + ">") + tag.length() + 2 + (sp ? 9 : 0),
						article.indexOf("</" + tag + ">") - (sp ? 3 : 0));
			}
			catch (Exception e)
			{
			}
		}
		return ret;
	}

	private void init()
	{
		mTitle = mContent[0];
		mShowTime = mContent[1];
		mLink = mContent[2];
		// Any author containing MOBILE_USER is shortened to exactly that text.
		mAuthor = (mContent[3].contains(MOBILE_USER) ? MOBILE_USER : mContent[3]);
		mClickCount = mContent[4];
		mAnswerCount = mContent[5];
		mLastUpdate = mContent[6];
		mTopicBar = mContent[7];
		mState = mContent[8];
		mColor = mContent[9];
		mCode = getStockCode(mLink);
		mId = getId(mLink);
		Logger.d(toString());
	}

	private String getStockCode(String link)
	{
		String s = null;
		if (link != null)
		{
			int start = link.indexOf(",");
			int end = link.lastIndexOf(",");
			try
			{
				// For "a,600000,123.html" the commas sit at 1 and 8, so this is substring(2, 8) =
				// "600000". With fewer than two commas the range is invalid, substring throws and
				// null is returned.
				s = link.substring(start + 1, end);
			}
			catch (Exception e)
			{
			}
		}
		return s;
	}

	/**
	 * Takes the text after the last comma up to the last dot; null when they do not form a valid
	 * range.
	 */
	private String getId(String link)
	{
		String s = null;
		try
		{
			// For "a,600000,123.html" this is substring(9, 12) = "123".
			s = link.substring(link.lastIndexOf(",") + 1, link.lastIndexOf("."));
		}
		catch (Exception e)
		{
		}
		return s;
	}

	@Override
	public String toString()
	{
		return "title = " + mTitle + ", showtime = " + mShowTime + ", link = " + mLink + ", Author = " + mAuthor
				+ ", Click = " + mClickCount + ", Answer = " + mAnswerCount + ", LastUpdate = " + mLastUpdate
				+ ", TopicBar = " + mTopicBar + ", state = " + mState + ", Color = " + mColor + ", code = " + mCode
				+ ", id = " + mId;
	}

	/**
	 * Returns the internal array itself, so writes by the caller change the stored slots but not
	 * the fields init() already copied.
	 */
	public String[] getContent()
	{
		return mContent;
	}

	public String getShowTime()
	{
		return mShowTime;
	}

	public String getLink()
	{
		return mLink;
	}

	public String getClickCount()
	{
		return mClickCount;
	}

	public String getState()
	{
		return mState;
	}

	public String getColor()
	{
		return mColor;
	}

	public String getCode()
	{
		return mCode;
	}

	public String getId()
	{
		return mId;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getAuthor()
	{
		return mAuthor;
	}

	public String getAnswer()
	{
		return mAnswerCount;
	}

	public String getLastUpdate()
	{
		return mLastUpdate;
	}

	public String getTopicBar()
	{
		return mTopicBar;
	}

	public boolean hasClicked()
	{
		return mHasClicked;
	}

	public void setHasClicked(boolean hasClicked)
	{
		this.mHasClicked = hasClicked;
	}

}
