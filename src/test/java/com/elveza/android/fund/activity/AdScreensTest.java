/*
 * Drives the home banner ad screen and the cash page's ad screen on a simulated phone against the
 * local server. It feeds each screen pseudo-URLs as its page would load them, then checks which
 * screen opens next and with what extras. Logged-out verbs must go through the login screen with a
 * flag saying where to go afterwards. Logged-in verbs open fund screens directly. With FIRST_TIME
 * set, purchase and invite verbs ask for the gesture pattern first.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseNextActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.TradeTestSupport;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.weibo.ShareSinaWeiboActivity;
import com.elveza.android.fundsync.activity.DisclaimerActivity;
import com.elveza.android.fund.network.utils.UrlParser;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The home's and the cash page's ad screens: the page's pseudo-URLs handed to their own WebView clients. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
	/**
	 * Prefix of the share page. The screens append the customer number and name, so a loaded
	 * address equals SHARE + customer + "&name=" + name.
	 */
	private static final String SHARE = "http://activity.example/app2/html/share.html?id=";

	/** A page link as an ad page writes it: the fund's name (URL-encoded), then its code. */
	private static String link(String verb, String name, String code) throws Exception {
		return "http://ttjj-" + verb + "/?name=" + URLEncoder.encode(name, "UTF-8") + "&id=" + code;
	}

	/** A phone on the local server, no one logged in, the day's update question already answered. */
	private static Phone phone() throws Exception {
		Phone phone = TradeTestSupport.phone();
		FundApp.activityList.clear(); // the screens of tests before (GoBack finishes by this list)
		return phone;
	}

	/** The home, with the account logged in and a gesture set or with no one logged in. */
	private static Phone home(boolean gesture) throws Exception {
		Phone phone = phone();
		if (gesture) {
			TradeTestSupport.loginWithGesture(phone);
			phone.back(); // the trade hall back to the home
		} else {
			phone.launch(FundHomeActivity.class);
		}
		return phone;
	}

	/** Opens a home banner ad as the gallery does: its page and, after a login, its share page. */
	private static void openAd(Phone phone) {
		Activity home = phone.top();
		// The share test later expects this page address with the share query appended.
		AdBean ad = new AdBean("", "http://promo.example/app2/xinfa.html");
		ad.setWebShareUrl(SHARE);
		ad.setClickUrl("http://promo.example/app2/xinfa.html");
		ad.setContent("晨曦科技创新股票基金今日起发售");
		((FundHomeActivity) home).setGoBack();
		home.startActivity(new Intent(home, HomeAdActivity.class).putExtra("adBean", ad));
		// Lets the phone run 300 ms so the started screen reaches the top before the check.
		phone.settle(300);
		assertTrue(phone.top() instanceof HomeAdActivity);
	}

	private static String loaded(Phone phone) {
		// Reads, through the Robolectric shadow, the last address the ad screen's WebView was
		// asked to load.
		return shadowOf((WebView) phone.find("activity_adlayout_webview")).getLastLoadedUrl();
	}

	private static Fund fund(Phone phone) {
		// The fund a screen was opened with travels as a serializable "fund" extra.
		return (Fund) phone.top().getIntent().getSerializableExtra("fund");
	}

	@Test
	public void loggedOutVerbsGoThroughTheLoginAndTheInviteComesBackToTheSharePage() throws Exception {
		Phone phone = home(false);
		openAd(phone);
		// Each logged-out verb opens the login screen with its own boolean flag. Back returns to
		// the ad screen without logging in.
		assertTrue(phone.url("http://ttjj-huodong-hqb/"));
		assertTrue(phone.top() instanceof LoginActivity && phone.top().getIntent().getBooleanExtra("crashtreasure", false));
		phone.back();
		phone.url("http://ttjj-huodong-dqb/");
		assertTrue(phone.top() instanceof LoginActivity && phone.top().getIntent().getBooleanExtra("GO_FIXED_HOME", false));
		phone.back();
		// the fixed-term purchase: after the login the purchase of that fund opens
		phone.url(link("dqb-buy", "晨曦7天理财债券", "900201"));
		assertTrue(phone.top() instanceof LoginActivity && phone.top().getIntent().getBooleanExtra("GO_FIXED_NEXT", false));
		assertEquals("900201", fund(phone).getmFundCode());
		// The Chinese name survives the URL encoding in link() and the decoding by the screen.
		assertEquals("晨曦7天理财债券", fund(phone).getmFundName());
		phone.back();
		assertTrue(phone.top() instanceof HomeAdActivity);

		// the invitation: log in for it, then its share page opens with the user
		phone.url("http://ttjj-huodong-weixin-index/");
		assertTrue(phone.top() instanceof LoginActivity);
		// A real login through the form, with the account from TradeTestSupport. awaitLogin waits
		// for the server's answer.
		phone.type("edittext_username", TradeTestSupport.PHONE);
		phone.type("edittext_password", TradeTestSupport.PASSWORD);
		phone.tap("button_login", false);
		TradeTestSupport.awaitLogin(phone);
		phone.tap("query", false); // no gesture: 跳过
		phone.tap("跳过", false);
		TradeTestSupport.await(phone, HomeAdActivity.class);
		// The invite is served after the login: the same ad screen comes back and loads the share
		// page with the customer number and name.
		assertEquals(SHARE + TradeTestSupport.CUSTOMER + "&name=" + TradeTestSupport.NAME, loaded(phone));
	}

	@Test
	public void pageOnlyVerbsShareUpdateAndGoBack() throws Exception {
		Phone phone = home(false);
		openAd(phone);
		// The share verb shows the share grid. The verb's query string is carried onto the ad's
		// page address, as the url extra shows.
		phone.url("http://ttjj-huodong-weixin-share/?uid=7&from=ad");
		assertTrue(phone.screen(), phone.screen().contains("share_grid"));
		phone.tap("新浪微博", false);
		assertTrue(phone.top() instanceof ShareSinaWeiboActivity);
		assertEquals("http://promo.example/app2/xinfa.html?uid=7&from=ad", phone.top().getIntent().getStringExtra("url"));
		assertTrue(phone.top().getIntent().getBooleanExtra("Adshare", false));
		phone.back();
		assertTrue( phone.top() instanceof HomeAdActivity);

		phone.url("http://ttjj-download-apk");
		// The download verb leads to the new-version dialog within 5 s of simulated waiting.
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> phone.screen().contains("新版本2.0")));
		phone.tap("button2", false);
		// Loading an address under the share site's html path leaves the ad screen, with the home
		// on top.
		phone.url("http://activity.example/app2/html/");
		assertTrue(phone.top() instanceof FundHomeActivity);
	}

	@Test
	public void loggedInVerbsOpenTheFundScreensAndTheGestureGatesThePurchase() throws Exception {
		Phone phone = home(true);
		openAd(phone);
		// Once logged in, the detail and normal-buy verbs open their screens directly, with no
		// login or gesture in between.
		phone.url(link("funddetail", "晨曦成长混合", "900001"));
		assertTrue(phone.top() instanceof FundDetailActivityGroup);
		assertTrue(phone.screen().contains("晨曦成长混合 900001"));
		phone.back();
		phone.url(link("normal-buy", "晨曦成长混合", "900001"));
		assertTrue(phone.top() instanceof FundPurchaseActivity);
		assertEquals("900001", fund(phone).getmFundCode());
		phone.back();
		assertTrue(phone.top() instanceof HomeAdActivity);

		// a new run of the app (the splash sets it for a user with a gesture): the gesture comes first
		FundHomeActivity.FIRST_TIME = true;
		phone.url(link("dqb-buy", "晨曦7天理财债券", "900201"));
		// With FIRST_TIME set, a purchase verb asks for the gesture first and tags the gesture
		// screen with "common_onresult".
		assertTrue(phone.top() instanceof GesturePatternComfirmActivity);
		assertEquals("common_onresult", phone.top().getIntent().getStringExtra("to"));
		phone.back(); // not drawn: no purchase, back to the home
		assertEquals(FundHomeActivity.class, phone.top().getClass());
		// Back from the gesture left the home on top, so the ad screen has to be opened again.
		openAd(phone);
		phone.url(link("hqb-buy", "晨曦现金宝货币", "900101"));
		assertTrue(phone.top() instanceof GesturePatternComfirmActivity);
		// Drawing the pattern lets the pending hqb purchase continue to the cash screen, in
		// recharge mode and with that fund.
		TradeTestSupport.draw(phone, TradeTestSupport.PATTERN);
		TradeTestSupport.await(phone, CashTreasureActivity.class);
		assertTrue(phone.top().getIntent().getBooleanExtra("recharge", false));
		assertEquals("900101", fund(phone).getmFundCode());
	}

	@Test
	public void aBannersShareSendsItsPictureAndTheServerDrawsOnceADay() throws Exception {
		FundApp.isFirstRun = true; // the home asks for its ads once a run of the app, as on a fresh start
		Phone phone = home(true);
		// The home's ad request fills the gallery with two banners from the server.
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> phone.screen().contains("gallery Gallery (2 rows)")));
		phone.tap("gallery row 0", false);
		// Sharing sends the banner's saved picture, so the test waits until the file at the ad
		// bean's path decodes as a bitmap.
		File picture = new File(((AdBean) phone.top().getIntent().getSerializableExtra("adBean")).getSaveJpgRoot());
		assertTrue(MoreTestSupport.waitFor(phone, 10000, () -> BitmapFactory.decodeFile(picture.getPath()) != null));
		// shared to WeChat moments: the page has the server draw for it
		phone.tap("second_to_right", false);
		phone.tap("朋友圈", false);
		// Each poll appends that poll's events to one buffer, so a toast that arrived during an
		// earlier poll still counts.
		StringBuilder events = new StringBuilder();
		assertTrue(MoreTestSupport.waitFor(phone, 10000, () -> events.append(phone.events()).indexOf("toast: 分享成功") >= 0
				&& (phone.screen().contains("恭喜") || phone.screen().contains("很遗憾"))));
		// Either outcome of the draw is accepted, and the dialog is closed with whichever button
		// it shows.
		phone.tap(phone.screen().contains("查看奖品") ? "查看奖品" : "关闭", false);
		// shared again, to WeChat: a second draw that day is refused
		phone.tap("second_to_right", false);
		phone.tap("微信", false);
		// The buffer keeps everything seen since the first share. The server refuses a second draw
		// on the same day.
		assertTrue(MoreTestSupport.waitFor(phone, 10000, () -> events.append(phone.events()).indexOf("已经抽过") >= 0));
		assertTrue(phone.top() instanceof HomeAdActivity);
	}

	@Test
	public void cashPageAdAsksTheGestureBeforeItsSharePageAndOpensTheFixedTermRules() throws Exception {
		Phone phone = phone();
		TradeTestSupport.loginWithGesture(phone);
		phone.launch(CashTreasureActivity.class);
		phone.settle(500);
		// The cash page's ad action carries a JSON payload of page address, share prefix and type,
		// URL-encoded into the data parameter.
		JSONObject data = new JSONObject().put("url", "http://promo.example/app2/huodong.html").put("url2", SHARE)
				.put("type", "1");
		phone.url("action://huodong?data=" + URLEncoder.encode(data.toString(), "UTF-8"));
		assertTrue(phone.top() instanceof AdActivity);

		FundHomeActivity.FIRST_TIME = true;
		phone.url("http://ttjj-huodong-weixin-index/");
		// The user is already logged in, so with FIRST_TIME set the invite is gated by the
		// gesture, not by a login.
		assertTrue(phone.top() instanceof GesturePatternComfirmActivity);
		TradeTestSupport.draw(phone, TradeTestSupport.PATTERN);
		TradeTestSupport.await(phone, AdActivity.class);
		assertEquals(SHARE + TradeTestSupport.CUSTOMER + "&name=" + TradeTestSupport.NAME, loaded(phone));

		phone.url(link("dqb-buy", "晨曦7天理财债券", "900201"));
		// Once logged in, the fixed-term buy verb goes straight to the purchase's next step for
		// that fund.
		assertTrue(phone.top() instanceof FixedFundPurchaseNextActivity);
		assertEquals("900201", fund(phone).getmFundCode());
		// its rules page, from a screen other than the splash: closing it comes back here
		phone.settle(1000);
		phone.tap("tv_manual", false);
		assertTrue(phone.top() instanceof DisclaimerActivity);
		// The rules screen loads the fixed-term rule address from UrlParser, and leftButton closes
		// it.
		assertEquals(UrlParser.DQB_RULE, shadowOf((WebView) phone.find("webview")).getLastLoadedUrl());
		phone.tap("leftButton", false);
		assertTrue(phone.top() instanceof FixedFundPurchaseNextActivity);
	}
}
