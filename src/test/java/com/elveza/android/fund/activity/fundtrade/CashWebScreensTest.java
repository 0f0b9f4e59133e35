package com.elveza.android.fund.activity.fundtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.webkit.WebView;

import com.elveza.android.fund.activity.AdActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTransferActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureCacheActivity;
import com.elveza.android.fund.util.Functions;

import stubs.shell.Phone;

/** The cash product web screens: the page's action:// verbs handed to their own WebView clients. */
@RunWith(RobolectricTestRunner.class)
public class CashWebScreensTest {

	private static String lastLoaded(Phone phone) {
		return shadowOf((WebView) ReflectionHelpers.getField(phone.top(), "mWebView")).getLastLoadedUrl();
	}

	private static Phone cash() throws Exception {
		Phone phone = TradeTestSupport.phone();
		TradeTestSupport.loginToHall(phone);
		phone.launch(CashTreasureActivity.class);
		phone.settle(500);
		return phone;
	}

	@Test
	public void pageVerbsOpenTheNativeScreensAndThePopups() throws Exception {
		Phone phone = cash();
		assertTrue(phone.url("action://removeLoading"));
		phone.url("action://hqbShareApp?u=http://share.example/s?date=2024-05-01&qrnh=3.1&beishu=9&shareTitle=t&shareScript=s");
		assertTrue(phone.screen(), phone.screen().contains("朋友圈"));
		phone.back();
		assertTrue(phone.url("action://openWitNgoPdf"));
		assertTrue(phone.screen().contains("关闭"));
		phone.back();
		assertTrue(phone.url("action://hqbBuyFund"));
		assertTrue(phone.top() instanceof FundPurchaseActivity);
	}

	@Test
	public void transferReturnsThePagesCallback() throws Exception {
		Phone phone = cash();
		assertTrue(phone.url("action://transfter"));
		assertTrue(phone.top() instanceof CashTransferActivity);
		assertTrue(phone.url("action://transfterReady"));
		assertTrue(phone.url("action://backToNative?callback=transferDone"));
		TradeTestSupport.await(phone, CashTreasureActivity.class);
		assertEquals("javascript:transferDone()", lastLoaded(phone));
	}

	@Test
	public void activityLotteryDrawsOnceADayFromTheServer() throws Exception {
		Phone phone = cash();
		String server = Phone.server().baseAddress();
		JSONObject data = new JSONObject().put("url", server + "/huodong/index.html?uid=").put("type", "1")
				.put("jieKouURL", server + "/Old/huodong/lottery.aspx?uid=");
		assertTrue(phone.url("action://huodong?data=" + URLEncoder.encode(data.toString(), "UTF-8")));
		assertTrue(phone.top() instanceof AdActivity);
		((AdActivity) phone.top()).huoDongSuccess();
		phone.settle(1500);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("恭喜") || screen.contains("很遗憾"));
		phone.tap(screen.contains("查看奖品") ? "查看奖品" : "关闭", false);
		((AdActivity) phone.top()).huoDongSuccess();
		phone.settle(1500);
		assertTrue(phone.events().contains("已经抽过"));
	}

	@Test
	public void cachedPageComesFromTheShippedBundle() throws Exception {
		Phone phone = TradeTestSupport.phone();
		TradeTestSupport.loginToHall(phone);
		phone.launch(CashTreasureCacheActivity.class);
		for (int i = 0; i < 20 && (lastLoaded(phone) == null || !lastLoaded(phone).startsWith("javascript")); i++) {
			phone.settle(200);
		}
		assertTrue(lastLoaded(phone), phone.top() instanceof CashTreasureCacheActivity);
		// the shipped dist.zip is unpacked to the storage folder, and its page is the one loaded
		String dist = Functions.getFileStoragePath(phone.top()) + "dist/";
		assertTrue(new File(dist + "index.html").isFile() && new File(dist + "js/app.js").isFile());
		assertTrue(((String) ReflectionHelpers.getField(phone.top(), "loadUrl")).startsWith(dist + "index.html#mobileKey="));
		assertTrue(phone.url("action://backToNative"));
	}
}
