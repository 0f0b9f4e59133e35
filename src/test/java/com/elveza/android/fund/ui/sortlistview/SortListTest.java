/*
 * Tests the letter-grouped word list. Rows are sorted with PinyinComparator so the letters ascend
 * and "#" comes last. The SortAdapter then maps a letter from the index bar to the position of the
 * first row carrying that letter.
 */
package com.elveza.android.fund.ui.sortlistview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 生僻字列表：按首字母排序("#" 最后)，索引条字母定位到该组第一行。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortListTest {

	/**
	 * A row whose full spelling is simply the lower-cased letter, so only the letter decides the
	 * order.
	 */
	private static SortModel word(String name, String letter) {
		SortModel m = new SortModel();
		m.setName(name);
		m.setQuanPing(letter.toLowerCase());
		m.setSortLetters(letter);
		return m;
	}

	private static List<SortModel> sortedWords() {
		List<SortModel> list = new ArrayList<SortModel>();
		list.add(word("1", "#"));
		list.add(word("2", "Z"));
		list.add(word("3", "B"));
		list.add(word("4", "#"));
		list.add(word("5", "A"));
		list.add(word("6", "B"));
		// Collections.sort is stable, so rows with the same letter keep the order in which they
		// were added.
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	@Test
	public void lettersAscendAndHashComesLast() {
		StringBuilder letters = new StringBuilder();
		for (SortModel m : sortedWords()) {
			letters.append(m.getSortLetters());
		}
		// Six rows in the order Z, B, #, A, B, # come out as A, B, B, Z, #, #.
		assertEquals("ABBZ##", letters.toString());
	}

	@Test
	public void sectionPositionIsTheFirstRowOfThatLetterOrMinusOne() {
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), sortedWords());
		// In A B B Z # #, B first appears at index 1 and # at index 4. C is absent, so the result
		// is -1.
		assertEquals(1, adapter.getPositionForSection('B'));
		assertEquals(4, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('C'));
	}
}
