/*
 * Orders SortModel items by their sort letters using String.compareTo. Any item whose letters are
 * exactly "#" goes after all others and ties with other "#" items.
 */
package com.elveza.android.fund.ui.sortlistview;

import java.util.Comparator;

/**
 * 按首字母排序，"#"(非字母)排在所有字母之后。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			if (other1 == other2) {
				return 0;
			}
			return other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
