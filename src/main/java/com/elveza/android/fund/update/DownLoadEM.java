/*
 * Downloads an update package or an HTML zip in parallel byte ranges and reports progress through
 * Android Handlers. startUpdate and startUpdateHtmlZip post to checkUpdateHandler, which calls
 * download or downloadZipfile; each of these starts a DownloadTask thread. That thread splits the
 * file across FileDownloadThread parts and, once a second, posts the summed progress to handler.
 * handler turns that progress into a notification, an install intent, an extraction thread or
 * progress messages for the caller's Handler, depending on the type code 1, 2 or 3 carried in
 * arg1. The fields fileSize, downloadedSize, filePath and isDownloading are shared between the
 * worker thread and the handlers, and every failure ends in downloadErrorAlertHandler, which stops
 * all parts.
 */
package com.elveza.android.fund.update;

import com.elveza.android.fund.util.ServerIPManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.ZipUtil;
import com.elveza.android.network.http.Connector;
import com.elveza.android.util.log.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadEM {
	/**
	 * Created on first use by getInstance and cleared by DestoryDialog, after which the next
	 * getInstance call builds a fresh object with all fields reset.
	 */
	private static DownLoadEM instance = null;
	public static final int DOWNLOADPROGRESS = 0;
	public static final int ISDOWNLOADING = 999;
	public static String DOWNLOADDIR = "/eastmoney_guba/";
	private static final String URL = "http://cdn.example/sj/android/";
	private static final String URL_ZIP = "203.0.113.10/app/update/20140225.zip";
	private static final String apkName = "swca.apk";
	private RemoteViews view = null;
	private int newVerion;
	private Notification notification = new Notification();
	private NotificationManager manager = null;
	private PendingIntent pIntent = null;
	/**
	 * Written by DownloadTask's poll loop as the sum of every part's count and read by handler to
	 * compute the percentage.
	 */
	private int downloadedSize = 0;// 目前下載的大小
	/**
	 * Set from the response content length by DownloadTask.run and from getDownloadLength through
	 * checkUpdate. download compares it with free space, so it reflects whichever lookup ran last,
	 * and is 0 before any lookup.
	 */
	private int fileSize = 0;// 檔案下載的大小
	/**
	 * Set by download or downloadZipfile before the task starts; type 1 completion opens the file
	 * at this path.
	 */
	private String filePath;
	private static String versionDate = "";
	/**
	 * Set true by the DownloadTask constructor and cleared only by closeDownLoad. It refuses new
	 * starts and ends the poll loop.
	 */
	private boolean isDownloading;// 是否在下載
	/**
	 * Caller's Handler for the zip flow. It receives progress as what 0 with the percent in arg1,
	 * and is passed on to the extraction thread.
	 */
	private static Handler mHandler;
	/**
	 * Number of parallel range parts each DownloadTask creates.
	 */
	private final int downloadTN = 3;// 执行下载件的线程数

	private DownLoadEM() {
	}

	public static DownLoadEM getInstance() {
		if (null == instance) {
			instance = new DownLoadEM();

		}
		return instance;
	}

	public static void DestoryDialog() {
		instance = null;

	}

	/**
	 * Prepares the notification manager, the progress layout and a PendingIntent wrapping an empty
	 * Intent for the notification's content intent. It then posts message 0, so the APK download
	 * starts on checkUpdateHandler's thread. Does nothing while a download is running.
	 */
	public void startUpdate() {
		if (!isDownloading) {
			Application app = FundApp.getFundAppInstance();
			manager = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			view = new RemoteViews(app.getPackageName(),
					R.layout.update_notification_downloading);
			Intent intent = new Intent();
			pIntent = PendingIntent.getActivity(app, 0, intent, 0);

			startCheckUpadteProgress();
		}
	}

	/**
	 * Stores the caller's Handler in the static mHandler before posting message 1, because the
	 * type-3 progress and extraction code reads it later.
	 */
	public void startUpdateHtmlZip(Handler handler) {
		if (!isDownloading) {
			mHandler = handler;
			checkUpdateHandler.sendEmptyMessage(1);
		}
	}


	/**
	 * Posts a message whose arg1 is 0, so the error handler stops all parts and clears
	 * notifications without showing a toast.
	 */
	public void killUpdate() {
		if (isDownloading) {
			downloadErrorAlertHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 检查升级的Handler
	 */
	Handler checkUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 marks the notification ongoing and downloads the APK with type 1; what 1
			// downloads the zip into dist.zip with type 3. The Handler is built without a Looper
			// argument, so it runs on the thread that constructed this object.
			if(msg.what==0){
				notification.icon = R.drawable.appicon;
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				download(URL + apkName, apkName, 1);
			}else if(msg.what == 1){
				downloadZipfile("http://" + URL_ZIP,"dist.zip", 3);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 告知用戶沒有SD卡的Handler
	 */
	Handler noSDCardAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createNoSDCardDialog().show();
			super.handleMessage(msg);
		}
	};

	/**
	 * 告知用戶空间不足的Handler
	 */
	Handler noEnoughSpaceAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createNoEnoughSpaceDialog().show();
			super.handleMessage(msg);
		}
	};

	/**
	 * 进度条的Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDownloading) {
				// Floating-point percentage, then truncated: 512,000 of 2,048,000 bytes gives 25.0
				// and then 25.
				int result = (Double
						.valueOf(downloadedSize * 1.0 / fileSize * 100))
						.intValue();
				if (view != null) {
					view.setProgressBar(R.id.pb, 100, result, false);
				}
				// DownloadTask's poll loop sets obj to its finished flag on every message it posts
				// here.
				boolean isFinished = ((Boolean) msg.obj).booleanValue();
				int dType = msg.arg1;// 1为更新,2为下载，3为下载zip包
				if (dType == 1) {
					if (isFinished) {// 下载完成
						// When all parts finish, asks the system to view the saved file as an
						// Android package, which opens the installer, and then removes the
						// progress notification.
						Intent intent = new Intent(Intent.ACTION_VIEW)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(new File(filePath)),
								"application/vnd.android.package-archive");
						FundApp.getFundAppInstance().startActivity(intent);
						manager.cancelAll();
					} else {
						// Reuses notification id 0 on every poll, so the same entry is updated in
						// place.
						view.setTextViewText(R.id.tv, "当前进度:" + result + "%");
						notification.contentView = view;
						notification.contentIntent = pIntent;
						// 把Notification传递给NotificationManager
						manager.notify(0, notification);
					}
				} else if (dType == 2) {
					if (isFinished) {// 下载完成
						// Type 2 hands fixed paths and newVerion as a string to ZipUtil's
						// ReleaseThread. Exceptions while creating or starting that thread are
						// only printed.
						try {
							// 解压缩
							ZipUtil zu = new ZipUtil();
							(zu.new ReleaseThread(
									"/data/data/com.elveza.android.berlin/Security.zip",
									"/data/data/com.elveza.android.berlin/",
									newVerion + "")).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.cancelAll();
					} else {
						view.setTextViewText(R.id.tv, "当前进度:" + result + "%");
						notification.contentView = view;
						notification.contentIntent = pIntent;
						// 把Notification传递给NotificationManager
						manager.notify(0, notification);
					}
				} else if (dType == 3) {// 下载zip包html
					if (isFinished) {// 下载完成
						// Type 3 passes the storage path plus dist.zip, the same path
						// downloadZipfile wrote to, and mHandler to ZipUtil's
						// ReleaseCallBackThread. No notification is used for this type.
						try {
							// 解压缩
							ZipUtil zu = new ZipUtil();
							(zu.new ReleaseCallBackThread(Functions.getFileStoragePath(FundApp.getFundAppInstance())+"dist.zip",
									Functions.getFileStoragePath(FundApp.getFundAppInstance())+"dist/",mHandler)).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Logger.d("当前进度:" + result + "%");
						if(null != mHandler){
							// Forwards the percentage to the caller as what 0 with arg1 set to the
							// percent.
							Message msg2 = mHandler.obtainMessage();
							msg2.what = 0;
							msg2.arg1  = result;
							mHandler.sendMessage(msg2);
						}
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 下载错误的弹出框处理
	 */
	protected Handler downloadErrorAlertHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 carries the download type: 1 and 3 show a toast, while 0 from killUpdate or
			// from a failing FileDownloadThread closes silently.
			int type = msg.arg1;
			closeDownLoad();// 關閉下載
			// manager is null when only the zip flow has run, since only startUpdate sets it.
			if(null != manager) manager.cancelAll();
			if(type == 1){
				Toast.makeText(FundApp.getFundAppInstance(), "下载失败！", Toast.LENGTH_SHORT).show();
			}else if(type == 3){
				Toast.makeText(FundApp.getFundAppInstance(), "更新失败！", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 檢查是否需要下載的程式
	 */
	class CheckUpdateThread implements Runnable {
		private Handler handler;

		public CheckUpdateThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Runs the length lookup on this thread and posts the outcome as a Boolean in msg.obj to
		 * the given handler. The value is true when a positive length came back.
		 */
		public void run() {
			boolean iCanNeedUpdate = checkUpdate();

			Message msg = new Message();
			msg.obj = new Boolean(iCanNeedUpdate);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 取得下載檔案的長度
	 */
	private int getDownloadLength(String s) {
		try {
			// Stores the raw content length in fileSize but returns it plus 3000, so 1,000,000
			// becomes 1,003,000. Non-200 responses and any exception give -1.
			URL url = new URL(ServerIPManager.toBaseAddress(s));
			HttpURLConnection conn = Connector.openConnection(url);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(5 * 1000);
			if (conn.getResponseCode() == 200) {
				fileSize = conn.getContentLength();
				int iDown = fileSize + 3000;
				return iDown;
			} else {
				return -1;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	private void startCheckUpadteProgress() {
		checkUpdateHandler.sendEmptyMessage(0);
	}

	/**
	 * is need download?
	 * 
	 * @return need download or not
	 */
	private boolean checkUpdate() {
		// Overwrites fileSize with the padded length or -1, and a later download compares free
		// space against that value.
		fileSize = getDownloadLength(URL + apkName);
		if (fileSize > 0)
			return true;
		else
			return false;
	}

	/**
	 * 判斷是否有SD卡
	 */
	private boolean checkSDCard() {
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount is treated as no card.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else
			return true;
	}

	/**
	 * 取得的SDCard容量
	 */
	private long getSDCardCapacity() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();

		StatFs statFs = new StatFs(new File(sdcard).getPath());
		long blockSize = statFs.getBlockSize();
		// Four blocks are held back from the count. With 4,096-byte blocks and 1,000 free blocks,
		// the result is 996 × 4,096 = 4,079,616 bytes.
		long blocks = statFs.getAvailableBlocks() - 4;
		long freeSpace = blocks * blockSize;
		return freeSpace;
	}

	/**
	 * 沒有SD卡時所要用到的dialog
	 */
	private AlertDialog createNoSDCardDialog() {
		// Built on FundApp.lastActivity because a dialog needs an Activity window; the only button
		// just dismisses it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				FundApp.lastActivity);
		// 設置標題
		alertDialogBuilder.setTitle("没有可用的SD卡");
		// 設置訊息
		alertDialogBuilder.setMessage("需要SD卡来存储更新安装包");
		// 設置確定按鍵
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		return alertDialog;
	}

	/**
	 * 取得更新的資訊
	 */
	public static String getVersionDate() {
		return versionDate;
	}

	/**
	 * SD卡空间不足時所要用到的dialog
	 */
	private AlertDialog createNoEnoughSpaceDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				FundApp.lastActivity);
		// 設置標題
		alertDialogBuilder.setTitle("SD卡可用空间不足");
		// 設置訊息
		alertDialogBuilder.setMessage("SD卡可用空间无法容纳更新安装包，请释放SD卡空间");
		// 設置確定按鍵
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		return alertDialog;
	}

	/**
	 * 下載apk的檔案 出來
	 * 
	 * @param url
	 *            apk的網址
	 * @param fileName
	 *            檔案的名稱
	 */
	private void download(String url, String fileName, int type) {
		// Both failures go through their own handlers, so the dialogs show on those handlers'
		// thread, and no task is started.
		if (checkSDCard()) {
			if (fileSize > getSDCardCapacity()) {
				noEnoughSpaceAlertHandler.sendEmptyMessage(0);
			} else {
				String dowloadDir = Environment.getExternalStorageDirectory()
						+ DOWNLOADDIR;
				File file = new File(dowloadDir);
				// 判断文件目录是否存在
				if (!file.exists()) {
					// Creates any missing parent directories as well.
					file.mkdirs();
				}
				filePath = dowloadDir + fileName;
				new DownloadTask(url, downloadTN, filePath, type).start();
			}
		} else {
			noSDCardAlertHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Unlike download, this writes to Functions.getFileStoragePath with no storage-state or
	 * free-space check. The file name must match the dist.zip path that the type-3 branch of
	 * handler extracts.
	 */
	private void downloadZipfile(String url, String fileName, int type) {
		String dowloadDir = Functions.getFileStoragePath(FundApp.getFundAppInstance());
		Functions.createSDCardDir();
		filePath = dowloadDir + fileName;
		new DownloadTask(url, downloadTN, filePath, type).start();
		
	}

	/**
	 * 使用thread去做下載的程式 出來
	 */
	public class DownloadTask extends Thread {
		/**
		 * Thread that fetches the total length, starts one FileDownloadThread per range and polls
		 * them once a second.
		 */
		String urlStr;
		String threadNo;
		String fileName;
		private int threadNum = 5;// 下载该文件的线程个数
		private int blockSize;// 每条线程下载的数据长度
		private int downloadSizeMore;// 实际文件大小与所有线程下载量的差值
		private int type = 0;// 1为下载apk更新,2为下载并解压Security.zip,3为下载并解压htmlZip包

		/**
		 * Init a DownloadTask class.
		 * 
		 * @param urlStr
		 * @param threadNum
		 *            thread's number
		 * @param fileName
		 *            down save path
		 */
		public DownloadTask(String urlStr, int threadNum, String fileName,
				int type) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
			this.type = type;
			// Set in the constructor, on the caller's thread, so a second start call is refused
			// even before this thread runs.
			isDownloading = true;
		}

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			// Resets the static part flag that an earlier closeDownLoad or part failure left
			// false; without this, new parts would stop immediately.
			FileDownloadThread.open();
			try {
				URL url = new URL(ServerIPManager.toBaseAddress(urlStr));
				HttpURLConnection conn = Connector.openConnection(url);
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				if (conn.getResponseCode() == 200) {
					fileSize = conn.getContentLength();// 根据响应获取文件大小
					// Example: fileSize 10 and 3 threads give blockSize 3 and a remainder of 1, so
					// the ranges are 0-2, 3-5 and 6-9, with the last part taking the extra byte.
					blockSize = fileSize / threadNum;// 计算每条线程下载的数据长度
					downloadSizeMore = (fileSize % threadNum);
					File file = new File(fileName);

					if (file.exists()) {
						// Removes an older file so bytes beyond the new length are not kept; the
						// parts then write into a fresh file at their own offsets.
						file.delete();
					}
					// Registers this instance so that a failing part posts to this object's
					// downloadErrorAlertHandler.
					FileDownloadThread.setUpdateDialog(DownLoadEM.this);
					for (int i = 0; i < threadNum; i++) {// 开启线程进行下载
						int downLength = i * blockSize;
						int threadEnd = (i + 1) * blockSize - 1;
						// 最后一条线程多下载余下的部分
						FileDownloadThread fdt = new FileDownloadThread(url,
								file,
								downLength, threadEnd
										+ ((i == threadNum - 1) ? downloadSizeMore
												: 0));
						fdt.setName("Thread" + i);
						fdt.start();
						fds[i] = fdt;
					}
					boolean finished = false;
					// The final message posted with finished true triggers the install, the
					// extraction or the callback thread.
					while (!finished && isDownloading) {// 如果未下载完则循环
						downloadedSize = 0;
						finished = true;
						for (int i = 0; i < fds.length; i++) {
							downloadedSize += fds[i].getDownloadSize();
							if (!fds[i].isFinished()) {
								finished = false;
							}
						}
						// 通知目前的下載量
						Message msg = new Message();
						msg.obj = finished;
						msg.arg1 = type;
						handler.sendMessage(msg);
						Thread.sleep(1000);
					}
				} else {
					// The type is passed so the error handler can choose the toast.
					Message msg = new Message();
					msg.arg1 = type;
					downloadErrorAlertHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();

				Message msg = new Message();
				msg.arg1 = type;
				downloadErrorAlertHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 取消下載時的程式 出來
	 */
	public void closeDownLoad() {
		// Clears the poll-loop flag and the static flag every part checks between reads. Parts
		// stop after their current read without marking themselves finished.
		isDownloading = false;
		FileDownloadThread.close();// 停止下載
	}

	/** 是否正在下载 **/
	public boolean isDownloading() {
		return isDownloading;
	}

}
