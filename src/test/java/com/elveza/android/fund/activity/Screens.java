/*
 * Reads the lists on screen by resource id name. column gives one view's text per shown row, cell
 * draws one row anew from the adapter, and number and sorted turn the texts into an order check.
 */
package com.elveza.android.fund.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import stubs.shell.Phone;

/** Reads the fund tables on screen for the market tests. */
final class Screens {
	private Screens() {
	}

	/** The texts of the views named col in the rows of the shown list named list, top row first. */
	static List<String> column(Phone phone, String list, String col) {
		View v = phone.find(list);
		List<String> out = new ArrayList<>();
		if (v instanceof AdapterView) {
			AdapterView<?> l = (AdapterView<?>) v;
			// Only laid-out children are read, so rows scrolled off screen are left out; a view
			// that is no list gives an empty list.
			for (int i = 0; i < l.getChildCount(); i++) {
				View cell = find(l.getChildAt(i), col);
				out.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : null);
			}
		}
		return out;
	}

	/** The rows of the shown list named list (the adapter's count, shown or not). */
	static int rows(Phone phone, String list) {
		View v = phone.find(list);
		// Returns -1 when the view is no list or has no adapter.
		return v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null ? ((AdapterView<?>) v).getAdapter().getCount() : -1;
	}

	/** The text of the view named col in the row at position of the shown list named list, drawn anew. */
	static String cell(Phone phone, String list, int position, String col) {
		AdapterView<?> l = (AdapterView<?>) phone.find(list);
		// A null convertView makes the adapter build a new row, so positions off screen can be
		// read too.
		View cell = find(l.getAdapter().getView(position, null, l), col);
		return cell instanceof TextView ? ((TextView) cell).getText().toString() : null;
	}

	private static View find(View v, String id) {
		// Ids of 0 or below, such as View.NO_ID, are skipped, so no resource name is looked up for
		// them.
		if (v.getId() > 0 && id.equals(v.getResources().getResourceEntryName(v.getId()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The number in a cell such as "1.25%", "4星", "-"; null when it has none. */
	static Double number(String text) {
		// Null text becomes empty, which fails to parse, so null, empty and "-" all give null.
		String t = text == null ? "" : text.replace("%", "").replace("星", "").trim();
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether the numbers of the cells run the given way; cells without a number may only follow. */
	static boolean sorted(List<String> cells, boolean desc) {
		Double prev = null;
		boolean blank = false;
		for (String c : cells) {
			Double v = number(c);
			if (v == null) {
				blank = true;
				continue;
			}
			// true means each number is at most the one before, and equal numbers pass. Once a
			// blank is seen, any later number fails: "2.1", "1.0", "-" passes, while "2.1", "-",
			// "1.0" does not.
			if (blank || (prev != null && (desc ? v > prev : v < prev))) {
				return false;
			}
			prev = v;
		}
		return true;
	}
}
