/*
 * Saves and reads text files through Java streams, using the app's private file directory for save
 * and readFile and a "log" folder under external storage for saveTsdCard. Text is turned to bytes
 * with String.getBytes() and back with new String(byte[]), both using the platform default
 * charset, so readFile returns the same text save wrote. The two write methods are static
 * synchronized and share the class lock; readFile does not take it.
 */
package com.elveza.android.fund.util;

import android.os.Environment;

import com.elveza.android.fund.FundApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TextFileOperation {

	/**
	 * Overwrites any existing file of that name; I/O errors propagate to the caller instead of
	 * being caught.
	 */
	public synchronized static void save(String filename, String data)
			throws Exception {
		File file = FundApp.getFundAppInstance().getFileStreamPath(filename);
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(data.getBytes());
		outStream.close();
	}

	/**
	 * Does nothing unless external storage is mounted; errors during the write are printed and
	 * swallowed, so the caller gets no signal of failure.
	 */
	public synchronized static void saveTsdCard(String filename, String data) {
		String filePath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			String dir = android.os.Environment.getExternalStorageDirectory()
					+ File.separator + AppTypeManager.getAppDirName()
					+ File.separator + "log" + File.separator;
			filePath = dir + filename;
			File d = new File(dir);
			if (!d.exists()) {
				// mkdir creates only the last folder level; if the app folder is also missing this
				// fails, and the mkdirs call below creates the full chain.
				d.mkdir();
			}
			File file = new File(filePath);
			try {
				if (file.exists()) {

				} else {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// Opening the stream truncates an existing file, so each call replaces the
				// previous log content rather than appending.
				FileOutputStream outStream = new FileOutputStream(file);
				outStream.write(data.getBytes());
				outStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static String readFile(String filename) {
		byte[] data = null;
		File file = FundApp.getFundAppInstance().getFileStreamPath(filename);
		try {
			FileInputStream inStream = new FileInputStream(file);
			byte[] buffer = new byte[1024 * 4];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int temp1 = 0;
			// The first read is done alone so an empty file returns null instead of an empty
			// string.
			temp1 = inStream.read(buffer);
			if (temp1 == -1) {
				return null;
			}
			outStream.write(buffer, 0, temp1);
			int temp = 0;
			while ((temp = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, temp);
			}
			data = outStream.toByteArray();
			outStream.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// nothing could be read, e.g. the file does not exist
		if (data == null) {
			return null;
		}
		return new String(data);
	}

}
