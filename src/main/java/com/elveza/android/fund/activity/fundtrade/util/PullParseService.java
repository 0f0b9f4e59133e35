/*
 * Parses an XML word list with a pull parser into a WordContainer. A "words" tag sets the sort
 * letters used by the "word" tags after it; each "word" tag becomes a SortModel, added at its end
 * tag unless its name is empty. A "version" tag's text sets the container version, and every name
 * is concatenated into FundApp.raleList.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.util.Xml;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.ui.sortlistview.SortModel;
import com.elveza.android.fund.ui.sortlistview.WordContainer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullParseService {
	public static WordContainer getNamesFromFileServer(InputStream inputStream)
			throws Exception {
		StringBuffer sbAppend = new StringBuffer("");
		WordContainer wordContainer = new WordContainer();
		List<SortModel> models = null;
		SortModel sortModel = null;
		String sortLetters = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				models = new ArrayList<SortModel>();
				break;
			case XmlPullParser.START_TAG:
				if ("word".equals(parser.getName())) {
					sortModel = new SortModel();
					// Attributes are read by position, not by name: the first becomes QuanPing and
					// the second the name.
					sortModel.setQuanPing(parser.getAttributeValue(0));
					String name = parser.getAttributeValue(1);
					sbAppend.append(name);
					sortModel.setName(name);
					// A word must follow a words tag, since sortLetters is null before one.
					sortModel.setSortLetters(sortLetters.toUpperCase());
				} else if ("words".equals(parser.getName())) {
					sortLetters = parser.getAttributeValue(0);
				} else if ("version".equals(parser.getName())) {
					wordContainer.setVersion(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("word".equals(parser.getName())) {
					if (!sortModel.getName().equals("")) {
						models.add(sortModel);
					}
					sortModel = null;
				}
				break;
			}
			event = parser.next();
		}
		wordContainer.setSourceDateList(models);
		FundApp.raleList = sbAppend;
		return wordContainer;
	}
}
