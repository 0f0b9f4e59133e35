/*
 * Follows a first start from the launcher: the splash holds its guide, the guide's last button
 * leads home, and a home cell opens its list.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenHomeGridWhoseCellsOpenTheirScreens() {
		Phone phone = new Phone();
		assertEquals(SplashActivity.class, phone.launch(SplashActivity.class).getClass());
		phone.settle(2500);
		// a first start: the guide stays until its last page's button
		assertEquals(SplashActivity.class, phone.top().getClass());
		// passGuide taps gallery row 2, the last of these 3 rows counting from 0.
		assertTrue(phone.screen(), phone.screen().contains("gallery MyGuideGallery (3 rows)"));
		MoreTestSupport.passGuide(phone);
		assertEquals(FundHomeActivity.class, phone.top().getClass());
		String home = phone.screen();
		// The home grid has 12 cells, one of them 自选基金.
		assertTrue(home, home.contains("gv_home GridView (12 rows)") && home.contains("\"自选基金\""));
		phone.tap("净值", false);
		assertEquals(FundNetWorthActivity.class, phone.top().getClass());
	}
}
