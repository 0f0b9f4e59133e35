package com.elveza.android.fund.activity.fundtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.AdActivity;
import com.elveza.android.fund.activity.FeedBack;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.MoreTestSupport;
import com.elveza.android.fund.activity.CashTreasure.CashTransferActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureCacheActivity;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.util.AssetsUtil;
import com.elveza.android.fund.util.Functions;

import stubs.shell.Phone;

/** The cash product web screens: the page's action:// verbs handed to their own WebView clients. */
@RunWith(RobolectricTestRunner.class)
public class CashWebScreensTest {

	/**
	 * Reaches the screen's WebView through its private mWebView field. This only works while the
	 * top screen declares that field, and the shadow returns the last URL handed to it.
	 */
	private static String lastLoaded(Phone phone) {
		return shadowOf((WebView) ReflectionHelpers.getField(phone.top(), "mWebView")).getLastLoadedUrl();
	}

	/**
	 * The hall login has to happen before the cash screen opens. The settle gives the page time to
	 * load before the first verb is sent.
	 */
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
		// phone.url returns a flag, and the tests expect it to be true for each verb the screen
		// handles.
		assertTrue(phone.url("action://removeLoading"));
		// The share verb's flag is not checked. The popup is recognised by its share target text.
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
		// The callback parameter's name comes back as a JavaScript call: "transferDone" becomes
		// "javascript:transferDone()".
		assertTrue(phone.url("action://backToNative?callback=transferDone"));
		TradeTestSupport.await(phone, CashTreasureActivity.class);
		assertEquals("javascript:transferDone()", lastLoaded(phone));
	}

	@Test
	public void aShareOnTheActivityPageDrawsTheLotteryOnceADay() throws Exception {
		Phone phone = cash();
		String server = Phone.server().baseAddress();
		// The verb's data is one JSON object sent URL-encoded as a single query value. It holds
		// the page to open, the lottery endpoint and the share content.
		JSONObject data = new JSONObject().put("url", server + "/huodong/index.html?uid=").put("type", "1")
				.put("jieKouURL", server + "/Old/huodong/lottery.aspx?uid=").put("shareData", new JSONObject()
						.put("pic", server + "/adimg/A2.png").put("content", "来抽奖").put("url", server + "/huodong/index.html"));
		assertTrue(phone.url("action://huodong?data=" + URLEncoder.encode(data.toString(), "UTF-8")));
		assertTrue(phone.top() instanceof AdActivity);
		// The intent's ad bean gives the path where the screen stores the share picture.
		File picture = new File(((AdBean) phone.top().getIntent().getSerializableExtra("adBean")).getSaveJpgRoot());
		for (int i = 0; i < 50 && BitmapFactory.decodeFile(picture.getPath()) == null; i++) {
			phone.settle(200); // the share picture is downloaded whole (the file stands before its bytes)
		}
		// shared to WeChat moments: the app's WeChat entry screen has the draw made
		phone.url("http://ttjj-huodong-weixin-share/?from=huodong");
		phone.tap("朋友圈", false);
		// Either draw result counts, so the wait accepts a win or a miss. The next tap closes
		// whichever dialog came up.
		MoreTestSupport.waitFor(phone, 10000, () -> phone.screen().contains("恭喜") || phone.screen().contains("很遗憾"));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("恭喜") || screen.contains("很遗憾"));
		phone.tap(screen.contains("查看奖品") ? "查看奖品" : "关闭", false);

		// shared again, to Sina Weibo: a second draw that day is refused
		FundApp.weiboUser.bindSinaWeibo("sinatok", 0, "");
		phone.url("http://ttjj-huodong-weixin-share/?from=huodong");
		phone.tap("新浪微博", false);
		phone.tap("query", false);
		// Each poll appends what the phone reports, so a refusal noted in an earlier poll still
		// counts.
		StringBuilder events = new StringBuilder();
		boolean refused = MoreTestSupport.waitFor(phone, 10000, () -> events.append(phone.events()).indexOf("已经抽过") >= 0);
		assertTrue(events.toString(), refused);
		assertTrue(phone.top() instanceof AdActivity);
	}

	@Test
	public void cachedPageComesFromTheShippedBundle() throws Exception {
		Phone phone = TradeTestSupport.phone();
		TradeTestSupport.loginToHall(phone);
		// storage that can't take the copy on the first open: the next open copies it again
		File blocked = new File(Functions.getFileStoragePath(phone.top()) + AssetsUtil.zipName);
		// mkdirs succeeding also shows the path did not exist before, so the blocking folder is
		// really in place for the first open.
		assertTrue(blocked.mkdirs());
		phone.launch(CashTreasureCacheActivity.class);
		phone.settle(1000);
		phone.back();
		// Removing the folder lets the second open copy the bundle.
		blocked.delete();
		phone.launch(CashTreasureCacheActivity.class);
		// Polls for up to about 4 seconds until the page is handed a javascript: URL, which shows
		// the unpacked page has started.
		for (int i = 0; i < 20 && (lastLoaded(phone) == null || !lastLoaded(phone).startsWith("javascript")); i++) {
			phone.settle(200);
		}
		assertTrue(lastLoaded(phone), phone.top() instanceof CashTreasureCacheActivity);
		// the shipped dist.zip is unpacked to the storage folder, and its page is the one loaded
		String dist = Functions.getFileStoragePath(phone.top()) + "dist/";
		assertTrue(new File(dist + "index.html").isFile() && new File(dist + "js/app.js").isFile());
		// The page is loaded from the unpacked folder, with a mobileKey fragment added to
		// index.html.
		assertTrue(((String) ReflectionHelpers.getField(phone.top(), "loadUrl")).startsWith(dist + "index.html#mobileKey="));
		assertTrue(phone.url("action://backToNative"));
	}

	@Test
	public void aBankCardVerbWithAnEmptyValueStillOpensTheCardCheck() throws Exception {
		Phone phone = cash();
		// Parameters are separated by "&&", and bankCode is left empty. The screen still shows the
		// name and the card number's last four digits: 6222021001123456789 shows "6789".
		assertTrue(phone.url("action://bankcard?accountNo=A0001&&bankCode=&&bankName="
				+ URLEncoder.encode("中国工商银行", "UTF-8") + "&&bankCardNo=6222021001123456789"));
		assertTrue(phone.screen(), phone.screen().contains("银行卡:中国工商银行|6789"));
	}

	@Test
	public void nativeScreenVerbsOpenTheirScreensWithThePagesParameters() throws Exception {
		Phone phone = cash();
		assertTrue(phone.url("action://suggest"));
		// The feedback verb opens the feedback screen with style "2".
		assertEquals("2", ((FeedBack) phone.top()).getIntent().getStringExtra("feedstyle"));
		phone.back();
		assertTrue(phone.url("action://changePassword"));
		assertTrue(phone.top() instanceof ModifyPasswordActivity);
		phone.back();
		String name = URLEncoder.encode("晨曦现金宝货币", "UTF-8");
		assertTrue(phone.url("action://goToFundDetail?fundCode=900101&&fundName=" + name));
		Fund fund = (Fund) ((FundDetailActivityGroup) phone.top()).getIntent().getSerializableExtra("fund");
		assertEquals("900101 晨曦现金宝货币", fund.getmFundCode() + " " + fund.getmFundName());
		for (int i = 0; i < 3 && !(phone.top() instanceof CashTreasureActivity); i++) {
			phone.back(); // the first may close the detail's loading dialog
		}
		assertTrue(phone.url("action://goToTransferItem?fundname=" + name + "&&fundcode=900101"));
		// Note the order: the verb sent the name before the code, but the transfer page URL ends
		// with goPage, then fundName, then fundCode.
		String page = ReflectionHelpers.getField((CashTransferActivity) phone.top(), "loadUrl");
		assertTrue(page, page.endsWith("&&goPage=transferActionView&&fundName=" + name + "&&fundCode=900101"));
		phone.back(); // while the transfer page loads, its progress dialog takes the key and leaves
		assertTrue(phone.top() instanceof CashTreasureActivity);
		assertTrue(phone.url("action://bankcard?accountNo=A0001&&bankCode=002&&bankName="
				+ URLEncoder.encode("中国工商银行", "UTF-8") + "&&bankCardNo=6222021001123456789"));
		assertTrue(phone.screen(), phone.screen().contains("银行卡:中国工商银行|6789"));
		// Picks province, city and branch in turn, as each list depends on the one before. Submit,
		// then the confirm, sends "true" to the page's bank card callback.
		phone.tap("tv_chooseprovince", false);
		phone.tap("北京市", false);
		phone.tap("tv_choosecity", false);
		phone.tap("北京市", false);
		phone.tap("tv_choosebranchbank", false);
		phone.tap("中国工商银行北京西单支行", false);
		phone.tap("button_bankvalidate_submit", false);
		phone.settle(500);
		phone.tap("确定", false);
		TradeTestSupport.await(phone, CashTreasureActivity.class);
		assertEquals("javascript:action_callback_bankcard(true)", lastLoaded(phone));
	}

	@Test
	public void sessionVerbsGoBackOrLogInAgain() throws Exception {
		Phone phone = TradeTestSupport.phone();
		TradeTestSupport.loginToHall(phone);
		// Opens the cash screen from the hall entry rather than by launching it directly.
		phone.tap("layout_hqb", false);
		phone.url("action://removeLoading");
		// The back key goes to the page as nativeBack() and does not leave the screen.
		phone.back();
		assertEquals("javascript:nativeBack()", lastLoaded(phone));
		assertTrue(phone.top() instanceof CashTreasureActivity);
		assertTrue(phone.url("action://backToLogin"));
		// backToLogin clears the static login flag and shows the login screen. Logging in again
		// returns to the cash screen marked fromLoginTarget.
		assertFalse(LoginActivity.bHasLogined);
		assertTrue(phone.top() instanceof LoginActivity);
		phone.type("edittext_password", TradeTestSupport.PASSWORD);
		phone.tap("button_login", false);
		TradeTestSupport.await(phone, CashTreasureActivity.class);
		assertTrue(LoginActivity.bHasLogined && phone.top().getIntent().getBooleanExtra("fromLoginTarget", false));
		assertTrue(phone.url("action://backToHomeMenu"));
		assertTrue(phone.events(), phone.top() instanceof FundHomeActivity);
		// Going back to the home menu also empties the shared back stack.
		assertEquals(0, FundApp.GoBack.goBackStack.size());
		phone.launch(CashTreasureActivity.class);
		assertTrue(phone.url("action://exit"));
		// exit logs out as well as returning home.
		assertFalse(LoginActivity.bHasLogined);
		assertTrue(phone.events(), phone.top() instanceof FundHomeActivity);
	}
}
