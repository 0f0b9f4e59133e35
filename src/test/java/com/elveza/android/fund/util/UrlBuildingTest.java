/*
 * Tests the server-address building that depends on the baseAddress preference. toBaseAddress
 * rewrites single URLs. Creating a BaseActivity applies the setting to ServerIPManager, which
 * fills UrlParser's static address fields for the selected environment. Because those fields are
 * static, the state is reset after each test.
 */
package com.elveza.android.fund.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.network.utils.UrlParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The addresses the app builds from the baseAddress setting: ServerIPManager's environments and
 * UrlParser's tables, and toBaseAddress, through which every connection passes.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlBuildingTest {
	/**
	 * The value the tests store as the baseAddress setting; every expected trade address starts
	 * with it.
	 */
	private static final String BASE = "http://127.0.0.1:5000";

	/** A plain screen: every BaseActivity applies the server setting when it is created. */
	public static class Screen extends BaseActivity {
		/**
		 * The hooks are left empty, so creating the screen does nothing beyond what BaseActivity
		 * does.
		 */
		@Override
		protected void setIntentData() {
		}

		@Override
		protected void getIntentData() {
		}

		@Override
		protected void initView() {
		}
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Clearing the preferences alone would leave UrlParser's static fields as the last test set
	 * them. Deselecting and applying the now-empty preferences rebuilds them for the next test.
	 */
	@After
	public void backToTheDefaultEnvironment() {
		prefs().edit().clear().commit();
		ServerIPManager.setSelected(-1);
		ServerIPManager.getInstance(Robolectric.buildActivity(Screen.class).create().get()).setIP(prefs());
	}

	@Test
	public void toBaseAddressTakesSchemeHostAndPortFromTheSetting() {
		String url = "https://tradeapi.fundtrade.example:443/interface/do.aspx?a=1&u=http://x.example/y";
		// The private cached setting is cleared so toBaseAddress sees no setting at all, and the
		// URL comes back unchanged.
		ReflectionHelpers.setStaticField(ServerIPManager.class, "lastBaseAddress", null); // no setting seen in this run
		assertEquals("no setting, no change", url, ServerIPManager.toBaseAddress(url));

		prefs().edit().putString("baseAddress", BASE + "/").commit();
		// The setting's trailing slash does not double, and only the leading scheme, host and port
		// are replaced. The URL inside the query string is left as it was.
		assertEquals(BASE + "/interface/do.aspx?a=1&u=http://x.example/y", ServerIPManager.toBaseAddress(url));
		// A host and port with no path becomes the base itself.
		assertEquals("a bare host:port", BASE, ServerIPManager.toBaseAddress("203.0.113.1:2860"));
		// A host written without a scheme is still recognised and replaced.
		assertEquals(BASE + "/FundWebServices/FundDataForMobile.aspx?t=fund",
				ServerIPManager.toBaseAddress("fundex2.vendor.example/FundWebServices/FundDataForMobile.aspx?t=fund"));
		// With no path, the query string follows the base directly.
		assertEquals(BASE + "?id=3", ServerIPManager.toBaseAddress("http://sso.example?id=3"));
	}

	@Test
	public void theSettingIsTheBaseOfEveryTradeAddress() {
		prefs().edit().putString("baseAddress", BASE).putString("basebackupaddress", "http://127.0.0.1:6000").commit();
		// Creating the screen is what applies the stored setting, so it must happen after the
		// commit above.
		ServerIPManager manager = ServerIPManager.getInstance(Robolectric.buildActivity(Screen.class).create().get());

		assertEquals(BASE + "/Old", UrlParser.FUND_L_URL);
		assertEquals(BASE + "/Old/interface/do.aspx", UrlParser.FUND_DO_URL);
		assertEquals(BASE + "/User/home/GetCToken", UrlParser.URL_GetCToken);
		assertEquals(BASE + "/Trade/home/GetBankListForMobileAdd", UrlParser.URL_GetBankListForMobileAdd);
		assertEquals(BASE + "/Business/dqb/GetFixBagList", UrlParser.URL_GetFixBagList);
		assertEquals(BASE + "/Business/zsb/IndexBagMain", UrlParser.URL_INDEX_BAG_MAIN);
		assertEquals("the cash pages' base", BASE + "/AppLVS", UrlParser.CASH_URL);
		// With only the setting present, the environment selected is index 3, the official one.
		assertEquals(3, manager.getSelectedIPIndex());
		// the fund data host comes from the environment's table, and every fund list follows it
		assertEquals("quote.backuphost.example", UrlParser.FUND_URL);
		// Every fund list address starts with FUND_URL followed by the data page, so changing the
		// data host moves all of them at once.
		for (String list : new String[] { UrlParser.FUND_THROW_URL, UrlParser.FUND_STARS_URL, UrlParser.FUND_ESTIMATE_URL,
				UrlParser.FUND_GAINSRANKING_URL, UrlParser.FUND_OPENJZ_URL, UrlParser.FUND_BASEDATA_URL }) {
			assertTrue(list, list.startsWith(UrlParser.FUND_URL + "/FundWebServices/FundDataForMobile.aspx?"));
		}
		// getUrl fills the template's parameters in array order: t=invest, lx=1, sort=3y,desc,
		// page=1,20.
		assertEquals("quote.backuphost.example/FundWebServices/FundDataForMobile.aspx?t=invest&lx=1&sort=3y,desc&page=1,20",
				UrlParser.getUrl(UrlParser.FUND_THROW_URL, new String[] { "invest", "1", "3y,desc", "1,20" }));

		// the backup environment has its own setting
		manager.setAddressByIndex(prefs(), 4);
		assertEquals("http://127.0.0.1:6000/Old", UrlParser.FUND_L_URL);
		assertTrue(prefs().getBoolean("backup", false));

		// the public test environment takes its table and ignores the setting
		manager.setAddressByIndex(prefs(), 1);
		assertEquals("http://tradeapi.fundhost.example:8100", UrlParser.FUND_L_URL);
		assertEquals("http://tradeapi.fundhost.example:8102/dqb/", UrlParser.FUND_BUSINESS_DQB_URL);
		assertEquals("http://tradeapi.fundhost.example:8101/home/GetCToken", UrlParser.URL_GetCToken);

		// without the setting the official environment's own host is used
		prefs().edit().remove("baseAddress").commit();
		manager.setAddressByIndex(prefs(), 3);
		assertEquals("https://tradeapilvs.fundhost.example:443/Old", UrlParser.FUND_L_URL);
	}
}
