/*
 * Tests the row moves the drag list relies on. exchange moves a row to a new position in the
 * adapter's own list. copyList saves the order before a drag, and pastList puts that order back
 * when a drag is cancelled.
 */
package com.elveza.android.fund.ui.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * DragListView 拖动时用的换位与取消还原(DragListAdapter.exchange / copyList / pastList)。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragListAdapterTest {

	/**
	 * Each row is a two-element String array whose first element is the code. codes reads only
	 * that first element.
	 */
	private static List<String[]> funds(String... codes) {
		List<String[]> list = new ArrayList<String[]>();
		for (String code : codes) {
			list.add(new String[] { code, "#" + code });
		}
		return list;
	}

	/**
	 * Joins the codes with spaces and trims the trailing space, so four rows give "A B C D".
	 */
	private static String codes(List<String[]> list) {
		StringBuilder sb = new StringBuilder();
		for (String[] s : list) {
			sb.append(s[0]).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void exchangeMovesTheDraggedRowToTheTarget() {
		List<String[]> data = funds("A", "B", "C", "D");
		DragListAdapter adapter = new DragListAdapter(RuntimeEnvironment.getApplication(), data, null);

		// This is a move, not a swap. A leaves index 0 and is inserted at index 2, and B and C
		// shift up: A B C D becomes B C A D.
		adapter.exchange(0, 2); // 往下拖
		assertEquals("B C A D", codes(data));
		// Moving up works the same way: D goes to the front and the others shift down, so B C A D
		// becomes D B C A.
		adapter.exchange(3, 0); // 往上拖
		assertEquals("D B C A", codes(data));
	}

	@Test
	public void pastListRestoresTheOrderCopiedAtDragStart() {
		List<String[]> data = funds("A", "B", "C");
		DragListAdapter adapter = new DragListAdapter(RuntimeEnvironment.getApplication(), data, null);

		// The snapshot must be taken before the first exchange. pastList restores the order as it
		// was at this call.
		adapter.copyList();
		adapter.exchange(0, 1);
		adapter.exchange(1, 2);
		adapter.pastList();

		// Read through getData, the list the adapter now holds, after two moves that left C A B.
		assertEquals("A B C", codes(adapter.getData()));
	}
}
