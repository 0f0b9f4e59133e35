/*
 * Checks the recently-viewed bar table in DatabaseHelper. Each insert records a visit, and the
 * query lists rows newest first, one per insert. An update by channel id leaves a single row for
 * that bar under the new name and keeps the other bars.
 */
package com.elveza.android.fund.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elveza.android.fund.guba.model.GubaHotChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The board's recently viewed bars. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperGubaTest {

	private static List<String> rows(DatabaseHelper db) {
		List<String> out = new ArrayList<>();
		for (GubaHotChannel c : db.queryGubaRecentlyViewed()) {
			out.add(c.getChannelId() + " " + c.getChannelName());
		}
		return out;
	}

	@Test
	public void renamingABarKeepsItsLatestVisitAndTheOtherBars() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertGubaRecentlyViewed("900001", "晨曦成长混合吧");
		// Advancing the Robolectric clock 2 s between inserts gives each visit a later time, so
		// the newest-first order is well defined.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		db.insertGubaRecentlyViewed("900002", "远航价值股票吧");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		db.insertGubaRecentlyViewed("900001", "N晨曦成长吧");
		// Inserting under the same id with a new name adds a third row rather than replacing the
		// first one.
		assertEquals(List.of("900001 N晨曦成长吧", "900002 远航价值股票吧", "900001 晨曦成长混合吧"), rows(db));

		db.updateGubaRecentlyViewed("900001", "晨曦成长混合吧");
		// The update merges the two 900001 rows into one with the given name, still ahead of
		// 900002 as the latest visit.
		assertEquals(List.of("900001 晨曦成长混合吧", "900002 远航价值股票吧"), rows(db));
		db.close();
	}
}
