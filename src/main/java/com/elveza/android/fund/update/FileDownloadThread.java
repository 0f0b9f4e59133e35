/*
 * Downloads one inclusive byte range of a URL into a shared file at that range's offset, counting
 * in-range bytes for progress polling. All parts share static state: isRun, which open resets and
 * which close or any part's IOException clears to stop every part. They also share the single
 * owner registered through setUpdateDialog, whose error handler is told of failures.
 */
package com.elveza.android.fund.update;

import com.elveza.android.network.http.Connector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * this class use to download a file,current thread only use to download file's
 * part data
 */
public class FileDownloadThread extends Thread {
	private static final int BUFFER_SIZE = 1024;
	private URL url;
	private File file;
	private int startPosition;
	private int endPosition;
	private int curPosition;
	private boolean finished = false;
	private int downloadSize = 0;
	private static boolean isRun = true;
	private static UpdateDialog dialog;
	private static DownLoadEM emdialog;

	public FileDownloadThread(URL url, File file, int startPosition,
			int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;

	}

	/**
	 * Each setter clears the other owner, so exactly one is set and the error path picks that one.
	 */
	public static void setUpdateDialog(UpdateDialog dialog) {
		FileDownloadThread.dialog = dialog;
		emdialog = null;
	}

	public static void setUpdateDialog(DownLoadEM dialog) {
		FileDownloadThread.emdialog = dialog;
		FileDownloadThread.dialog = null;
	}

	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[BUFFER_SIZE];
		HttpURLConnection con = null;
		try {
			con = Connector.openConnection(url);
			con.setAllowUserInteraction(true);
			// 设置请求的数据范围
			con.setRequestProperty("Range", "bytes=" + startPosition + "-"
					+ endPosition);
			// 设置本地文件的存放
			fos = new RandomAccessFile(file, "rw");
			// Writes start at this part's offset inside the shared file, opened in read-write
			// mode.
			fos.seek(startPosition);
			bis = new BufferedInputStream(con.getInputStream());
			// 开始循环以流的形式读写文件
			while (curPosition <= endPosition && isRun) {
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				curPosition = curPosition + len;
				if (curPosition > endPosition) {
					// Counts only bytes inside the range. From curPosition 0 with range 0-2, a
					// 5-byte read moves curPosition to 5 and adds 5 - (5 - 2) + 1 = 3.
					downloadSize += len - (curPosition - endPosition) + 1;
				} else {
					downloadSize += len;
				}
			}
			// finished becomes true only when the loop ended at the range end or end of stream
			// while isRun still held.
			if (isRun) {
				this.finished = true;
			}

			bis.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing the shared flag stops the sibling parts; the owner's error handler then
			// gets what 0 with arg1 0.
			isRun = false;
			if (null == dialog && null != emdialog) {
				emdialog.downloadErrorAlertHandler.sendEmptyMessage(0);
			} else if (null != dialog && null == emdialog) {
				dialog.downloadErrorAlertHandler.sendEmptyMessage(0);
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public static void close() {
		FileDownloadThread.isRun = false;
	}

	public static void open() {
		FileDownloadThread.isRun = true;
	}

}
