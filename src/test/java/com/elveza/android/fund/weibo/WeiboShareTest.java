/*
 * Runs Weibo binding and sharing through the app's screens against the local server. It covers the
 * Sina binding and unbinding, the TX binding that reads the token from the authorisation page's
 * redirect, posting a share, and the answer to a cancelled WeChat share. FundApp and the share
 * activities keep their state in static fields, so setUp resets them before every test. Results
 * are read from the phone's event log, its screen text and the activity on top.
 */
package com.elveza.android.fund.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.MoreTestSupport;
import com.elveza.android.fund.activity.WeiboManageActivity;
import com.elveza.android.fund.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.shell.Phone;
import stubs.shell.ShadowPageWebView;

/**
 * Weibo binding and sharing to Weibo: the Sina binding the stand-in SDK grants, the TX authorisation
 * page's redirect, the posts the local server answers, and a cancelled WeChat share's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	/**
	 * A fresh phone for each test, pointed at the local server in setUp.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// These static fields outlive a single test, so bindings, the back stack and the share
		// flags are all reset here.
		FundApp.weiboUser = new WeiboConstant();
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		ShareSinaWeiboActivity.WeiBoFlag = 0;
		WXEntryActivity.WeiXinFlag = 0;
		phone = new Phone();
		phone.useLocalServer();
	}

	private String label(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	/** Opens a share screen the way the article screen does: extras title and url, and a way back. */
	private void openShare(Class<? extends Activity> share, String title) {
		// back2 names the current top screen, so after a successful share the app returns to it;
		// the TX test checks this by finding WeiboManageActivity on top again.
		Bundle back = new Bundle();
		back.putString("back2", phone.top().getClass().getName());
		FundApp.GoBack.push(back);
		phone.top().startActivity(new Intent(phone.top(), share).putExtra("title", title)
				.putExtra("url", "http://articles.fundnews.example/news/1.html"));
		// Gives the new activity time to start before checking that it is on top.
		phone.settle(300);
		assertEquals(share, phone.top().getClass());
	}

	@Test
	public void sinaBindingShowsTheBoundAccountAndUnbinds() {
		phone.launch(WeiboManageActivity.class);
		assertEquals("绑定", label("new_tag1"));
		// Binding completes without any page of its own: the toast and the bound flag follow from
		// the tap alone.
		phone.tap("new_tag1", false);
		assertTrue(phone.events().contains("toast: 绑定成功"));
		assertTrue(FundApp.weiboUser.isSinaBind());
		assertEquals("取消绑定", label("new_tag1"));

		// Unbinding needs the confirm dialog's "确定" before the flag clears.
		phone.tap("new_tag1", false);
		phone.tap("确定", false);
		assertFalse(FundApp.weiboUser.isSinaBind());
		assertEquals("绑定", label("new_tag1"));
	}

	/**
	 * The ShadowPageWebView shadow lets the authorisation page load and follow its redirect inside
	 * the test.
	 */
	@Test
	@Config(shadows = ShadowPageWebView.class)
	public void txBindingTakesTheTokenFromTheRedirectAndAShareIsPosted() {
		phone.launch(WeiboManageActivity.class);
		// the authorisation page (the server's) sends the browser to the redirect address with the token
		phone.tap("new_tag2", false);
		// Binding happens only after the redirect is handled, so the test polls for up to 5
		// seconds.
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> FundApp.weiboUser.isTxBind()));
		String events = phone.events();
		assertTrue(events, events.contains("screen: " + TXWeiboOAuthActivity.class.getName()) && events.contains("toast: 绑定成功"));
		assertEquals(WeiboManageActivity.class, phone.top().getClass());
		assertEquals("取消绑定", label("new_tag2"));
		// Both the token and the open id taken from the redirect must be 32 lowercase hex
		// characters.
		assertTrue(FundApp.weiboUser.getTxToken().matches("[0-9a-f]{32}"));
		assertTrue(FundApp.weiboUser.getTxOpenId().matches("[0-9a-f]{32}"));

		openShare(ShareTXWeiboActivity.class, "基金周报");
		assertTrue(phone.screen().contains("腾讯微博分享"));
		// The share text is filled in ahead as the title, a space, and the url.
		assertEquals("基金周报 http://articles.fundnews.example/news/1.html",
				((EditText) phone.find("share_content")).getText().toString());
		phone.tap("query", false);
		phone.settle(600);
		assertTrue(phone.events().contains("toast: 分享成功"));
		assertEquals(WeiboManageActivity.class, phone.top().getClass());
	}

	@Test
	public void sinaShareNeedsABindingAndShowsTheServersRefusal() {
		phone.launch(WeiboManageActivity.class);
		openShare(ShareSinaWeiboActivity.class, "标题");
		phone.tap("query", false);
		// Without a binding the share is refused, and the app goes back to the screen named in
		// back2.
		assertTrue(phone.events().contains("toast: 请先绑定新浪微博"));
		assertEquals(WeiboManageActivity.class, phone.top().getClass());

		// bound there, but the text is over weibo's 140 characters
		phone.tap("new_tag1", false);
		assertTrue(FundApp.weiboUser.isSinaBind());
		// A title of 150 identical characters makes the text longer than the 140 the server
		// accepts.
		openShare(ShareSinaWeiboActivity.class, new String(new char[150]).replace('\0', '基'));
		phone.tap("query", false);
		phone.settle(600);
		assertTrue(phone.events().contains("toast: 分享失败"));
		// After a refusal the share screen stays open, so the text can be shortened and sent
		// again.
		assertEquals(ShareSinaWeiboActivity.class, phone.top().getClass());
		phone.type("share_content", "短一点的分享");
		phone.tap("query", false);
		phone.settle(600);
		assertTrue(phone.events().contains("toast: 分享成功"));
	}

	@Test
	public void aCancelledWeixinShareToastsAndCloses() {
		phone.launch(WeiboManageActivity.class);
		// The flag is set before launch, so the entry activity treats the response as one for an
		// info share.
		WXEntryActivity.WeiXinFlag = WXEntryActivity.INFO_TAG;
		WXEntryActivity entry = (WXEntryActivity) phone.launch(WXEntryActivity.class);
		// An empty anonymous subclass is enough, because only errCode is read here.
		BaseResp resp = new BaseResp() {
		};
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(resp);
		phone.settle(200);
		assertTrue(phone.events().contains("toast: 分享已取消"));
		// The activity may still be finishing or already destroyed by the time this runs; either
		// counts as closed.
		assertTrue(entry.isFinishing() || entry.isDestroyed());
	}
}
