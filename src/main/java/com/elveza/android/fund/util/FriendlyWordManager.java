/*
 * Singleton that holds greeting entries, each a time window with comma-separated candidate
 * phrases. init loads the last cached JSON from a private app file. requestFriendlyWord sends the
 * cached version number, and onGetFriendlyWord parses a newer payload and caches it.
 * getFriendlyWord picks the first entry whose window contains the local time and a random phrase
 * from it. It then replaces the "**" placeholder with the user's nickname and colors the name.
 */
package com.elveza.android.fund.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendlyWordManager
{
	private final static String TAG = "friendlyword";
	private final String FILE_NAME = "friendlyword";
	
	/**
	 * Stays 0 until a payload is parsed, and is sent to the server as VersionOld.
	 */
	private int iVersion = 0;
	/**
	 * Kept across calls, so when no window matches, the previously chosen phrase is shown again.
	 * It falls back to a default greeting only if none was ever chosen.
	 */
	private String mCurrentWord = null;
	
	private ArrayList<FriendlyWord> friendlyWordArray = new ArrayList<FriendlyWord>();
	
	private static FriendlyWordManager sInstance = new FriendlyWordManager();
	
	private FriendlyWordManager()
	{
		
	}
	
	public static FriendlyWordManager getInstance()
	{
		return sInstance;
	}
	
	/**初始化*/
	public void init()
	{
		// A missing file yields null and leaves the list empty. A parse failure is logged, and the
		// list keeps any entries added before the failure.
		String data = readFriendlyWordData();
		if (data != null)
		{
			try
			{
				parseFriendlyWordData(data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**发送请求*/
	public void requestFriendlyWord(HttpListenerActivity activity)
	{
		int version = getVersion();
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetFriendlyWord);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("VersionOld", version + "");
		request.postParams = PostPamams.getParamsNew(activity, params);
		request.msg_id = 30112;
		
		activity.sendRequest(request);
		
		Logger.d(TAG, "current version:" + version);
	}
	
	/**收到请求后,解析json数据*/
	public boolean onGetFriendlyWord(HttpListenerActivity activity, SpecialResponse rsp)
	{
		try
		{
			Logger.d(TAG, rsp.content);
			
			JSONObject obj = new JSONObject(rsp.content);
			if (obj.optBoolean("Success"))
			{
				//获取
				String data = obj.getString("Data");
				// Parsing runs before saving, so a payload that fails to parse throws before it is
				// written to the file, and the method returns false.
				parseFriendlyWordData(data);
				saveFriendlyWordData(data);
				
				return true;
			}
			else
			{
				Toaster.showDialog(activity, obj.getString("FirstError"));
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public SpannableStringBuilder getFriendlyWord()
	{
		String words = null;
		try
		{
			// Entries are tried in server order, and the first matching window wins.
			for (int i = 0; i < friendlyWordArray.size(); i++)
			{
				FriendlyWord friendlyWord = friendlyWordArray.get(i);
				if (isCurrentTimePeriod(friendlyWord.timePeriod))
				{
					words = friendlyWord.content;
					Logger.d(TAG, "words = " + words);
					break;
				}
			}

			if (words != null)
			{
				// Splitting never yields an empty array, so nextInt always gets a positive bound.
				String[] word = words.split(",");
				int length = word.length;
				int index = new Random().nextInt(length);
				mCurrentWord = word[index];
				Logger.d(TAG, "mCurrentWord = " + mCurrentWord);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (mCurrentWord == null)
			mCurrentWord = "你好，**。";
		
		return getSpannableString(mCurrentWord);
	}
	
	private boolean isCurrentTimePeriod(String timePeriod)
	{
		Time time = TimeManager.getLocalTime();
		int iHour = time.hour;
		int iMinute = time.minute;
		// Encodes the time as HHmm, so 14:05 becomes 1405 for numeric comparison.
		int current = iHour * 100 + iMinute;
		Logger.d(TAG, "current = " + current);
		
		String[] t = timePeriod.split("-");
		
		// A bound with a colon has it removed, so "11:59" becomes 1159. A bare hour is scaled, so
		// "6" becomes 600. Both ends are inclusive. A window such as 22:00-6:00 gives min 2200 and
		// max 600, which no time satisfies.
		int min =  t[0].contains(":") ? Integer.parseInt(t[0].replaceAll(":", "")) : Integer.parseInt(t[0]) * 100;
		int max = t[1].contains(":") ? Integer.parseInt(t[1].replaceAll(":", "")) : Integer.parseInt(t[1]) * 100;
		Logger.d(TAG, "min = " + min + ", max = " + max);
		
		boolean b = (current >= min && current <= max);
		return b;
	}
	
	private SpannableStringBuilder getSpannableString(String s)
	{
		SpannableStringBuilder style = null;
		if (s == null)
		{
			style = null;
		}
		else
		{
			// The index is taken after apostrophes are stripped, so it matches positions in the
			// displayed content. Every placeholder is replaced, but only the first is colored.
			int index = s.replace("'", "").indexOf("**");
			String nickname = FundApp.mUser.getNickName();
			String content = s.replace("'", "").replace("**", nickname);
			style = new SpannableStringBuilder(content);
			// 昵称占位符不存在时不设置颜色
			if (index >= 0)
			{
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
				// The span covers exactly the nickname's length, starting where the first
				// placeholder stood.
				style.setSpan(fcs, index, index + nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}
	
	//Data的格式为：{"FWordList":[{"Content":"...,**","TimePeriod":"6:00-11:59"}],"Version":{"VersionNum":2}}
	private void parseFriendlyWordData(String data) throws Exception
	{
		// Requires both FWordList and Version.VersionNum. A missing key makes the getX calls
		// throw, and the caller handles it.
		if(data == null)
			return;
		JSONObject dataJson = new JSONObject(data);
		JSONArray array = dataJson.getJSONArray("FWordList");
		// Clearing first means a successful parse fully replaces the previous entries.
		friendlyWordArray.clear();
		
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject item = array.getJSONObject(i);
			String content = item.getString("Content");
			String timePeriod = item.getString("TimePeriod");
			FriendlyWord friendlyWord = new FriendlyWord(content, timePeriod);
			Logger.d(TAG, friendlyWord.toString());
			friendlyWordArray.add(friendlyWord);
		}
		
		iVersion = dataJson.getJSONObject("Version").getInt("VersionNum");
	}
	
	private int getVersion()
	{
		return iVersion;
	}
	
	private String readFriendlyWordData()
	{
		String ret = null;
		try
		{
			FileInputStream inputStream = FundApp.getFundAppInstance().openFileInput(FILE_NAME);
			// Uses available() as the file size and reads the whole file in a single call.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			ret = new String(buffer);
			Logger.d(TAG, "read " + TAG + " succeed");
		}
		catch (Exception e)
		{
			Logger.d(TAG, "read " + TAG + " failed");
			e.printStackTrace();
		}
		return ret;
	}
	
	private void saveFriendlyWordData(String data) throws Exception
	{
		// The existing file is deleted before writing, and openFileOutput in MODE_PRIVATE writes
		// the new content from the start.
		File file = FundApp.getFundAppInstance().getFileStreamPath(FILE_NAME);    
		
		if(file.exists())
		{
			file.delete();
		}
		file.createNewFile();
		
		FileOutputStream outputStream = FundApp.getFundAppInstance().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
		outputStream.write(data.getBytes());
		outputStream.close();
		Logger.d("saved:" + data);
	}
	
	/**
	 * Holds one entry's raw phrase list and its time window string exactly as received.
	 */
	private class FriendlyWord{
		String content;
		String timePeriod;
		
		private FriendlyWord(String content, String timePeriod)
		{
			this.content = content;
			this.timePeriod = timePeriod;
		}
		
		@Override
		public String toString()
		{
			return timePeriod + "|" + content;
		}
	}
}
