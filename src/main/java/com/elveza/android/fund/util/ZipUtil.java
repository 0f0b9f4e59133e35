/*
 * Extracts a zip archive into a directory, entry by entry, skipping any entry whose resolved path
 * falls outside that directory. Two inner threads run the extraction off the calling thread: one
 * then records a version string to a fixed file, the other notifies a Handler with ZIPOVER. Both
 * catch and print every exception, so failures reach callers only as a missing follow-up.
 */
package com.elveza.android.fund.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	static String getSuffixName(String path) {
		// Returns the path up to the last dot, e.g. "a/b.zip" gives "a/b"; a path without a dot
		// throws StringIndexOutOfBoundsException.
		return path.substring(0, path.lastIndexOf("."));
	}

	public static final int ZIPOVER = 1;

	public static void unzip(String zipFilePath, String unzipDirectory)
			throws Exception {
		File file = new File(zipFilePath);

		ZipFile zipFile = new ZipFile(file);
		File unzipFile = new File(new StringBuilder(unzipDirectory).append("/")
				.toString());
		if (unzipFile.exists()) {
			// File.delete removes only a file or an empty directory, so a non-empty target stays
			// and its contents are overwritten entry by entry.
			unzipFile.delete();
		}
		unzipFile.mkdir();
		// The trailing separator makes the prefix check exact: a sibling such as "out2" does not
		// pass as inside "out".
		String unzipRoot = unzipFile.getCanonicalPath() + File.separator;

		Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
		while (zipEnum.hasMoreElements()) {

			ZipEntry entry = (ZipEntry) zipEnum.nextElement();

			// Re-reads the entry name's bytes as ISO-8859-1 and decodes them with the platform
			// default charset.
			String entryName = new String(entry.getName().getBytes("ISO8859_1"));

			// 跳过解压路径超出目标目录的条目
			File entryFile = new File(new StringBuilder(unzipFile.getAbsolutePath())
					.append("/").append(entryName).toString());
			if (!entryFile.getCanonicalPath().startsWith(unzipRoot)) {
				continue;
			}

			if (entry.isDirectory()) {
				// mkdir creates one level only, so nested entries depend on parent directories
				// already existing.
				new File(new StringBuilder(unzipFile.getAbsolutePath())
						.append("/").append(entryName).toString()).mkdir();
				continue;
			}

			InputStream input = zipFile.getInputStream(entry);
			OutputStream output = new FileOutputStream(new File(
					new StringBuilder(unzipFile.getAbsolutePath()).append("/")
							.append(entryName).toString()));
			byte[] buffer = new byte[8192];
			int readLen = 0;
			while ((readLen = input.read(buffer, 0, 8192)) != -1) {
				output.write(buffer, 0, readLen);
			}
			input.close();
			output.flush();
			output.close();
		}
	}

	/**
	 * Inner non-static class, so it needs an enclosing ZipUtil instance. The version string is
	 * written only after unzip returns without throwing.
	 */
	public class ReleaseThread extends Thread {
		String zipFilePath;
		String unzipDirectory;
		String newVersion;

		public ReleaseThread(String zipFilePath, String unzipDirectory,
				String newVersion) {
			this.zipFilePath = zipFilePath;
			this.unzipDirectory = unzipDirectory;
			this.newVersion = newVersion;
		}

		@Override
		public void run() {
			try {
				unzip(zipFilePath, unzipDirectory);
				FileOperation fileOperation = new FileOperation();
				fileOperation
						.setFileName("/data/data/com.elveza.android.berlin/security_update.txt");
				fileOperation.Write(newVersion, 'o');
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends ZIPOVER only on success; on failure the Handler gets no message.
	 */
	public class ReleaseCallBackThread extends Thread {
		String zipFilePath;
		String unzipDirectory;
		Handler mHandler;

		public ReleaseCallBackThread(String zipFilePath, String unzipDirectory,
				Handler handler) {
			this.zipFilePath = zipFilePath;
			this.unzipDirectory = unzipDirectory;
			mHandler = handler;
		}

		@Override
		public void run() {
			try {
				unzip(zipFilePath, unzipDirectory);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(ZIPOVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
