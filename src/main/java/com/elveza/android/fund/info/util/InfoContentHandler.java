/*
 * Parses one article XML document into a single InfoContent using SAX. getContent builds a parser
 * with external entities disabled where supported, runs a fresh handler over the string and
 * returns the handler's info, or null when parsing fails. startElement records the current tag and
 * creates the InfoContent at Model. characters routes text into buffers, and endElement commits
 * the buffered content and time, then clears the per-field buffer.
 */
package com.elveza.android.fund.info.util;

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

public class InfoContentHandler extends DefaultHandler implements ContentHandler {
	// 目前处理到的标签
	private String tagName;
	private StringBuffer contentValue = new StringBuffer();
	/**
	 * Text of Art_ShowTime, gathered across chunks and replaced after each such element ends.
	 */
	private StringBuffer timeString = new StringBuffer();
	/**
	 * Shared by the title, media, author and url fields; cleared at every element end, so one
	 * field's text does not carry into the next.
	 */
	private StringBuffer fieldValue = new StringBuffer();
	// 目前获得的数据对象
	private InfoContent info;
	/**
	 * Decides which name argument identifies the element in startElement.
	 */
	private int version = SdkVersion.getSdkVersion();// 手机sdk版本号
	private ArrayList<String> imgUrlList;

	@Override
	public void startDocument() throws SAXException {
		imgUrlList = new ArrayList<String>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * characters may arrive in several chunks. Time and content are appended to buffers, and
	 * title, media, author and url are gathered in a buffer cleared at each element end.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// info stays null until a Model element opens, so these fields must sit inside Model.
		if (tagName.equals("Art_Title")) {
			// Each chunk is appended and the setter receives the full text so far, so the last
			// call leaves the complete title.
			info.setTitle(fieldValue.append(ch, start, length).toString());
		} else if (tagName.equals("Art_ShowTime")) {
			timeString.append(new String(ch, start, length));
		} else if (tagName.equals("Art_Content")) {
			contentValue.append(new String(ch, start, length));
		} else if (tagName.equals("Art_Media_Name")) {
			info.setMediaName(fieldValue.append(ch, start, length).toString());
		} else if (tagName.equals("Art_Author_Name")) {
			info.setAuthorName(fieldValue.append(ch, start, length).toString());
		} else if (tagName.equals("Art_Url")) {
			info.setUrl(fieldValue.append(ch, start, length).toString());
		}

	}

	/**
	 * Each call uses a new handler and parser, so calls share no state; any exception is printed
	 * and yields null.
	 */
	public static InfoContent getContent(String downString) {
		InfoContent info = null;
		try {
			SAXParserFactory saxpf = SAXParserFactory.newInstance();// 创建SAX解析器工厂对象
			SAXParser saxp = saxpf.newSAXParser();// 创建SAX解析器对象
			XMLReader xmlreader = saxp.getXMLReader();// 创建SAX读取器对象
			try {
				// A parser that does not recognise a feature throws SAXException, which is ignored
				// so parsing still runs.
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// 解析器不支持时沿用默认设置
			}
			InfoContentHandler handler = new InfoContentHandler();// 创建DefaultHandler对象
			// 为读取器设置内容处理器
			xmlreader.setContentHandler(handler);
			// 解析内容
			xmlreader.parse(new InputSource(new StringReader(downString)));
			info = handler.getInfo();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return info;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Below version 8 the local name is used; from 8 on, the qualified name.
		if (version < 8) {
			tagName = localName;
		}
		if (version >= 8) {
			tagName = name;
		}
		if (tagName.equals("Model")) {
			info = new InfoContent();
		}
	}

	public ArrayList<String> getImgUrlList() {
		return imgUrlList;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// 去掉正文中的第一段script
		if (tagName.equals("Art_Content")) {
			// Removes only the first block, from the first "<script" to the end of the first
			// "</script>": "a<script>x</script>b" gives start 1 and end 10 + 9 = 19, so the
			// content becomes "ab".
			if (contentValue.toString().contains("<script") && contentValue.toString().contains("</script>")) {
				int indexStart = contentValue.indexOf("<script");
				int indexEnd = contentValue.indexOf("</script>") + "</script>".length();
				info.setContent(contentValue.substring(0, indexStart) + contentValue.substring(indexEnd, contentValue.length()));
			} else {
				info.setContent(contentValue.toString());
			}
		}
		if (tagName.equals("Art_ShowTime")) {
			info.setShowTime(timeString.toString());
			timeString = new StringBuffer();
		}
		if (tagName.equals("Model")) {
			info.setImgUrlList(imgUrlList);
		}
		// The reset means that when a child closes, its enclosing element's end sees an empty
		// name, so the branches above act only on elements with no child elements.
		tagName = "";
		fieldValue.setLength(0);
	}

	public InfoContent getInfo() {
		return info;
	}

}
