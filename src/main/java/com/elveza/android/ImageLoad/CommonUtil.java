/*
 * Picks a writable root directory path, using mounted external storage if there is one and
 * otherwise the app's private files directory; both results end with a separator, so callers can
 * append a file name directly.
 */
package com.elveza.android.ImageLoad;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CommonUtil {

	/** SD 卡是否已挂载 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件根目录（以 "/" 结尾）：有 SD 卡用 SD 卡根目录，否则用应用私有目录。
	 */
	public static String getRootFilePath(Context context) {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}
}
