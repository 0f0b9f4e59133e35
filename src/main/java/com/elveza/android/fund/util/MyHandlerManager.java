/*
 * Each getHandler call returns a new handler bound to the main looper. The singleton manager
 * itself keeps no handlers.
 */
package com.elveza.android.fund.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 为界面和管理类发放主线程 Handler：消息一律在主线程交给 HandlerInterface.obtainMsg，
 * 所以工作线程发来的消息也可以直接更新界面。
 */
public class MyHandlerManager {

	private static MyHandlerManager handlerManager;

	private MyHandlerManager() {
	}

	public static synchronized MyHandlerManager getHandlerManager() {
		if (handlerManager == null) {
			handlerManager = new MyHandlerManager();
		}
		return handlerManager;
	}

	public MyHandler getHandler(HandlerInterface handlerInterface) {
		return new MyHandler(handlerInterface);
	}

	public static class MyHandler extends Handler {

		private final HandlerInterface handlerInterface;

		MyHandler(HandlerInterface handlerInterface) {
			super(Looper.getMainLooper());
			this.handlerInterface = handlerInterface;
		}

		@Override
		public void handleMessage(Message msg) {
			// handlerInterface must be non-null, because every delivered message is passed to it.
			handlerInterface.obtainMsg(msg);
		}
	}
}
