/*
 * Splits a reply page's HTML into one GubaReplyInfo per floor. The markup is cut from the first
 * "<div class=cl>" and the floor, reply and title divs are swapped for plain text markers.
 * Html.fromHtml turns the rest into text, which is split on the floor marker. Each piece yields a
 * floor label, content, author and time. Returns null when the start div is absent.
 */
package com.elveza.android.fund.guba.util;

import android.text.Html;

import com.elveza.android.fund.guba.model.GubaReplyInfo;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;

public class GubaReplyParser
{
    public static ArrayList<GubaReplyInfo> gubaReplyParser(String s) 
    {
    	ArrayList<GubaReplyInfo> ret = null;
        Logger.d("index = "+s.indexOf("<div class=cl>"));
        if(s.indexOf("<div class=cl>")<0)
        	return null;
        s=s.substring(s.indexOf("<div class=cl>"));
        s=s.replaceAll("<div class=louceng>","tempLouceng");
        s=s.replace("<div class=huifu id=","tempReply<");
        s=s.replaceAll("<div class=biaoti>","tempTitle");
        // img and a tags become b tags, so fromHtml handles them as plain b elements.
        s=s.replace("<img","<b");
        s=s.replace("<a ","<b ");
        String[] p=Html.fromHtml(s).toString().split("tempLouceng");
        // cut the last floor right after its timestamp (sample only gives the length)
        String ss=p[p.length-1].substring(0,p[p.length-1].lastIndexOf("发表时间：")+"发表时间：".length()
                +"2012-05-30 14:39:41".length());
        // The 19 added characters are the length of a yyyy-MM-dd HH:mm:ss value, so trailing page
        // text after the last timestamp is dropped.
        p[p.length-1]=ss;
       	ret = new ArrayList<GubaReplyInfo>();
        // Piece 0 is the text before the first floor marker and is skipped.
        for(int i=1;i<p.length;i++)
        {
            String pp=p[i];
            GubaReplyInfo replyInfo = new GubaReplyInfo();
            String loucentStr=pp.substring(0, pp.indexOf("tempTitle"));
            String contentStr=null;
            try
            {
            	if(pp.indexOf("tempReply")>0)
            	{
                	// substring(9) drops the 9-character tempReply marker, and the content runs up
                	// to the last author label. A marker at index 0 gives empty content.
                	contentStr=pp.substring(pp.indexOf("tempReply"),pp.lastIndexOf("作者：")).substring(9);
            	}
            	else
            	{
            		contentStr = "";
            	}
            	replyInfo.setContent(contentStr);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	contentStr="";
            	replyInfo.setContent(contentStr);
            }
            String authorStr;
            String timeStr;
            if(pp.contains("作者")&&pp.contains("发表时间"))
            {
            	// Author and time keep their labels, and both use the last occurrence, so earlier
            	// label text inside the body does not shift them.
            	authorStr=pp.substring(pp.lastIndexOf("作者："), pp.lastIndexOf("发表时间："));
            	timeStr=pp.substring(pp.lastIndexOf("发表时间："));
            	replyInfo.setAuthor(authorStr);
            	replyInfo.setTime(timeStr);
            }
            else
            {
            	// Without both labels, fixed placeholder strings stand in for the author and time.
            	replyInfo.setAuthor("匿名");
            	replyInfo.setTime("未知时间");
            }
            replyInfo.setLoucent(loucentStr);
            ret.add(replyInfo);
        }
        return ret;
    }

}
