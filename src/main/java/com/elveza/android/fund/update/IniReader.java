/*
 * The constructor reads the whole stream, closes the reader, and stores sections in file order,
 * each as a Properties. The getters then look values up by section and key.
 */
package com.elveza.android.fund.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

/**
 * INI 文件读取："[节]" 开始一节，其下每行 "键=值"；空行和以 ";" 或 "#" 开头的行忽略，
 * 第一个节之前的键值忽略。
 */
public class IniReader {

	private final LinkedHashMap<String, Properties> sections = new LinkedHashMap<String, Properties>();

	public IniReader(BufferedReader reader) throws IOException {
		Properties current = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				// A repeated section header reopens the existing section, so its keys merge and
				// later values overwrite earlier ones.
				current = sections.get(name);
				if (current == null) {
					current = new Properties();
					sections.put(name, current);
				}
			} else if (current != null) {
				int i = line.indexOf('=');
				// Requiring i > 0 skips lines without "=" and lines with an empty key. Only the
				// first "=" splits, so "a=b=c" gives key "a" and value "b=c".
				if (i > 0) {
					current.setProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		}
		reader.close();
	}

	public Set<String> getSections() {
		return sections.keySet();
	}

	public Properties getProperties(String section) {
		return sections.get(section);
	}

	public String getValue(String section, String key) {
		Properties p = sections.get(section);
		// Returns null when either the section or the key is missing.
		return p == null ? null : p.getProperty(key);
	}
}
