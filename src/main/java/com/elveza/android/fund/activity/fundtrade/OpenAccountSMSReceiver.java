/*
 * Broadcast receiver that joins the bodies of an incoming multi-part SMS and passes the first
 * standalone six-digit number to the listener. Calling it with a null intent drops the listener.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，取出其中的6位验证码交给监听者填入输入框
 */
public class OpenAccountSMSReceiver extends BroadcastReceiver {

	/**
	 * The lookarounds require the six digits to stand alone: "code 123456" yields 123456, but a
	 * run of seven digits yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

	private MessageListener mListener;

	public interface MessageListener {
		void onReceived(String message);
	}

	public void setOnReceivedMessageListener(MessageListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注销后以 null 调用，释放监听者
		if (intent == null) {
			mListener = null;
			return;
		}
		if (mListener == null) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		// Null parts are skipped, and the parts are joined in array order so that a code split
		// across parts is still found.
		for (SmsMessage message : messages) {
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			mListener.onReceived(m.group(1));
		}
	}
}
