/*
 * Fetches the splash ad description in the background and caches it for SplashActivity. On start
 * it posts app and device details, but only on a "wifi" or "3g" connection; otherwise it stops at
 * once. The reply to request 2210 reaches completed, which stores the JSON under
 * SplashActivity.ADVERTISE_SPLASH only when its md5 differs from the stored one. It then posts
 * DOWNPIC so obtainMsg runs downloadPic, which clears the image files, starts loading the new
 * image and stops the service.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;

import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.util.AsyncImageLoader;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.global.HttpListenerService;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.net.EmNetManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdService extends HttpListenerService implements HandlerInterface {

	private SharedPreferences pf;
	
	private AsyncImageLoader asyncImageLoader;
	
	protected EmNetManager emNetManager;
	
	private final static int DOWNPIC = 9988;
	
	private MyHandlerManager.MyHandler mHandler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		asyncImageLoader = new AsyncImageLoader();
		pf = getPreference();
		emNetManager = EmNetManager.getInstance();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		//从网络获取开屏广告数据
		
		if(Functions.getNetType(this).equals("wifi") || Functions.getNetType(this).equals("3g")) {
			SpecialRequest req = new SpecialRequest("http://appconfig.example/screen.aspx");
			// completed matches replies by this id and ignores any other.
			req.msg_id = 2210;
			Hashtable<String, String> params = new Hashtable<String, String>();

			params.put("ver", getVersionName());
			
			try {
				// Spaces in the model become hyphens before URL encoding; if UTF-8 encoding
				// throws, the raw model is sent instead.
				params.put("mod", URLEncoder.encode(Build.MODEL.replace(" ","-"),"UTF-8"));
			} catch(UnsupportedEncodingException e) {
				params.put("mod", Build.MODEL);
			}
			params.put("screen", getPixels());
			params.put("os", "android");

			req.postParams = PostPamams.getParams(params);
			sendRequest(req);
		} else {
			
			stopSelf();
			
		}
        
		return super.onStartCommand(intent, flags, startId);
	}

	
	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = (packInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
		}
		// Stays empty when the package lookup fails.
		return versionName;
	}
	
	private String getPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Width and height are joined with "*", for example "1080*1920" on a 1080 by 1920 display.
		return screenWidth + "*" + screenHeight;
	}
	
	@Override
	public void completed(ResponseInterface resp) {
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			int iRequestID = response.msg_id;
			switch (iRequestID) {
			
			case 2210:
				// A reply whose md5 matches the stored ad is neither stored nor downloaded again.
				if(compareAd(response.content)) {
					storeAd(response.content);
					Message m = new Message();
					m.what = DOWNPIC;
					m.obj = response.content;
					mHandler.sendMessage(m);
				}
				break;
			}
		}
	}
	
	/**
	 * Returns true when nothing is stored yet or when the two md5 values differ. Returns false
	 * when they are equal or when either text fails to parse as JSON, so unparsable content is
	 * never stored.
	 */
	private boolean compareAd(String newJson) {
		boolean result = true;
		try {
			String elderJson = restoreAd();
			if(!restoreAd().equals("")) {
				JSONObject newObj = new JSONObject(newJson);
				JSONObject elderObj = new JSONObject(elderJson);
				if(newObj.optString("md5")!=null && elderObj.optString("md5")!=null) {
					if(newObj.optString("md5").equals(elderObj.optString("md5"))) {
						result = false;
					}
				}
			}
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}
	
	private String restoreAd() {
		return pf.getString(SplashActivity.ADVERTISE_SPLASH, "");
	}
	
	private void storeAd(String newJson) {
		pf.edit().putString(SplashActivity.ADVERTISE_SPLASH, newJson).commit();
	}
	
	private void downloadPic(String newJson) {
		AsyncImageLoader.removeFile();
		try {
			JSONObject newObj = new JSONObject(newJson);
			if (newObj.optString("img") != null) {
				
				// The img URL is loaded with the same flags SplashActivity later passes for this
				// URL.
				Drawable cachImage = asyncImageLoader.loadDrawable(newObj.optString("img"), true, false,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								stopSelf();
							}
						});
				if (cachImage != null) {
					stopSelf();
				}
			}
			
			stopSelf();
		} catch (JSONException e) {
			stopSelf();
		}
	}


	@Override
	public void obtainMsg(Message msg) {
		switch(msg.what){
		case DOWNPIC:
			// msg.obj carries the raw reply content set in completed.
			downloadPic(msg.obj.toString());
			break;
		}
		
	}

}
