/*
 * Parses an XML article list into GubaArticleInfo records with SAX. Each Article start creates a
 * record, text inside a child element goes to the matching setter, and each Article end appends
 * the record. Title and link text is collected in buffers and set only at the end tag, because the
 * parser may split one text node over several characters() calls; other fields take each chunk as
 * it arrives. getList(String) strips CDATA markers, swaps & for ＆ and parses with a new handler,
 * returning its list or null on any failure.
 */
package com.elveza.android.fund.guba.util;

import com.elveza.android.fund.guba.model.GubaArticleInfo;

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

public class GubaListHandler extends DefaultHandler implements ContentHandler
{
    /**
     * Created in startDocument, so it is null before this instance parses anything.
     */
    ArrayList<GubaArticleInfo> arrayList;
    GubaArticleInfo articleInfo=null;
    String tagName;
    /**
     * Value of the last count element seen; it stays 0 when there is none.
     */
    int count=0;
    @Override
    public void startDocument() throws SAXException {
        arrayList=new ArrayList<GubaArticleInfo>();
    }
    /**
     * Both buffers are shared by all records and emptied at each closing link or title tag, so a
     * record gets what was gathered since the previous reset.
     */
    StringBuffer linkString=new StringBuffer();
    StringBuffer titleString=new StringBuffer();
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // text between elements (after an end tag) belongs to no field
        if(tagName==null)
        {
            return;
        }
        if(tagName.equals("title"))
        {
            titleString.append(new String(ch, start, length));
        }else if(tagName.equals("showtime"))
        {
            articleInfo.setShowtime(new String(ch,start,length));
        }else if(tagName.equals("link"))
        {
            linkString.append(new String(ch, start, length));
        }else if(tagName.equals("Author"))
        {
            articleInfo.setAuthor(new String(ch,start,length));
        }else if(tagName.equals("a"))
        {
            // Text of an a element is stored as the author, the same as Author.
            articleInfo.setAuthor(new String(ch,start,length));
        }else if(tagName.equals("Click"))
        {
            articleInfo.setClick(new String(ch,start,length));
        }else if(tagName.equals("Answer"))
        {
            articleInfo.setAnswer(new String(ch,start,length));
        }else if(tagName.equals("LastUpdate"))
        {
            articleInfo.setLastUpdate(new String(ch,start,length));
        }else if(tagName.equals("TopicBar"))
        {
            articleInfo.setTopicBar(new String(ch,start,length));
        }else if(tagName.equals("State"))
        {
            articleInfo.setState(new String(ch,start,length));
        }else if(tagName.equals("Color"))
        {
            articleInfo.setColor(new String(ch,start,length));
        }
        else if(tagName.equals("count"))
        {
            // The text must be a plain integer. Whitespace or other characters make parseInt
            // throw, which ends the parse, and getList(String) then returns null.
            count=Integer.parseInt(new String(ch, start, length));
        }
    }
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // Clearing the name sends the whitespace between elements into the null check in
        // characters().
        tagName=null;
        if(localName.equals("Article"))
        {
            arrayList.add(articleInfo);
        }
        if(localName.equals("link"))
        {
            articleInfo.setLink(linkString.toString());
            linkString.delete(0, linkString.length());
        }if(localName.equals("title"))
        {
            articleInfo.setTitle(titleString.toString());
            titleString.delete(0, titleString.length());
        }
    }
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        tagName=localName;
        if(localName.equals("Article"))
        {
            articleInfo=new GubaArticleInfo();
        }
        if(localName.equals("link"))
        {

        }
        if(localName.equals("title"))
        {

        }
    }
    public ArrayList<GubaArticleInfo> getList()
    {
    	return arrayList;
    }
    
    public ArrayList<GubaArticleInfo> getList(String urlString)
    {
    	ArrayList<GubaArticleInfo> ret = null;
    	try
        {
            //1.取得SAXParserFactory实例
            SAXParserFactory factory=SAXParserFactory.newInstance();
            // With namespace awareness on, SAX fills localName, which every name check in this
            // handler compares.
            factory.setNamespaceAware(true);
            //2.从factory获取SAXParser实例
            SAXParser parser=factory.newSAXParser();
            //3.从parser获取XMLReader实例
            XMLReader xmlreader=parser.getXMLReader();
            //4.实例化ContentHandler
            GubaListHandler contentHandler=new GubaListHandler();
            //5.为xmlreader设置ContentHandler
            xmlreader.setContentHandler(contentHandler);
            //6.解析xml
            if(urlString!=null)
            {
                // Removing the CDATA markers turns their content into ordinary text, so the &
                // replacement reaches it too and any markup inside is parsed as elements.
                InputSource input=new InputSource(new StringReader(urlString.replace("<![CDATA[", "").replace("]]>", "")
                        .replace("&", "＆")));
                xmlreader.parse(input);
                
                ret = contentHandler.getList();
                
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    	
    	return ret;
    }
    
    /**
     * Count from this instance's own callbacks; getList(String) parses with a separate handler,
     * whose count stays there.
     */
    public int getCount()
    {
        return count;
    }
    /**
     * Returns what follows "<div class=" + idea + ">" up to the next "</div>". For "<div
     * class=body>Hi</div>" and "body" the marker is 16 characters, the cut leaves "Hi</div>", and
     * end 2 yields "Hi". When no closing tag follows, or it comes first, the remainder is returned
     * uncut.
     */
    public String getContent(String content, String idea)
    {
        try
        {
            int start=content.indexOf("<div class="+idea+">");
            content=content.substring(start+("<div class="+idea+">").length());
            int end=content.indexOf("</div>");
            if(end>0)
            {
                content=content.substring(0,end);
            }

        }catch (Exception e)
        {

        }
        return content;
    }
}
