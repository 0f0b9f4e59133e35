/*
 * Loads bitmaps into ImageViews from three tiers: an in-memory map keyed by URL, then a file in
 * the FileManager save directory, then a network fetch through PictureClient on a three-thread
 * pool. A fetched image goes into both caches before it is posted to the main thread. The weak
 * view-to-URL map holds the last URL asked for each view, so a late download never overwrites a
 * view that has since been given another URL.
 */
package com.elveza.android.ImageLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elveza.android.network.http.PictureClient;

/**
 * 图片加载：内存缓存、文件缓存（FileManager 的目录），都没有时在后台下载后显示
 */
public class ImageLoader {
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views be collected once nothing else holds them; each value is the most recent
	 * URL requested for that view.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(FileManager.getSaveFilePath(context));
		cacheDir.mkdirs();
	}

	/**
	 * 显示 url 的图片；isLoadOnlyFromCache 为 true 时只从缓存取，不下载
	 */
	public void DisplayImage(String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		if (url == null || url.length() == 0) {
			return;
		}
		// This is recorded before any lookup, so a download still running for an earlier URL sees
		// the mismatch when it posts back and skips the display.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = fromFile(url);
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
			imageView.setImageBitmap(bitmap);
		} else if (!isLoadOnlyFromCache) {
			executor.submit(new Runnable() {
				public void run() {
					final Bitmap bmp = PictureClient.getbitmap(url);
					if (bmp == null) {
						return;
					}
					memoryCache.put(url, bmp);
					save(url, bmp);
					handler.post(new Runnable() {
						public void run() {
							// 行被复用时只显示它当前要的图
							if (url.equals(imageViews.get(imageView))) {
								imageView.setImageBitmap(bmp);
							}
						}
					});
				}
			});
		}
	}

	private File fileOf(String url) {
		// The file name is the URL's String.hashCode in decimal, so it can begin with a minus sign
		// and has no extension.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	private Bitmap fromFile(String url) {
		File f = fileOf(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	private void save(String url, Bitmap bmp) {
		try {
			FileOutputStream out = new FileOutputStream(fileOf(url));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
