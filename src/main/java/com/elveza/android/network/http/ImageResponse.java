/*
 * Decodes the downloaded stream into a Bitmap; save then stores it where the matching ImageRequest
 * asks and releases it.
 */
package com.elveza.android.network.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elveza.android.util.ImageUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class ImageResponse implements ResponseInterface {
	private long timeCost = 0;
	private String imageUrl;
	private String id;
	private Bitmap bitmap;
	private static final String TAG = "emnet:image";

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setCostTime(Long time) {
		this.timeCost = time;
	}

	@Override
	public Long getCostTime() {
		return timeCost;
	}

	@Override
	public void setData(HttpURLConnection conn, InputStream inputStream,
			RequestInterface request,boolean isCmwap) throws Exception {

		// decodeStream returns null for data it cannot decode, in which case save stores nothing.
		bitmap = BitmapFactory.decodeStream(inputStream);
		Log.d(TAG, "image download finished." + request.getUrl());
	}

	/**
	 * Image size is not tracked; this always returns 0.
	 */
	public int getContentLength() {
		return 0;
	}

	

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Without a context or URL it returns and leaves the bitmap alone. Otherwise the request's
	 * context is cleared. When a bitmap exists, it is saved, then recycled and dropped, so
	 * getBitmap returns null afterwards.
	 */
	public void save(ImageRequest request) {
		imageUrl = request.getUrl();
		Log.d(TAG, "save." + imageUrl);
		// 必须先获取这些变量的值，因为下面要清空bitmap和context的内存，如果不提前取值，取出来的值为空
		Context context = request.getContext();
		
		if (context == null || imageUrl == null) {
			return;
		}
		
		if (bitmap == null) {
			request.setContext(null);
			return;
		}
		if (request.isSaveInSP()) {
			Log.d(TAG, "isSaveInSP." + imageUrl);
			ImageUtil.saveInSP(context, imageUrl, bitmap);
		}
		if (request.isSaveInSDCard()) {
			Log.d(TAG, "isSaveInSDCard." + imageUrl);
			ImageUtil.saveInExternal(bitmap, imageUrl);
		}
		request.setContext(null);
		bitmap.recycle();
		bitmap = null;
	}
}
