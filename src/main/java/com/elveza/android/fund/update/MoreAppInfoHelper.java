/*
 * Keeps a local list of promoted apps and their pictures in step with a server and hands the list,
 * with bitmaps, to a UI Handler. downloadMoreAppInfo sends request 1; its response is stored
 * through DatabaseHelper and then chains request 2, whose tag and order pairs rewrite the stored
 * order. After that, a background thread fetches each entry's picture and saves it as a PNG in the
 * app's private files directory. After each picture it re-reads the database and all saved images
 * and posts the merged list to listHandler, which setListHandler must provide first.
 */
package com.elveza.android.fund.update;

import com.elveza.android.fund.util.ServerIPManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.elveza.android.fund.data.DatabaseHelper;
import com.elveza.android.fund.network.bean.PackageMoreApps;
import com.elveza.android.fund.network.resp.RespMoreAppInfo;
import com.elveza.android.fund.network.resp.RespMoreAppOrder;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多应用信息（列表及图片）的单例帮助类
 */
public class MoreAppInfoHelper implements HttpListener {

	private static final String APP_INFOS_URL = "event.example/mobilead/cfg/android.cfg";
	private static final String APP_ORDER_URL = "event.example/mobilead/cfg/android.px.cfg";
	private static final String PIC_PATH = "http://event.example/mobilead/pic/";
	/**
	 * Built with the first Context passed to getInstance; contexts from later calls are ignored.
	 */
	private static MoreAppInfoHelper instance;
	private Handler listHandler;

	/**
	 * This object is the listener, so responses arrive in completed and are told apart by the
	 * msg_id set on each request.
	 */
	private HttpHandler mHandler = new HttpHandler(this, 1000);
	private Context mContext = null;
	
	private DatabaseHelper dbHelper;
	
	private MoreAppInfoHelper(Context context) {
		mContext = context;
		dbHelper = new DatabaseHelper(mContext);
	}

	public static MoreAppInfoHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MoreAppInfoHelper(context);
		}

		return instance;
	}

	public void downloadMoreAppInfo() {
		SpecialRequest req = new SpecialRequest(APP_INFOS_URL);
		req.msg_id = 1;
		mHandler.sendRequest(req);
	}

	public void downloadOrder() {
		SpecialRequest req = new SpecialRequest(APP_ORDER_URL);
		req.msg_id = 2;
		mHandler.sendRequest(req);
	}
	
	public List<PackageMoreApps> query() {
		List<PackageMoreApps> list = dbHelper.queryAppInfos();
		return list;
	}

	@Override
	public void completed(ResponseInterface re) {
		SpecialResponse sp = (SpecialResponse) re;
		if (sp.msg_id == 1) {
			List<PackageMoreApps> result = RespMoreAppInfo.getMoreAppInfo(sp);
			dbHelper.updateAppInfos(result);
			
			// The order is requested only after the app list is stored, so order updates apply to
			// the new rows.
			downloadOrder();
		} else if (sp.msg_id == 2) {
			List<String[]> result = RespMoreAppOrder.getMoreAppInfo(sp);
			if (result != null && result.size() > 0) {
				// All orders are reset to 0 first, so tags missing from the order list keep 0; an
				// order string that is not an integer also stores 0.
				dbHelper.makeAllAppInfoOrderZero();
				for (String[] strs : result) {
					String tag = strs[0];
					String order = strs[1];
					int iOrder = 0;
					try {
						iOrder = Integer.valueOf(order);
					} catch (Exception e) {

					}
					dbHelper.updateAppInfoOrder(iOrder, tag);
				}

			}
			
			// Runs even when the order response was empty, using whatever rows the database holds.
			final List<PackageMoreApps> list = query();
			
			if (list != null) {
				new Thread() {
					@Override
					public void run() {
						for (PackageMoreApps pack : list) {
							byte[] data;
							try {
								data = getImage(PIC_PATH + pack.getPic());
								if (data != null) {
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(data, 0,
													data.length);
									saveFile(bitmap, pack.getPic());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Called after every picture, whether it loaded or not, so listHandler
							// receives one message per entry, each holding the images saved so
							// far.
							finishLoadingImages();
						}
					}
				}.start();

			}
		}

	}

	protected void finishLoadingImages() {
		List<PackageMoreApps> tempList = query();

		Map<String, Bitmap> picMap = getBitmap();

		// A null or empty list posts nothing.
		if (tempList == null || tempList.size() < 1)
			return;

		for (PackageMoreApps info : tempList) {
			// Entries whose picture name is not a saved jpg or png file get a null image.
			info.setImg(picMap.get(info.getPic()));
		}

		Message message = new Message();

		message.obj = tempList;

		listHandler.sendMessage(message);

	}

	@Override
	public void exception(Exception e, HttpHandler handler) {

	}	

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return true;
	}

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		FileOutputStream outputStream = mContext.openFileOutput(fileName,
				Context.MODE_PRIVATE);
		// Always stored as PNG at quality 100 under the given name, whatever extension that name
		// carries.
		bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		outputStream.flush();
		outputStream.close();

	}

	public byte[] getImage(String path) throws Exception {
		URL url = new URL(ServerIPManager.toBaseAddress(path));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		// Any status other than 200 yields null, which the caller skips.
		if (conn.getResponseCode() == 200) {
			return readStream(inStream);
		}
		return null;
	}

	public Map<String, Bitmap> getBitmap() {
		File dir = mContext.getFilesDir();
		Map<String, Bitmap> result = new HashMap<String, Bitmap>();
		for (File file : dir.listFiles()) {
			// Matches name endings jpg or png without the dot. Each match is decoded into memory,
			// and a file that throws is skipped.
			if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
				try {
					
					Bitmap bitmap = BitmapFactory
							.decodeStream(new FileInputStream(file));
					result.put(file.getName(), bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads to end of stream in 1 KB chunks and then closes the input stream too.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public void setListHandler(Handler listHandler) {
		this.listHandler = listHandler;
	}

}
