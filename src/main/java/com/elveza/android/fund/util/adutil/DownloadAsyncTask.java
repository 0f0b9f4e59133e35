/*
 * Downloads a URL to a local file on the background thread through Connector and HttpConnection,
 * then reports success on the main thread. params[0] is the URL and params[1] is the target path;
 * missing parent directories are created.
 */
package com.elveza.android.fund.util.adutil;

import android.os.AsyncTask;

import com.elveza.android.network.http.Connector;
import com.elveza.android.network.http.HttpConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 后台下载一个文件：execute(地址, 本地完整路径)。下载成功后在主线程回调 LoadFinishInterface。
 */
public class DownloadAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final int TIMEOUT = 20000;

	public interface LoadFinishInterface {
		void isLoadFinish();
	}

	private LoadFinishInterface finishInterface;

	public void setFinishInterface(LoadFinishInterface finishInterface) {
		this.finishInterface = finishInterface;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = Connector.open(params[0], Connector.READ, TIMEOUT);
			// GET：不带请求体
			conn.getHttpURLConnection().setDoOutput(false);
			// Any status other than 200 returns false before the target file is opened, so an
			// existing file is left as it was.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return false;
			}
			File file = new File(params[1]);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			in = conn.openInputStream();
			// Opening the stream truncates an existing file. If copying fails partway, false is
			// returned and the bytes written so far remain in the file.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Streams are closed in reverse of their opening order. Close errors are ignored and
			// do not change the returned result.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// The callback runs only on success, so a failed download produces no callback at all.
		if (success && finishInterface != null) {
			finishInterface.isLoadFinish();
		}
	}
}
