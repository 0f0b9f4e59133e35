/*
 * Parses a news list XML into InfoModel rows using SAX, one row per Table element, and reads the
 * RecordCount total. getList(String) runs a new handler over the string and returns its list, or
 * null if parsing fails. Title and show time are buffered across character chunks and written to
 * the row when their end tags close. The list and the count are static and shared by all
 * instances; startDocument replaces the list.
 */
package com.elveza.android.fund.info.util;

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

/**
 * 资讯列表XML解析的DefaultHandler类
 */
public class InfoListHandler extends DefaultHandler implements ContentHandler {
	// 目前处理到的标签
	String tagName;
	// 目前获得的infoModel的数据对象
	InfoModel info = null;
	// 一共获得的list
	static ArrayList<InfoModel> arrayList;
	/**
	 * getRecordCount reports the last value parsed by any handler; a document without RecordCount
	 * leaves it unchanged, and non-numeric text makes parseInt throw, which ends that parse.
	 */
	static int recordCount = 0;

	StringBuffer timeString = new StringBuffer();

	StringBuffer titleString = new StringBuffer();

	public static int getRecordCount() {
		return recordCount;
	}

	public void startDocument() throws SAXException {
		arrayList = new ArrayList<InfoModel>();
	}

	/**
	 * Fields must appear inside a Table element, since info is created only there.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (tagName.equals("Art_Id")) {
			info.setInfoId(new String(ch, start, length));
		} else if (tagName.equals("Art_Code")) {
			info.setInfoCode(new String(ch, start, length));
		} else if (tagName.equals("Art_Title")) {
			titleString.append(new String(ch, start, length));
		} else if (tagName.equals("Art_SimTitle")) {
			info.setInfoSimTitle(new String(ch, start, length));
		} else if (tagName.equals("Art_TitleColor")) {
			info.setInfoTitleColor(new String(ch, start, length));
		} else if (tagName.equals("Art_ShowTime")) {
			timeString.append(new String(ch, start, length));
		} else if (tagName.equals("Art_Channel_Id")) {
			info.setInfoChannelId(new String(ch, start, length));
		} else if (tagName.equals("RecordCount")) {
			recordCount = Integer.parseInt(new String(ch, start, length));
		}
	}

	/**
	 * Matches on localName, or on the qualified name where the parser leaves localName empty.
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		tagName = localName.length() > 0 ? localName : name;
		if (tagName.equals("Table")) {
			info = new InfoModel();
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		String tag = localName.length() > 0 ? localName : name;
		// End tags use their own name rather than tagName, so a Table that closes after its
		// children still adds the row.
		if (tag.equals("Table")) {
			arrayList.add(info);
		}
		if (tag.equals("Art_Title")) {
			// Each buffer is emptied after its value is written, so the next Table starts with no
			// leftover text.
			info.setInfoTitle(titleString.toString());
			titleString.delete(0, titleString.length());
		}
		if (tag.equals("Art_ShowTime")) {
			info.setInfoShowTime(timeString.toString());
			timeString.delete(0, timeString.length());
		}
		tagName = "";
	}

	public ArrayList<InfoModel> getList() {
		return arrayList;
	}

	/**
	 * Returns the static list filled by the new handler, or null when any exception occurs.
	 */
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
			InfoListHandler handler = new InfoListHandler();// 创建DefaultHandler对象
			// 为读取器设置内容处理器
			xmlreader.setContentHandler(handler);
			// 解析
			xmlreader.parse(new InputSource(new StringReader(downString)));
			arrayList = handler.getList();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return arrayList;
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
