/*
 * Drives the feedback screen reached from the More list against the local server and checks what
 * reaches the server's feedback table. A valid submission adds one row with the phone, the
 * prefixed content and type 1. The content field holds at most 140 characters. A malformed phone
 * is refused on the device and blank content by the server, and both leave the table unchanged.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.shell.Phone;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	private static Phone toFeedBack() throws Exception {
		Phone phone = MoreTestSupport.toMore();
		phone.tap("feed_back", false);
		assertEquals(FeedBack.class, phone.top().getClass());
		return phone;
	}

	private static List<Map<String, String>> feedback() {
		// Rows the local server has stored for feedback. They are read fresh on each call, so the
		// sizes before and after can be compared.
		return Phone.server().data().table("feedback");
	}

	@Test
	public void feedbackWithAPhoneIsSentAndTheServersThanksShown() throws Exception {
		Phone phone = toFeedBack();
		int before = feedback().size();
		phone.type("feedBackContent", "估值页面很好用");
		phone.type("feedBackMobile", "13800000000");
		phone.tap("提 交", false);
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> phone.screen().contains("提交成功，感谢您的反馈！")));
		// The newest row is last. Its stored content carries a fixed prefix ahead of the typed
		// words.
		Map<String, String> sent = feedback().get(feedback().size() - 1);
		assertEquals(before + 1, feedback().size());
		assertEquals("13800000000", sent.get("tel"));
		assertEquals("用户意见:估值页面很好用", sent.get("content"));
		assertEquals("1", sent.get("lx"));
		phone.tap("确定", false);
		assertEquals(MoreListActivity.class, phone.top().getClass());
	}

	@Test
	public void the141stCharacterTypedIsDroppedAndTheCounterStopsAtZero() throws Exception {
		Phone phone = toFeedBack();
		EditText content = (EditText) phone.find("feedBackContent");
		StringBuilder full = new StringBuilder();
		// 140 letters, a to z repeating, fill the field exactly to its limit.
		for (int i = 0; i < 140; i++) {
			full.append((char) ('a' + i % 26));
		}
		content.setText(full);
		content.setSelection(140);
		// Inserting at the cursor, as typing does, must be dropped: the text and cursor stay at
		// 140 and the counter shows 0 remaining.
		content.getText().insert(content.getSelectionStart(), "z");
		assertEquals(full.toString(), content.getText().toString());
		assertEquals(140, content.getSelectionStart());
		assertEquals("0", ((TextView) phone.find("word_count")).getText().toString());
	}

	@Test
	public void aWrongPhoneIsRefusedHereAndBlankWordsByTheServer() throws Exception {
		Phone phone = toFeedBack();
		int before = feedback().size();
		phone.type("feedBackContent", "很好");
		phone.type("feedBackMobile", "12345");
		phone.tap("提 交", false);
		// The phone check runs before any request, so the table size stays the same after the
		// error dialog.
		assertTrue(phone.screen().contains("手机号输入有误"));
		phone.tap("确定", false);
		assertEquals(before, feedback().size());

		// With the phone cleared, whitespace-only content does reach the server, which answers
		// with a failure toast.
		phone.type("feedBackMobile", "");
		phone.type("feedBackContent", "   ");
		phone.tap("提 交", false);
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> "提交失败!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before, feedback().size());
		assertEquals(FeedBack.class, phone.top().getClass());
	}
}
