/*
 * Shared fixtures and steps for the trade tests. phone() resets the app's static login and
 * navigation state and points a new Phone at the local server. The login helpers then drive the
 * real login screen, while await and awaitLogin poll with settle until the app reaches the
 * expected state. draw and touch inject MotionEvents straight into views. post, loginElsewhere and
 * assets talk to the local server over HTTP, either to get the values the screens are compared
 * with or to change the server's state behind the app.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.MoreTestSupport;
import com.elveza.android.fund.util.lockpattern.LockPatternView;

import stubs.shell.Phone;

/** What the trade tests share: the server's made-up account, a phone on the local server, login, drawing a gesture. */
public final class TradeTestSupport {
	/**
	 * The local server's account: phone number, trade password, customer number and display name.
	 * Tests compare the screens against these.
	 */
	public static final String PHONE = "13912345678", PASSWORD = "trade8888", CUSTOMER = "880000000001", NAME = "林晓雨";
	/** An L: top-left down to bottom-left, then along to bottom-right. */
	public static final int[] PATTERN = { 0, 3, 6, 7, 8 };

	private TradeTestSupport() {
	}

	/**
	 * A phone on the local server with no one logged in (the app's statics outlive a test), and no
	 * login left in flight by an earlier test (the login screen's static flag would start one with
	 * no account in the next login screen), no screens of an earlier test among the app's open screens (a
	 * share's result would go to one of them), the day's update question answered.
	 */
	public static Phone phone() throws Exception {
		// bLogining is not reachable directly, so it is reset through reflection.
		org.robolectric.util.ReflectionHelpers.setStaticField(LoginActivity.class, "bLogining", false);
		LoginActivity.bHasLogined = false;
		LoginActivity.bUpdate = false;
		FundHomeActivity.FIRST_TIME = false;
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		Phone phone = new Phone();
		phone.useLocalServer();
		MoreTestSupport.updateAnsweredToday(phone);
		return phone;
	}

	/** Opens the trade login, types the account and password and taps 登录. */
	static void login(Phone phone, String user, String password) {
		// With no screen open yet, the login is reached through the home screen; otherwise
		// LoginActivity is launched on top of the current screen.
		if (phone.top() == null) { // as a user does: the home's 基金交易
			phone.launch(FundHomeActivity.class);
			phone.tap("基金交易", false);
		} else {
			phone.launch(LoginActivity.class);
		}
		phone.type("edittext_username", user);
		phone.type("edittext_password", password);
		phone.tap("button_login", false);
		awaitLogin(phone);
	}

	/** Lets the app run until the login has left the login screen or shown a message (at most 8 s). */
	public static void awaitLogin(Phone phone) {
		// 40 rounds of 200 ms bound the wait at 8 s. The loop ends early once a message dialog
		// shows text other than the logging-in progress text. The final 300 ms lets the screen
		// change settle.
		for (int i = 0; i < 40 && phone.top() instanceof LoginActivity; i++) {
			String screen = phone.screen();
			if (screen.contains("message TextView") && !screen.contains("登录中")) {
				break;
			}
			phone.settle(200);
		}
		phone.settle(300);
	}

	/** Lets the app run until the top screen is of this class (at most 8 s). */
	public static void await(Phone phone, Class<?> screen) {
		// Returns silently after 40 rounds even if the screen never appears, so callers assert the
		// top class themselves.
		for (int i = 0; i < 40 && !screen.isInstance(phone.top()); i++) {
			phone.settle(200);
		}
	}

	/** Logs in and skips setting a gesture: ends in the trade hall. */
	static void loginToHall(Phone phone) {
		login(phone, PHONE, PASSWORD);
		phone.tap("query", false);
		phone.tap("跳过", false);
		await(phone, TradeMainActivity.class);
		phone.settle(1000);
	}

	/** Logs in and sets {@link #PATTERN} as the gesture: ends in the trade hall. */
	public static void loginWithGesture(Phone phone) {
		login(phone, PHONE, PASSWORD);
		draw(phone, PATTERN);
		draw(phone, PATTERN);
		await(phone, TradeMainActivity.class);
		phone.settle(1000);
	}

	/** Draws the cells (0..8, row by row) on the shown gesture grid with touch events. */
	public static void draw(Phone phone, int... cells) {
		phone.screen(); // lays the screen out
		LockPatternView v = (LockPatternView) phone.find("lpv_lock");
		// Each cell covers a third of the view in each direction. A cell's centre is at ((cell %
		// 3) + 0.5) * w, ((cell / 3) + 0.5) * h; for example, cell 7 is column 1, row 2, so x =
		// 1.5w and y = 2.5h.
		float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
			// The first event is a down and the rest are moves, 20 ms apart and sharing down time
			// t, so the view sees one continuous gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		int last = cells[cells.length - 1];
		// The up event on the last cell ends the gesture, which is when the pattern is handed on.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length * 20, MotionEvent.ACTION_UP,
				(last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h, 0));
		phone.settle(300);
	}

	/** What the local server answers to a form POST (path from the server root), as JSON. */
	static org.json.JSONObject post(Phone phone, String path, String form) throws Exception {
		// Sends the form as the body, UTF-8 encoded. Writing output makes HttpURLConnection send a
		// POST.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Phone.server().baseAddress() + path)
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// Reads the whole reply. An HTTP error status makes getInputStream throw an IOException,
		// and a reply that is not JSON throws a JSONException.
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** Logs the account in from another phone, as the server sees it: the app's session ends. */
	static void loginElsewhere(Phone phone) throws Exception {
		// apply returns a key and the server's time, both needed to sign the login below.
		org.json.JSONObject apply = post(phone, "/Old/interface/apply.aspx", "key=another-phone");
		// Removes dashes, spaces and colons and keeps 12 digits, so a time shaped yyyy-MM-dd
		// HH:mm:ss becomes yyyyMMddHHmm.
		String minute = apply.getString("time").replaceAll("[- :]", "").substring(0, 12);
		// p1 is the MD5 of the key, that minute and the phone number joined with bars; the
		// password itself is sent as its MD5.
		String p1 = com.elveza.android.decode.MD5.toMD5(apply.getString("key") + "|" + minute + "|" + PHONE);
		org.json.JSONObject log = post(phone, "/Old/interface/do.aspx", "type=log&p0=another-phone&una=" + PHONE
				+ "&pwd=" + com.elveza.android.decode.MD5.toMD5(PASSWORD) + "&p1=" + p1);
		// Fails at once if the server refuses, so later asserts never run against a session that
		// is still live.
		if (!"true".equals(log.getString("succeed"))) {
			throw new AssertionError(log.toString());
		}
	}

	/** The logged-in user's MyAssetMain totals, asked of the server with the app's own token. */
	static org.json.JSONObject assets(Phone phone) throws Exception {
		// Uses the token and UID of the app's current user, so it must be called after a login.
		return post(phone, "/User/home/MyAssetMain", "uToken=" + FundApp.mUser.getuToken() + "&Uid="
				+ FundApp.mUser.getUID()).getJSONObject("Data");
	}

	/** Taps a view with a down and an up touch (for views that act on touches, such as SlipButton). */
	static void touch(Phone phone, String id) {
		phone.screen();
		View v = phone.find(id);
		long t = SystemClock.uptimeMillis();
		// Touches at (5, 5), inside the view's top-left corner, with down and up 50 ms apart. The
		// 600 ms settle lets any screen the touch opens start.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		phone.settle(600);
	}
}
