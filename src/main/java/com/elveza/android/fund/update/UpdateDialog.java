/*
 * Checks a remote server for a newer app build, asks the user whether to update, and downloads the
 * package over several parallel ranges while showing progress in a notification. startUpdate
 * refreshes the per-app file names and starts CheckUpdateThread. That thread fetches the
 * comma-separated version record, resolves the download address into URL_UpdateAPK, and posts the
 * result to checkUpdateHandler, which builds the confirm dialog. Accepting the dialog calls
 * download, which starts a DownloadTask; the task polls its FileDownloadThread workers every
 * second and sends progress to handler, which checks signatures before launching the installer.
 * isDownloading, fileSize, downloadedSize and filePath are the state shared across these steps,
 * and a single instance is shared through getInstance.
 */
package com.elveza.android.fund.update;

import com.elveza.android.fund.util.ServerIPManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.MoreListActivity;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.util.AppType;
import com.elveza.android.fund.util.AppTypeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.ZipUtil;
import com.elveza.android.network.http.Connector;
import com.elveza.android.network.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 更新的控制类
 * 
 */
public class UpdateDialog {

	/**
	 * Set only in CheckUpdateThread.run, and always before checkUpdate probes it there. Both
	 * dialog buttons pass it to download, so it must be filled before the confirm dialog appears.
	 * Being static, it survives DestoryDialog.
	 */
	private static String URL_UpdateAPK;

	/**
	 * Created lazily without locking, so two threads calling getInstance at once could each build
	 * an instance.
	 */
	private static UpdateDialog instance = null;

	private static final String URL = "http://update-server.example/";

	/**
	 * Filled by getAPKVersionName from AppTypeManager.appType. It is the fallback download path
	 * when the server record has no update address.
	 */
	private static String apkName = "";

	private static String versionInfoName = "";

	/**
	 * Preference key for the day the user declined the automatic prompt, stored in the
	 * "year-month-date" form written by saveTipShowTime.
	 */
	private static String CHECK_TIME = "check_time";

	/**
	 * Copied from the last parsed record in checkUpdate, and stays as it was when the check fails.
	 */
	private static String versionDate = "";

	/**
	 * With the 1.5 s pause after every attempt, a check that fails every time takes about 7.5 s
	 * before it reports.
	 */
	private static final int CHECK_UPDATE_TRY_TIMES = 5;// 检查更新请求被尝试的次数

	private ProgressDialog checkUpdateProgressDialog;
	private VersionInfo mVersionInfo;
	private BaseActivity act;

	/**
	 * Set true in the DownloadTask constructor and cleared only by closeDownLoad. While it is
	 * true, both startUpdate overloads return at once and handler still processes progress.
	 */
	private boolean isDownloading;

	private RemoteViews view = null;
	private Notification notification = new Notification();
	private NotificationManager manager = null;
	private PendingIntent pIntent = null;

	/**
	 * Recomputed on each poll as the sum of the workers' byte counts.
	 */
	private int downloadedSize = 0;
	/**
	 * checkUpdate sets this to content length plus 3000 for the space check. DownloadTask later
	 * overwrites it with the exact length, which the percentage uses.
	 */
	private int fileSize = 0;
	/**
	 * Number of parallel range workers per download.
	 */
	private final int downloadTN = 3;
	/**
	 * Security version id from the third field of the last parsed record. It is passed as text to
	 * ZipUtil when a type 2 archive finishes.
	 */
	private int newVerion;
	/**
	 * True for a manual check. It picks the dialog title and decides whether the "already latest"
	 * dialog is shown.
	 */
	private boolean isCheck;

	private String filePath;

	private UpdateDialog() {

	}

	static {
		// Computes the names once at class load. startUpdate recomputes them so each check uses
		// the current appType and a new query value.
		getAPKVersionName();
	}

	private static void getAPKVersionName() {
		// The current milliseconds are appended as the v parameter, so every version request has a
		// distinct URL.
		long random = System.currentTimeMillis();

		if (AppTypeManager.appType == AppType.HQB) {
			apkName = "hqb/android_upload.apk";
			versionInfoName = "hqb/hqb_android_ver?v=" + random;

		} else if (AppTypeManager.appType == AppType.DQB) {
			apkName = "dqb/android_upload.apk";
			versionInfoName = "dqb/dqb_android_ver?v=" + random;

		} else {
			apkName = "ttjj/android_upload.apk";
			versionInfoName = "ttjj/jj_version_info?v=" + random;

		}

	}

	public static UpdateDialog getInstance() {
		if (instance == null) {
			instance = new UpdateDialog();
		}
		return instance;

	}

	/**
	 * Only drops the shared reference. A running DownloadTask and its handlers still hold the old
	 * instance through their outer-class link.
	 */
	public static void DestoryDialog() {
		instance = null;
	}

	/**
	 * 
	 * @param isCheck
	 *            是否手动点击检查更新
	 */
	public void startUpdate(boolean isCheck) {

		// A download in progress blocks any new check, so a second tap cannot start a parallel
		// download.
		if (isDownloading) {
			return;
		}

		getAPKVersionName();
		this.isCheck = isCheck;
		Application fundApplication = FundApp.getFundAppInstance();

		// The notification objects are prepared here because download, handler and
		// downloadErrorAlertHandler all use manager and view. startUpdate must therefore run
		// before any download starts or fails.
		manager = (NotificationManager) fundApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		view = new RemoteViews(fundApplication.getPackageName(), R.layout.update_notification_downloading);
		pIntent = PendingIntent.getActivity(fundApplication, 0, new Intent(), 0);

		// Network work runs off the calling thread, and its result returns through
		// checkUpdateHandler.
		startCheckUpadteProgress();
	}

	/**
	 * 当天未拒绝过更新提示时才进行检查更新操作。
	 * 
	 * @param act
	 * @param isCheck
	 */
	public void startUpdate(BaseActivity act, boolean isCheck) {
		if (isDownloading)
			return;
		// Stored for checkTipShowTime, which reads act.getPreference(). On a day the user already
		// declined, nothing is checked.
		this.act = act;
		if (checkTipShowTime()) {
			startUpdate(isCheck);
		}
	}

	/**
	 * 读取提示是否弹出的标志
	 * 
	 * @return
	 */
	private boolean checkTipShowTime() {
		SharedPreferences sp = act.getPreference();
		String time = sp.getString(CHECK_TIME, null);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Returns true, meaning check, when nothing is stored or the year, Calendar.MONTH or date
		// part differs from today. Both sides use the zero-based month, so a value written today
		// always matches today.
		if (time == null || !(time.split("-")[0].trim().equals("" + calendar.get(Calendar.YEAR) + ""))
				|| !(time.split("-")[1].trim().equals("" + calendar.get(Calendar.MONTH) + ""))
				|| !(time.split("-")[2].trim().equals("" + calendar.get(Calendar.DATE) + ""))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存提示是否弹出的标志
	 */
	private void saveTipShowTime() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// No zero padding and a zero-based month: for Calendar.MONTH 2 and date 9 the text ends in
		// "-2-9".
		String today = "" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
				+ calendar.get(Calendar.DATE);
		sp.edit().putString(CHECK_TIME, today).commit();
	}

	public void killUpdate() {
		if (isDownloading) {
			// An empty message has arg1 0, so the error handler stops the workers, clears
			// notifications and shows the failure toast.
			downloadErrorAlertHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 弹出更新的确认对话框
	 * 
	 * @return
	 */
	public AlertDialog createAskUpdateDialog() {
		// Uses the most recently recorded activity. When that activity is finishing, the method
		// returns null and the caller shows nothing. Otherwise it first marks that an update
		// exists and stores the new version code.
		final Activity activity = FundApp.lastActivity;
		AlertDialog dialog = null;
		if (activity.isFinishing()) {
		} else {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			FundApp.getFundAppInstance().setExistUpdate(true);
			saveVersionCode(activity, mVersionInfo.versionCode);
			String gxText = "检测更新";
			String nowText = "V" + mVersionInfo.versionName;
			// Outside the list's update button, the dialog shows the server details, and declining
			// saves today so automatic checks pause until the next day. From the button, it shows
			// only the version name, hides the list's progress bar, and declining just resets
			// clickedUpdate.
			if (!MoreListActivity.clickedUpdate) {
				if (isCheck) {
					gxText = "检查更新";
				} else {
					gxText = "自动更新";
				}
				alertDialogBuilder.setTitle(gxText);
				alertDialogBuilder.setMessage(mVersionInfo.details);
				alertDialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						notification.icon = R.drawable.icon;// 通知范例的左侧图标
						notification.flags = Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
						// The saved file name is the same for every appType.
						download(URL_UpdateAPK, "ttjj_gphone.apk");
					}
				});
				alertDialogBuilder.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						saveTipShowTime();
					}
				});

			} else {
				alertDialogBuilder.setTitle("检测更新");
				alertDialogBuilder.setMessage("发现新版本:" + nowText + " \n是否更新？");
				alertDialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						notification.icon = R.drawable.icon;// 通知范例的左侧图标
						notification.flags = Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
						download(URL_UpdateAPK, "ttjj_gphone.apk");
					}
				});
				if (MoreListActivity.mProgressBar != null) {
					MoreListActivity.mProgressBar.setVisibility(View.GONE);
				}
				alertDialogBuilder.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MoreListActivity.clickedUpdate = false;
					}
				});
			}
			dialog = alertDialogBuilder.create();
		}
		return dialog;
	}

	/**
	 * 缓存最新的版本号，文件名为"user_guide"
	 * 
	 * @param activity
	 *            上下文对象
	 * @param num
	 *            要缓存的版本号
	 */
	private void saveVersionCode(Activity activity, int num) {
		SharedPreferences sp = activity.getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("VersionCode", num);
		editor.commit();
	}

	/**
	 * 弹出没有SD卡的对话框
	 * 
	 * @return
	 */
	private AlertDialog createNoSDCardDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FundApp.lastActivity);
		alertDialogBuilder.setTitle("没有可用的SD卡");
		alertDialogBuilder.setMessage("需要SD卡来存储更新安装包");
		alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return alertDialogBuilder.create();
	}

	/**
	 * 从服务器上取得最新的版本信息
	 * 
	 * @return 返回版本信息封装类对象，失败时返回null
	 */
	private VersionInfo getLatestVersionInfo() {
		VersionInfo versionInfo = null;

		// Address built from the base URL and the per-app versionInfoName, then mapped by
		// ServerIPManager.toBaseAddress. Connect and read timeouts are both 10 seconds.
		String url = URL + versionInfoName;
		HttpGet get = new HttpGet(ServerIPManager.toBaseAddress(url));
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		try {
			HttpClient client = new DefaultHttpClient(httpParameters);
			// Routes through the proxy from Connector when one is configured.
			HttpHost proxy = Connector.getProxy();
			if (proxy != null) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			HttpResponse response = client.execute(get);
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			// Lines are joined without separators, so a body split across lines still forms one
			// record.
			String line = br.readLine();
			while (line != null) {
				builder.append(line);
				line = br.readLine();
			}
			Logger.d(builder.toString());
			// Expected record: versionCode,versionDate,securityVersionId,versionName,details, then
			// an optional updateUrl. For example, "120,d,3,5.2,Fixes" gives code 120, name "5.2"
			// and no updateUrl. Fewer than five fields or a non-numeric number throws, and the
			// method returns null.
			String info[] = builder.toString().split(",");
			versionInfo = new VersionInfo();
			versionInfo.versionCode = Integer.parseInt(info[0]);
			versionInfo.versionDate = info[1];
			// Side effect: the security id is also kept in newVerion for a later unpack.
			versionInfo.securityVersionId = newVerion = Integer.parseInt(info[2]);
			versionInfo.versionName = info[3];
			versionInfo.details = info[4];
			if (info.length > 5) {
				versionInfo.updateUrl = info[5];
			}
		} catch (Exception e) {
			e.printStackTrace();
			versionInfo = null;
		}

		return versionInfo;
	}

	public static String getVersionDate() {
		return versionDate;
	}

	/**
	 * 取得新版本APK的文件大小（另加3000）。
	 * 
	 * @param urlStr
	 * @return 失败时返回-1
	 */
	private int getDownloadLength(String urlStr) {

		URL url;
		int fileLength;
		try {
			// Returns the content length plus 3000 only for status 200. Any other status or
			// exception gives -1. An unknown length, reported as -1, gives 2999, which is still
			// positive.
			url = new URL(ServerIPManager.toBaseAddress(urlStr));
			HttpURLConnection conn = Connector.openConnection(url);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				fileSize = conn.getContentLength();
				fileLength = fileSize + 3000;
				return fileLength;
			}
		} catch (Exception e) {

		}

		return -1;

	}

	/**
	 * 开线程检查更新
	 */
	private void startCheckUpadteProgress() {
		// A new thread per check. It reports back only through checkUpdateHandler.
		Thread checkUpdateThread = new Thread(new CheckUpdateThread(checkUpdateHandler));
		checkUpdateThread.start();
	}

	/**
	 * 关闭等待进度条
	 */
	private void closeCheckUpadteProgress() {
		if (checkUpdateProgressDialog != null && checkUpdateProgressDialog.isShowing()) {
			checkUpdateProgressDialog.cancel();
		}
	}

	/**
	 * 判断是否需要升级，最后版本的versionCode大于当前版本的versionCode，则认定为需要升级
	 * 
	 * @return
	 */
	public boolean softIsNeedUpdate() {
		boolean status = false;
		// Runs the network request on the calling thread. checkUpdate then probes whatever
		// URL_UpdateAPK an earlier background check left.
		mVersionInfo = getLatestVersionInfo();
		status = checkUpdate(mVersionInfo);
		return status;
	}

	/**
	 * 判断是否有新的security版本，目前总是返回-1
	 * 
	 * @param v
	 */
	private int checkSecurityUpdate(VersionInfo v) {
		return -1;
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @param v
	 * @return
	 */
	private boolean checkUpdate(VersionInfo v) {
		boolean isExactUpdate = false;
		int curVersion = 0;
		try {
			// If the lookup fails, the current version stays 0, so any positive server code counts
			// as newer.
			curVersion = FundApp.getFundAppInstance().getPackageManager()
					.getPackageInfo(FundApp.getFundAppInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int latestVersion = 0;
		if (v == null) {
		} else {
			latestVersion = v.versionCode;
			versionDate = v.versionDate;
		}
		// An update counts only when the server code is higher and the package answers with a
		// positive length. A null record leaves latestVersion at 0 and yields false.
		if (latestVersion > curVersion) {
			if ((fileSize = getDownloadLength(URL_UpdateAPK)) > 0) {
				isExactUpdate = true;
			}
		}
		return isExactUpdate;
	}

	/**
	 * 检查是否有SD卡，如果有SD卡，则相应的更新安装包下载到SD卡
	 * 
	 * @return
	 */
	private boolean checkSDCard() {
		boolean isAble = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			isAble = true;
		}
		return isAble;
	}

	/**
	 * 取得SD卡的可用容量
	 * 
	 * @return
	 */
	private long getSDCardCapacity() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdcard);
		StatFs statFs = new StatFs(file.getPath());
		long blocSize = statFs.getBlockSize();
		// Four blocks are held back: 4096-byte blocks with 1000 available gives 4096 × 996 =
		// 4,079,616 bytes.
		long availableBlocks = statFs.getAvailableBlocks() - 4;
		return blocSize * availableBlocks;
	}

	/**
	 * 弹出SD卡空间不足的对话框
	 * 
	 * @return
	 */
	private AlertDialog createNoEnoughSpaceDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FundApp.lastActivity);
		alertDialogBuilder.setTitle("SD卡可用空间不足");
		alertDialogBuilder.setMessage("SD卡可用空间无法容纳更新安装包，请释放SD卡空间");
		alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return alertDialogBuilder.create();
	}

	/**
	 * 描 述：下载程序
	 * 
	 * @param urlStr
	 *            下载路径
	 * @param fileName
	 *            保存文件名
	 */
	private void download(String urlStr, String fileName) {
		if (checkSDCard()) {
			long cap = getSDCardCapacity();
			// fileSize holds the length plus 3000 here. A 5,000,000-byte package needs 5,003,000
			// free bytes.
			if (fileSize > cap) {
				noEnoughSpaceAlertHandler.sendEmptyMessage(0);
			} else {
				// The folder is created if absent. filePath is kept so handler can verify and
				// install the finished file.
				String dowloadDir = Environment.getExternalStorageDirectory() + "/eastmoney/";
				File file = new File(dowloadDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				filePath = dowloadDir + fileName;
				// Type 1 marks an app package, which handler installs and
				// downloadErrorAlertHandler reports with a toast.
				new DownloadTask(urlStr, new Integer(downloadTN), filePath, 1).start();
			}
		} else {
			noSDCardAlertHandler.sendEmptyMessage(0);
		}
	}

	private void downloadSecurity(String urlStr, String fileName) {
		String dowloadDir = "/data/data/com.elveza.android.berlin/";
		File file = new File(dowloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		filePath = dowloadDir + fileName;
		new DownloadTask(urlStr, new Integer(downloadTN), filePath, 2).start();

	}

	public void closeDownLoad() {
		isDownloading = false;
		FileDownloadThread.close();
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	class CheckUpdateThread implements Runnable {
		private Handler handler;

		public CheckUpdateThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * The loop breaks at the start of the next pass once a record exists. A first-try success
		 * therefore still waits 1.5 s.
		 */
		public void run() {
			VersionInfo v = null;

			for (int i = 0; i < CHECK_UPDATE_TRY_TIMES; i++) {
				if (v == null) {
					v = getLatestVersionInfo();
				} else {
					break;
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mVersionInfo = v;

			// An updateUrl starting with "http" is used as is, and any other value is taken
			// relative to the base URL. No updateUrl falls back to the per-app apkName. This must
			// precede checkUpdate, which probes the address.
			if (v != null && v.updateUrl != null) {
				if (v.updateUrl.startsWith("http")) {
					URL_UpdateAPK = v.updateUrl;
				} else {
					URL_UpdateAPK = URL + v.updateUrl;
				}
			} else {
				URL_UpdateAPK = URL + apkName;
			}

			boolean status = checkUpdate(v);
			FundApp.getFundAppInstance().setExistUpdate(status);
			int isNeedUpdateSecurity = checkSecurityUpdate(v);
			try {
				// Automatic checks wait one extra second before reporting.
				if (!MoreListActivity.clickedUpdate) {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.arg1 = isNeedUpdateSecurity;
			msg.obj = new Boolean(status);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 多线程下载
	 */
	public class DownloadTask extends Thread {
		String urlStr;
		String fileName;
		private int threadNum = 5;
		private int type = 0;
		String threadNo;

		public DownloadTask(String urlStr, int threadNum, String fileName, int type) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
			this.type = type;
			isDownloading = true;
		}

		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			// Opens FileDownloadThread's shared state before any worker starts. closeDownLoad
			// closes it to stop them.
			FileDownloadThread.open();
			try {
				URL url = new URL(ServerIPManager.toBaseAddress(urlStr));
				HttpURLConnection conn = Connector.openConnection(url);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() == 200) {
					fileSize = conn.getContentLength();
					// Example: 10,000,003 bytes over 3 workers gives blockSize 3,333,334 and
					// remainder 1. The inclusive ranges are 0–3,333,333, 3,333,334–6,666,667 and
					// 6,666,668–10,000,002.
					blockSize = fileSize / threadNum; // 每个线程负责下载的大小
					downloadSizeMore = (fileSize % threadNum); // 整除后剩下的的字节
					File file = new File(fileName);// 目标文件
					// An old file is deleted so the workers write into a fresh one.
					if (file.exists()) {
						file.delete();
					}
					FileDownloadThread.setUpdateDialog(UpdateDialog.this);
					for (int i = 0; i < threadNum; i++) {
						int startPos = i * blockSize; // 开始位置
						int endPos = (i + 1) * blockSize - 1; // 结束位置

						if (i == threadNum - 1) // 最后一个线程
							endPos += downloadSizeMore; // 加上剩下的字节

						FileDownloadThread fdt = new FileDownloadThread(url, file, startPos, endPos);
						fdt.setName("Thread" + i);
						fdt.start();
						fds[i] = fdt;
					}

					boolean isfinished = false;
					// Every second, sums the worker counts and sends one message with the finished
					// flag and type. Polling stops once all workers finish, after the final true
					// message is sent, or when isDownloading is cleared.
					while (!isfinished && isDownloading) {
						downloadedSize = 0;
						isfinished = true;
						for (int i = 0; i < fds.length; i++) {
							downloadedSize += fds[i].getDownloadSize();
							if (!fds[i].isFinished()) {
								isfinished = false;
							}
						}

						Message msg = new Message();
						msg.obj = new Boolean(isfinished);
						msg.arg1 = type;
						handler.sendMessage(msg);
						sleep(1000);
					}
				} else {
					System.out.println("notok");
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

		/**
		 * Per-task range size and leftover bytes, set in run before the workers are created.
		 */
		private int blockSize;
		private int downloadSizeMore;
	}

	// 对检查更新结果进行判断
	Handler checkUpdateHandler = new Handler() {

		public void handleMessage(Message msg) {

			// A Handler built with no arguments binds to the Looper of the thread that creates the
			// instance, so getInstance must first run on a thread with a Looper.
			closeCheckUpadteProgress();
			int isSecurityNeedUpdate = msg.arg1;
			Boolean isNeedUpdate = (Boolean) msg.obj;
			if (isNeedUpdate) {
				// 弹出更新的确认对话框
				AlertDialog dialog = createAskUpdateDialog();
				if (dialog != null) {
					dialog.setCancelable(false);
					dialog.show();
				}
			} else {
				// "Already latest" is shown only for a manual check made from MoreListActivity.
				if (isCheck && FundApp.lastActivity != null && FundApp.lastActivity instanceof MoreListActivity) {
					Toaster.showDialog(FundApp.lastActivity, "版本检查", "当前已是最新版本", "知道了");
				}
			}
			if (FundApp.lastActivity != null && FundApp.lastActivity instanceof MoreListActivity) {
				((RequestBaseActivity) FundApp.lastActivity).closeProgress();
			}

			// Cleared whatever the result, so the list can start another check.
			MoreListActivity.isChecking = false;

			if (isSecurityNeedUpdate == 1) {
				downloadSecurity("http://cdn-server.example/sj/android/Security.zip", "Security.zip");
			}
			super.handleMessage(msg);
		}
	};

	// 没有检测到SD卡的情况下弹出
	Handler noSDCardAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog noSDCardDialog = createNoSDCardDialog();
			noSDCardDialog.show();
			super.handleMessage(msg);
		}
	};

	// 检测到SD卡空间不足的时候弹出。
	Handler noEnoughSpaceAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog noEnoughSpaceDialog = createNoEnoughSpaceDialog();
			noEnoughSpaceDialog.show();
			super.handleMessage(msg);
		}
	};

	// 更新下载的进度条所用的handler
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (isDownloading) {
				// Example: 2,500,000 of 10,000,000 bytes gives 25.
				int per = Double.valueOf((downloadedSize * 1.0 / fileSize) * 100).intValue();
				view.setProgressBar(R.id.pb, 100, per, false);
				boolean isfinished = (Boolean) msg.obj;
				int type = msg.arg1;
				if (type == 1) {
					if (isfinished) { // 下载完成
						// Installs only when the file's signatures equal the installed app's.
						// Otherwise it deletes the file and reports a failure.
						if (!isSignedLikeInstalledApp(filePath)) {
							new File(filePath).delete();
							downloadErrorAlertHandler.sendEmptyMessage(0);
							super.handleMessage(msg);
							return;
						}
						// NEW_TASK is required because the installer is started from the
						// application context rather than an activity.
						Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(new File(filePath)),
								"application/vnd.android.package-archive");
						FundApp.getFundAppInstance().startActivity(intent);
						manager.cancelAll();
					} else {
						view.setTextViewText(R.id.tv, "当前进度:" + per + "%");
						notification.contentView = view;
						notification.contentIntent = pIntent;
						manager.notify(0, notification);
					}
				} else if (type == 2) {
					if (isfinished) {
						try {
							ZipUtil zu = new ZipUtil();
							zu.new ReleaseThread("/data/data/com.elveza.android.berlin/Security.zip",
									"/data/data/com.elveza.android.berlin/", newVerion + "").start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.cancelAll();
					} else {
						view.setTextViewText(R.id.tv, "当前进度:" + per + "%");
						notification.contentView = view;
						notification.contentIntent = pIntent;
						manager.notify(0, notification);
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Compares signature sets, so order and duplicates do not matter. Missing archive info, an
	 * empty list on either side, or any exception returns false.
	 */
	private static boolean isSignedLikeInstalledApp(String apkPath) {
		try {
			PackageManager pm = FundApp.getFundAppInstance().getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(FundApp.getFundAppInstance().getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Falls back to "v" when the installed package cannot be looked up.
	 */
	public static String getVersionName() {
		String res = "v";
		try {
			res = FundApp.getFundAppInstance().getPackageManager()
					.getPackageInfo(FundApp.getFundAppInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	protected Handler downloadErrorAlertHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Always stops the workers and clears notifications. The toast appears only for type
			// 0, sent by killUpdate, or type 1, an app package, so type 2 failures stay silent.
			int type = msg.arg1;

			closeDownLoad();
			manager.cancelAll();
			if (type == 0 || type == 1) {
				Toast.makeText(FundApp.getFundAppInstance(), "下载失败！", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * 版本信息封装类
	 * 
	 */
	private class VersionInfo {
		int versionCode;
		String versionName;
		String details;
		String versionDate;
		int securityVersionId;
		String updateUrl;
	}

}
