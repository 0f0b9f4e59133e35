/*
 * Plain pair of channel id and name strings with no validation; either may be null until set.
 */
package com.elveza.android.fund.guba.model;

/**
 * 一个吧：吧号和吧名
 */
public class GubaHotChannel
{
	private String mChannelId;
	private String mChannelName;

	public String getChannelId()
	{
		return mChannelId;
	}

	public void setChannelId(String channelId)
	{
		mChannelId = channelId;
	}

	public String getChannelName()
	{
		return mChannelName;
	}

	public void setChannelName(String channelName)
	{
		mChannelName = channelName;
	}
}
