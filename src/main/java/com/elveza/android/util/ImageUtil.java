/*
 * Saves a downloaded bitmap locally in one of two ways. One stores the Base64 text of its lossless
 * PNG encoding under the image's URL in a private preferences file. The other writes a PNG file on
 * mounted external storage, named by the MD5 of the URL. Either way, the same URL always maps to
 * the same entry or file name.
 */
package com.elveza.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.elveza.android.decode.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载图片的本地保存：存进首选项（PNG 的 Base64，键为图片地址），或存到 SD 卡图片目录。
 */
public class ImageUtil {

	/** 首选项文件名 */
	public static final String SP_NAME = "image";

	/** SD 卡上的图片目录 */
	public static final String EXTERNAL_DIR = "eastmoney" + File.separator + "pic" + File.separator;

	public static void saveInSP(Context context, String url, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG output is lossless, so the quality value 100 does not change the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		String data = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread. A second save for the same URL
		// replaces the earlier string.
		sp.edit().putString(url, data).commit();
	}

	/**
	 * SD 卡已挂载时保存为 图片目录/地址的MD5.png，否则不保存。
	 */
	public static void saveInExternal(Bitmap bitmap, String url) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, MD5.toMD5(url) + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
