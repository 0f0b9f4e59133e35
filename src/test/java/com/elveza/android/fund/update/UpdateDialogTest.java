/*
 * Runs the update paths against the local server through the More screen. An update offer is
 * accepted and the downloaded package is handed to the installer. A package whose signature does
 * not match the app's is deleted instead. A declined offer records the day. The HTML bundle is
 * downloaded and unpacked. Each path is polled with MoreTestSupport.waitFor for up to 10 seconds.
 */
package com.elveza.android.fund.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.elveza.android.fund.activity.MoreListActivity;
import com.elveza.android.fund.activity.MoreTestSupport;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.shell.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

	/**
	 * The package file the local server offers as the update. A download is correct only if it
	 * matches this file byte for byte.
	 */
	private static final String APK = "stubs/server/data/update/ttjj.apk";

	/**
	 * The path on external storage where the tests look for the downloaded package.
	 */
	private static File downloaded() {
		return new File(Environment.getExternalStorageDirectory() + "/eastmoney/ttjj_gphone.apk");
	}

	/** More, 检查更新, the question, 更新: returns what the phone noted after the download. */
	private static String updateFromMore(Phone phone) {
		// Clears the dialog singleton first, so each test starts its own check.
		UpdateDialog.DestoryDialog();
		phone.tap("检查更新", false);
		// The assertion message carries the phone's events and screen text, so a missing offer
		// shows what appeared instead.
		boolean asked = MoreTestSupport.waitFor(phone, 10000, () -> phone.screen().contains("发现新版本:V2.0"));
		assertTrue(phone.events() + phone.screen(), asked);
		phone.tap("更新", false);
		StringBuilder seen = new StringBuilder();
		// Every poll adds the new events to seen. Waiting ends on the installer's package-archive
		// intent or on the failure toast, whichever comes first.
		MoreTestSupport.waitFor(phone, 10000, () -> seen.append(phone.events()).indexOf("package-archive") >= 0
				|| "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		return seen.toString();
	}

	@Test
	public void anUpdateIsFoundDownloadedInPartsAndHandedToTheInstaller() throws Exception {
		Phone phone = MoreTestSupport.toMore();
		String seen = updateFromMore(phone);
		assertTrue(seen, seen.contains("act=android.intent.action.VIEW") && seen.contains("typ=application/vnd.android.package-archive"));
		// The download arrives in parts; the joined file must equal the served package exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get(APK)), Files.readAllBytes(downloaded().toPath()));
		// Handing the package to the installer leaves the More screen on top.
		assertEquals(MoreListActivity.class, phone.top().getClass());
	}

	@Test
	public void anUpdateSignedByAnotherKeyIsDeletedAndNotInstalled() throws Exception {
		Phone phone = MoreTestSupport.toMore();
		// Replaces the app's recorded signature with arbitrary bytes, so the downloaded package's
		// signature cannot match.
		shadowOf(phone.app().getPackageManager()).getInternalMutablePackageInfo(phone.app().getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		String seen = updateFromMore(phone);
		assertFalse(seen, seen.contains("package-archive"));
		assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
		// On a signature mismatch the file is deleted, and no install intent or leftover package
		// is allowed.
		assertFalse(downloaded().exists());
	}

	@Test
	public void sayingNoToAQuestionAskedBeforeTheHomeRemembersTheDay() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		phone.launch(MoreListActivity.class);
		UpdateDialog.DestoryDialog();
		// The flag is cleared before startUpdate(true), which the test then expects to bring up
		// the question offering "不，谢谢".
		MoreListActivity.clickedUpdate = false;
		UpdateDialog.getInstance().startUpdate(true);
		assertTrue(MoreTestSupport.waitFor(phone, 10000, () -> phone.screen().contains("检查更新\"") && phone.screen().contains("不，谢谢")));
		phone.tap("不，谢谢", false);
		// Declining stores check_time as three number groups joined by hyphens.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(phone.app()).getString("check_time", "").matches("\\d+-\\d+-\\d+"));
	}

	@Test
	public void theHtmlBundleIsDownloadedAndUnpacked() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		phone.launch(MoreListActivity.class);
		List<Integer> seen = new ArrayList<>();
		// Records the what of every message the bundle download sends back. ZIPOVER is the one
		// that means the unpacking has finished.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		DownLoadEM.DestoryDialog();
		DownLoadEM.getInstance().startUpdateHtmlZip(handler);
		assertTrue(MoreTestSupport.waitFor(phone, 10000, () -> seen.contains(ZipUtil.ZIPOVER)));
		// The unpacked files under the app's storage path must equal the copies in the app's
		// assets.
		String dist = Functions.getFileStoragePath(phone.app()) + "dist/";
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/dist/index.html")),
				Files.readAllBytes(Paths.get(dist + "index.html")));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/dist/js/app.js")),
				Files.readAllBytes(Paths.get(dist + "js/app.js")));
	}
}
