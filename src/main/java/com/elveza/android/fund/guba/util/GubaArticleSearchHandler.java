/*
 * Turns an HTML search-results page into a list of GubaArticleInfo through SAX callbacks.
 * startElement opens a new record at each ul and sets the item code from the li class or the kind
 * of link. characters() routes text to the setter for the current code. endElement clears the code
 * at each li or a end and appends the record at each ul end. getContent runs a parse with a fresh
 * handler and returns that handler's list, or null when anything fails.
 */
package com.elveza.android.fund.guba.util;

import com.elveza.android.fund.guba.model.GubaArticleInfo;
import com.elveza.android.util.SdkVersion;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GubaArticleSearchHandler extends DefaultHandler implements ContentHandler
{
    private GubaArticleInfo info;
    /**
     * Item code is shared state between the callbacks, and 0 means text is ignored. Code 3 (class
     * l3) has no case in characters(), so text in that li is dropped until an inner a switches the
     * code to 31 or 32.
     */
    private int item=0;//当item=1时是Click,2是Answer,31是Title,32是stockname,4是author,5是LastUpdate,6是showtime
    private ArrayList<GubaArticleInfo> articleList=null;//定义集合保存每一项内容
    /**
     * Read once per handler. Below 8 the element name is taken from localName, otherwise from the
     * qualified name.
     */
    private int version=SdkVersion.getSdkVersion();
    @Override
    public void startDocument() throws SAXException {
        // The list is created per document, so it is null until a parse starts on this instance.
        articleList=new ArrayList<GubaArticleInfo>();
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if(item==1)
        {
            // Each characters() chunk is passed to its setter on its own; the text is not
            // buffered.
            info.setClick(new String(ch,start,length));
        }
        else if(item==2)
        {
            info.setAnswer(new String(ch,start,length));
        }
        else if(item==31)
        {
            info.setTitle(new String(ch,start,length));
        }
        else if(item==32)
        {
            info.setStockName(new String(ch,start,length));
        }
        else if(item==4)
        {
            info.setAuthor(new String(ch,start,length));
        }
        else if(item==5)
        {
            info.setLastUpdate(new String(ch,start,length));
        }
        else if(item==6)
        {
            info.setShowtime(new String(ch,start,length));
        }
    }
    public ArrayList<GubaArticleInfo> getArticleList()
    {
    	return articleList;
    }
    
    public ArrayList<GubaArticleInfo> getContent(String downString)
    {
    	ArrayList<GubaArticleInfo> ret = null;
    	try
        {
            //1.取得SAXParserFactory实例
            SAXParserFactory factory=SAXParserFactory.newInstance();
            //2.从factory获取SAXParser实例
            SAXParser parser=factory.newSAXParser();
            //3.从parser获取XMLReader实例
            XMLReader xmlreader=parser.getXMLReader();
            //4.实例化ContentHandler
            GubaArticleSearchHandler contentHandler=new GubaArticleSearchHandler();
            //5.为xmlreader设置ContentHandler
            xmlreader.setContentHandler(contentHandler);
            //6.解析xml
            InputSource input=new InputSource(new StringReader(downString.replace("&", "＆")));
            xmlreader.parse(input);
            // The list comes from the inner handler; this instance's own articleList is not filled
            // by this call.
            ret = contentHandler.getArticleList();
        }
        catch(Exception ee)
        {
        	ee.printStackTrace();
        }

    	return ret;
    }
    private String tagName;
    private String endName;
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
    	if(version<8)
    	{
    		tagName=localName;
    	}
    	else if(version>=8)
    	{
    		tagName=name;
    	}
        // Elements named script are skipped here, but their end tags still run endElement.
        if(!tagName.equals("script"))
        {
	        if(tagName.equals("ul"))
	        {
	        	info = new GubaArticleInfo();
	        }
	        else if(tagName.equals("li")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("l1"))
	        {
	        	item=1;
	        }
	        else if(tagName.equals("li")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("l2"))
	        {
	        	item=2;
	        }
	        else if(tagName.equals("li")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("l3"))
	        {
	        	item=3;
	        }
	        else if(tagName.equals("li")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("l4"))
	        {
	        	item=4;
	        }
	        else if(tagName.equals("li")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("l5"))
	        {
	        	item=5;
	        }
	        else if(tagName.equals("li")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("l6"))
	        {
	        	item=6;
	        }
	        else if(info!=null&&item!=4&&tagName.equals("a")&&attributes.getValue("class")==null)
	        {
	        	item=31;
	        	String url = attributes.getValue("href");
	        	info.setLink(url);
	        }
	        else if(tagName.equals("a")&&attributes.getValue("class")!=null&&attributes.getValue("class").equals("q_t"))
	        {
	        	item=32;
	        	// The stock id is the part of the href after its first comma, up to ".html", so
	        	// "/list,600000.html" gives "600000". An href without a comma throws, which aborts
	        	// the parse and makes getContent return null.
	        	String url = attributes.getValue("href").split(",")[1].split(".html")[0];
	        	info.setStockId(url);
	        }
	        
        }
    }
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
    	tagName="";
    	if(version<8)
    	{
    		endName=localName;
    	}
    	else if(version>=8)
    	{
    		endName=name;
    	}
        // Resetting the code at every li and a end keeps later text from landing in the previous
        // field.
        if(endName.equals("li"))
        {
            item=0;
        }
        if(endName.equals("a"))
        {
        	 item=0;
        }
        if(endName.equals("ul"))
        {
            // A record is added only here, so each ul yields one record built from whatever li
            // items it held.
            articleList.add(info);
            
        }
    }
}
