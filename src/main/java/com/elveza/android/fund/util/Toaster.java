/*
 * Shows toasts and alert dialogs from any thread by posting the text to a Handler bound to the
 * context's main looper, which builds and shows the UI there. Each call creates its own Handler
 * and sends one Message whose obj carries the text, while the title, button labels and listeners
 * are captured from the enclosing parameters. The dialog methods that build a dialog catch and log
 * any failure, apart from showDialogDQB.
 */
package com.elveza.android.fund.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elveza.android.util.log.Logger;

/**
 * 用于显示提示信息Toast和提示对话框
 */
public class Toaster {
	/**
	 * toast提示
	 * @param context 发起toast的Activity
	 * @param text 提示的内容
	 */
	public static void showToast(final Activity context,final String text) {
		// The main-looper Handler lets callers on worker threads use this; handleMessage runs
		// later, after this method has returned.
		Handler handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
			}
		};
		Message msg=new Message();
		msg.obj=text;
		handler.sendMessage(msg);
	}
	
	/**
	 * 弹出默认的“温馨提示”对话框,按钮文字为“确定”
	 */
	public static void showDialog(final Context context,final String text) {
		showDialog(context, "温馨提示", text);
	}
	
	/**
	 * 弹出自定义标题的对话框,按钮文字为“确定”
	 */
	public static void showDialog(final Context context,final String title,final String text) {
		showDialog(context, title, text,"确定");
	}
	
	/**
	 * 弹出自定义标题和按钮按钮文字的对话框,
	 */
	public static void showDialog(final Context context,final String title,final String text,final String poBtnText) {
		Handler handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				try {
					AlertDialog dialog=new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage((String)msg.obj)
					.setPositiveButton(poBtnText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button only cancels the dialog; no other action is taken.
							dialog.cancel();
						}
					}).create();
					dialog.show();
				} catch (Exception e) {
					// Failures occur on the main thread after the caller has returned, so they are
					// logged with the caller's class name and swallowed rather than thrown.
					Logger.e("Toaster",context.getClass().getSimpleName());
					e.printStackTrace();
				}
			};
		};
		Message msg=new Message();
		msg.obj=text;
		handler.sendMessage(msg);
	}
	
	/**
	 * Like the four-argument form, but the positive button runs the caller's listener instead of
	 * cancelling the dialog itself.
	 */
	public static void showDialog(final Context context,final String title,final String text,final String poBtnText,final DialogInterface.OnClickListener onCickListenerPo) {
		Handler handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				try {
					AlertDialog dialog=new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage((String)msg.obj)
					.setPositiveButton(poBtnText, onCickListenerPo).create();
					dialog.show();
				} catch (Exception e) {
					Logger.e("Toaster",context.getClass().getSimpleName());
					e.printStackTrace();
				}
			};
		};
		Message msg=new Message();
		msg.obj=text;
		handler.sendMessage(msg);
	}
	
	/**
	 * 弹出只有“关闭”按钮的提示对话框
	 * @param context 
	 * @param text 提示的内容
	 * */
	public static void showDialogDQB(final Activity context,final String text) {
		// Unlike the other dialog methods, nothing is caught here, so a failure to show propagates
		// on the main thread.
		Handler handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				AlertDialog dialog=new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage((String)msg.obj)
				.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
				dialog.show();
			};
		};
		Message msg=new Message();
		msg.obj=text;
		handler.sendMessage(msg);
	}
	
	/**弹出带“取消”和自定义按钮的对话框 */
	public static void showDialog(final Activity context,final String text,
			final DialogInterface.OnClickListener onCickListenerPo,final DialogInterface.OnClickListener onCickListenerNe,final String charge) {
		// The positive slot is labelled 取消 and the negative slot takes the caller's label in
		// charge, so onCickListenerPo runs on cancel and onCickListenerNe on the custom action.
		Handler handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				try {
					AlertDialog dialog=new AlertDialog.Builder(context)
					.setTitle("温馨提示")
					.setMessage((String)msg.obj)
					.setPositiveButton("取消",onCickListenerPo)
					.setNegativeButton(charge, onCickListenerNe).create();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("Toaster",context.getClass().getSimpleName());
				}
			};
		};
		Message msg=new Message();
		msg.obj=text;
		handler.sendMessage(msg);
	}
	
	public static void showDialog(final Activity context,final String text,
			final DialogInterface.OnClickListener onCickListenerPo,final String poText,
			final DialogInterface.OnClickListener onCickListenerNe,final String neText) {
		// Both button labels and listeners come from the caller; only the title is fixed.
		Handler handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				try {
					AlertDialog dialog=new AlertDialog.Builder(context)
					.setTitle("温馨提示")
					.setMessage((String)msg.obj)
					.setPositiveButton(poText,onCickListenerPo)
					.setNegativeButton(neText, onCickListenerNe).create();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("Toaster",context.getClass().getSimpleName());
				}
			};
		};
		Message msg=new Message();
		msg.obj=text;
		handler.sendMessage(msg);
	}
	
}
