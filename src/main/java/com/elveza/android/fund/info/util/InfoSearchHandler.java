/*
 * Turns search-result XML into InfoModel rows using SAX, reading only the attributes of Item
 * elements as they open. Each Item's id is the last comma-separated part of its url, cut before
 * ".html". A row is kept only when that id has at least 16 characters. getList(String) parses with
 * a new handler and returns its list, or null on any failure.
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

public class InfoSearchHandler extends DefaultHandler implements ContentHandler {
	// 目前处理到的标签
	String tagName;
	// 目前获得的infoModel的数据对象
	InfoModel info = null;
	// 一共获得的list
	ArrayList<InfoModel> arrayList;
	private int version = SdkVersion.getSdkVersion();// 手机sdk版本号

	public void startDocument() throws SAXException {
		arrayList = new ArrayList<InfoModel>();
	}

	String timeString = "";

	/**
	 * Text content is not used; only attributes carry data.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (version < 8) {
			tagName = localName;
		}
		if (version >= 8) {
			tagName = name;
		}
		if (tagName.equals("Item")) {
			String url = attributes.getValue("url");
			// "a,b,1234567890123456.html" gives the id "1234567890123456", 16 characters, so the
			// row is kept, while "a,b,123.html" gives "123" and is skipped; split takes a regular
			// expression, so the dot in ".html" matches any character.
			String idString = url.split(",")[url.split(",").length - 1].split(".html")[0];
			if (idString.length() >= 16) {
				info = new InfoModel();
				// A missing date or url attribute throws here or above and ends the whole parse,
				// so getList(String) returns null.
				info.setInfoShowTime(attributes.getValue("date"));
				info.setInfoSource(attributes.getValue("media"));
				info.setInfoCode(idString);
				info.setInfoTitle(attributes.getValue("title"));
				arrayList.add(info);
			}
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
	}

	public ArrayList<InfoModel> getList() {
		return arrayList;
	}

	public ArrayList<InfoModel> getList(String downString) {
		ArrayList<InfoModel> arrayList = null;
		try {
			SAXParserFactory saxpf = SAXParserFactory.newInstance();// 创建SAX解析器工厂对象
			SAXParser saxp = saxpf.newSAXParser();// 创建SAX解析器对象
			XMLReader xmlreader = saxp.getXMLReader();// 创建SAX读取器对象
			try {
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// 解析器不支持时沿用默认设置
			}
			// Every ampersand, including those in entity references, becomes the full-width ＆
			// before parsing, so "&amp;" reaches the titles as the literal text "＆amp;".
			InfoSearchHandler handler = new InfoSearchHandler();// 创建DefaultHandler对象
			// 为读取器设置内容处理器
			xmlreader.setContentHandler(handler);
			// 把&换成全角字符后解析
			xmlreader.parse(new InputSource(new StringReader(downString.replace("&", "＆"))));
			arrayList = handler.getList();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return arrayList;
	}

}
