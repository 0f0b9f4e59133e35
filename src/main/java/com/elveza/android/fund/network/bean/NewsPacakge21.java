/*
 * Holds one news list entry as a plain mutable bean: file ID, related stock text, title, summary,
 * author, publish date and time as ints, and an int visibility flag, with a getter and setter per
 * field and a toString that prints all of them for logging. Text fields start as empty strings and
 * numeric fields start at 0, so the getters return "" or 0 until a setter runs.
 */
package com.elveza.android.fund.network.bean;

//新闻列表
public class NewsPacakge21
{
	//文件ID 
    private long   fileId ;	
	//股票信息
	private String stockString = "";
	//新闻标题
    private String title = "";
	//新闻摘要
    private String res = "";
	//发布人
	private String author = "";
	//日期 int
	private int pubDate;
	//时间 int
	private int pubTime;
	
	//可视
    private int mVisible ;
    
    public long getFileId()
    {
		return fileId;
	}

	public void setFileId(long fileId)
	{
		this.fileId = fileId;
	}

	public String getStockString()
	{
		return stockString;
	}

	public void setStockString(String myStockString)
	{
		stockString = myStockString;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getRes()
	{
		return res;
	}

	public void setRes(String res)
	{
		this.res = res;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public int getPubDate()
    {
		return pubDate;
	}

	public void setPubDate(int pubDate)
	{
		this.pubDate = pubDate;
	}

	public int getPubTime()
	{
		return pubTime;
	}

	public void setPubTime(int pubTime)
	{
		this.pubTime = pubTime;
	}

	public int getVisible()
    {
		return mVisible;
	}

	public void setVisible(int vis)
	{
		mVisible = vis;
	}

    @Override
    public String toString()
    {
        // Built by plain concatenation, so a text field set to null prints as "null"; mVisible
        // appears under the key Visible.
        return "NewsPacakge21[fileId:" + fileId + ",stockString:" + stockString + ",title:" + title + ",res:" + res
				+ ",author:" + author + ",pubDate:" + pubDate + ",pubTime:" + pubTime
                + ",Visible:" + mVisible + "]";
    }
    
}
