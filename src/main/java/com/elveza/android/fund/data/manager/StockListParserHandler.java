/*
 * SAX callback that builds Fund objects as start tags arrive. The list is never cleared and
 * getList returns that same list, so use a fresh handler for each parse.
 */
package com.elveza.android.fund.data.manager;

import com.elveza.android.fund.bean.Fund;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * 旧版自选列表文件 blog.xml 的解析：每个 &lt;stock code="代码" name="名称"/&gt; 元素是一只基金，按文件顺序。
 */
public class StockListParserHandler extends DefaultHandler {

	private final ArrayList<Fund> list = new ArrayList<Fund>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// localName is empty when the parser is not namespace-aware, so qName is used instead.
		String name = localName.length() > 0 ? localName : qName;
		if ("stock".equals(name)) {
			String code = attributes.getValue("code");
			// An element with no code is skipped, and a missing name becomes an empty string.
			if (code != null) {
				String fundName = attributes.getValue("name");
				list.add(new Fund(fundName == null ? "" : fundName, code));
			}
		}
	}

	public ArrayList<Fund> getList() {
		return list;
	}
}
