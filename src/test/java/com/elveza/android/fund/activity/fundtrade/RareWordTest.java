/*
 * Drives the rare-character picker from the account-opening name step: it opens the picker, waits
 * for the server's list, narrows it by typing pinyin, and taps an entry to check that the
 * character lands in the name field.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The rare-character picker: the list comes from the server and a tap puts the character into the name. */
@RunWith(RobolectricTestRunner.class)
public class RareWordTest {

	@Test
	public void thePickerLoadsTheServersListFiltersByPinyinAndInsertsTheTappedCharacter() throws Exception {
		Phone phone = phone();
		phone.launch(OpenAccountInputNamePasswordActivity.class);
		phone.tap("textview_rareWord", false);
		// Polls up to 20 times, 300 ms apart (about 6 s), because the list arrives asynchronously
		// from the local server; the loop stops as soon as the marker character appears.
		for (int i = 0; i < 20 && !phone.screen().contains("堃"); i++) {
			phone.settle(300);
		}
		String screen = phone.screen();
		assertTrue(screen, screen.contains("堃") && screen.contains("country_lvcountry ListView (17 rows)"));

		// With this server's data, typing the pinyin narrows the 17 rows to 2. Tapping one closes
		// the picker and returns to the input screen.
		phone.type("filter_edit", "yun");
		screen = phone.screen();
		assertTrue(screen, screen.contains("country_lvcountry ListView (2 rows)") && screen.contains("赟"));
		phone.tap("赟", false);
		assertEquals(OpenAccountInputNamePasswordActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("et_name EditText \"赟\""));
	}
}
