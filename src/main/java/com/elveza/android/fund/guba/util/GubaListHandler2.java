/*
 * Runs the same SAX flow as GubaListHandler for an XML list with short element names. An AR start
 * creates a GubaArticleInfo, and text under TI and LK is buffered and set at their end tags. Text
 * under TM, AU, CK, AN, LTM, TB, ST and CO goes straight to the showtime, author, click, answer,
 * last-update, topic-bar, state and color setters, and an AR end appends the record.
 * getList(String) strips CDATA markers, replaces & with ＆ and parses with a fresh handler,
 * returning its list or null on failure.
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

public class GubaListHandler2 extends DefaultHandler implements ContentHandler {
	/**
	 * Created in startDocument, so it is null until this instance parses a document.
	 */
	ArrayList<GubaArticleInfo> arrayList;
	GubaArticleInfo articleInfo = null;
	String tagName;
	/**
	 * Value of the last count element seen; it stays 0 when there is none.
	 */
	int count = 0;
        /**
         * Both buffers are shared by all records and emptied at each closing LK or TI tag, so
         * split text chunks join into one value.
         */
        StringBuffer linkString = new StringBuffer();
        StringBuffer titleString = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		arrayList = new ArrayList<GubaArticleInfo>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
                // text between elements (after an end tag) belongs to no field
                if(tagName==null)
                {
                    // After an end tag the name is null, so whitespace between elements is ignored
                    // here.
                    return;
                }
                if(tagName.equals("TI"))
                {
                    titleString.append(new String(ch, start, length));
                }else if(tagName.equals("TM"))
                {
                    articleInfo.setShowtime(new String(ch, start, length));
                }else if(tagName.equals("LK"))
                {
                    linkString.append(new String(ch, start, length));
                }else if(tagName.equals("AU"))
                {
                    // Unlike GubaListHandler, no a element feeds the author here; only AU does.
                    articleInfo.setAuthor(new String(ch, start, length));
                }else if(tagName.equals("CK"))
                {
                    articleInfo.setClick(new String(ch, start, length));
                }else if(tagName.equals("AN"))
                {
                    articleInfo.setAnswer(new String(ch, start, length));
                }else if(tagName.equals("LTM"))
                {
                    articleInfo.setLastUpdate(new String(ch, start, length));
                }else if(tagName.equals("TB"))
                {
                    articleInfo.setTopicBar(new String(ch, start, length));
                }else if(tagName.equals("ST"))
                {
                    articleInfo.setState(new String(ch, start, length));
                }else if(tagName.equals("CO"))
                {
                    articleInfo.setColor(new String(ch, start, length));
                }
                else if(tagName.equals("count"))
		{
			// The text must be a plain integer. Whitespace or other characters make parseInt
			// throw, which ends the parse, and getList(String) returns null.
			count = Integer.parseInt(new String(ch, start, length));
		}
	}
        
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
            // Clearing the name before the checks below keeps trailing text out of the field just
            // closed.
            tagName = null;
            if (localName.equals("AR")) {
                arrayList.add(articleInfo);
            }
            if (localName.equals("LK")) {
                // The link is set only once the element closes, after every chunk has been
                // appended.
                articleInfo.setLink(linkString.toString());
                linkString.delete(0, linkString.length());
            }
            if (localName.equals("TI")) {
                articleInfo.setTitle(titleString.toString());
                titleString.delete(0, titleString.length());
            }
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
            // Names are matched case-sensitively, so "ar" or "Ar" would not start a record.
            tagName = localName;
            if (localName.equals("AR")) {
                articleInfo = new GubaArticleInfo();
            }
            if (localName.equals("LK")) {

            }
            if (localName.equals("TI")) {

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
                    // With namespace awareness on, SAX fills localName, which every name check in
                    // this handler compares.
                    factory.setNamespaceAware(true);
                    //2.从factory获取SAXParser实例
                    SAXParser parser=factory.newSAXParser();
                    //3.从parser获取XMLReader实例
                    XMLReader xmlreader=parser.getXMLReader();
                    //4.实例化ContentHandler
                    GubaListHandler2 contentHandler=new GubaListHandler2();
                    //5.为xmlreader设置ContentHandler
                    xmlreader.setContentHandler(contentHandler);
                    //6.解析xml
                    if(urlString!=null)
                    {
                        InputSource input=new InputSource(new StringReader(urlString.replace("<![CDATA[", "").replace("]]>", "")
                                .replace("&", "＆")));
                        xmlreader.parse(input);

                        // The list comes from the inner handler; this instance's arrayList and
                        // count are left as they were.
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
         * Count from this instance's own callbacks; getList(String) parses with a separate
         * handler, whose count stays there.
         */
        public int getCount()
        {
            return count;
        }
        /**
         * Returns what follows "<div class=" + idea + ">" up to the next "</div>". For "<div
         * class=x>Text</div>" and "x" the marker is 13 characters and the result is "Text". When
         * no closing tag follows, or it comes first, the remainder is returned uncut; when content
         * is null the exception is swallowed and null comes back.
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
