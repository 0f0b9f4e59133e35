/*
 * Keeps analytics text in a single private file in the app's files directory. write appends UTF-8
 * text, read returns the whole file as one string, and clear deletes the file. All three resolve
 * the same file through getFileStreamPath, so calls share state only through that file. I/O
 * exceptions are caught and dropped rather than thrown.
 */
package com.elveza.android.analyse;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 统计的文件读写
 * 
 */
public class FileHelper {

	private static final String FILE_NAME = "myfile_z";

	public static boolean write(Context context, String msg) {
		boolean ret = false;
		File file = context.getFileStreamPath(FILE_NAME);
		if (!file.exists()) {
			file = new File(file.getAbsolutePath());
		}
		OutputStream fos = null;
		try {
			// Append mode adds each message after the earlier ones and creates the file if it is
			// absent.
			fos = new FileOutputStream(file, true);
			fos.write(msg.getBytes("utf-8"));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// the result reflects whether the stream could be closed
			if (fos != null) {
				try {
					fos.close();
					ret = true;
				} catch (IOException e) {

				}
			}
		}
		return ret;
	}

	public static void clear(Context context) {
		File file = context.getFileStreamPath(FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
	}

	public static String read(Context context) {
		// Stays null when the file does not exist or when opening or reading it fails.
		String msg = null;
		File file = context.getFileStreamPath(FILE_NAME);
		if (file.exists()) {
			InputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// For a local file stream, available() gives the bytes left to read, so one buffer
				// holds the whole file. An empty file yields an empty string.
				byte[] buf = new byte[fis.available()];
				fis.read(buf);
				msg = new String(buf, "utf-8");
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return msg;
	}
}
