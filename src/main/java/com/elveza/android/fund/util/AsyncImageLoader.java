/*
 * Loads drawables by URL through a soft-reference memory cache, a file cache in an image folder on
 * the SD card, and an optional network download. loadDrawable answers at once from memory when it
 * can. Otherwise it queues loadpicFromUrl on a four-thread pool; when that yields a drawable, it
 * caches it and hands it to the ImageCallback through a Handler on the calling thread. Downloads
 * are written to a temporary file and then renamed.
 */
package com.elveza.android.fund.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    final static String TAG = "AsyncImageLoader";
    private final static File PIC_PATH = new File(Functions.getSDCardPath(), "image");
    private static BitmapFactory.Options opts = new BitmapFactory.Options();
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Keyed by the hash code of the full URL, query string included. The garbage collector may
     * clear the values, which leaves keys whose reference returns null.
     */
    private HashMap<String, SoftReference<Drawable>> picCache = new HashMap<String, SoftReference<Drawable>>();

    /**
     * 删除图片文件
     */
    public static void removeFile() {
        // Deletes only the direct children of the image folder; File.delete leaves any non-empty
        // subdirectory in place.
        if (PIC_PATH.isDirectory() && PIC_PATH.exists()) {
            File[] childFiles = PIC_PATH.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                removeFile(childFiles[i]);
            }
        }
    }

    public static void removeFile(File file) {
        file.delete();
    }

    /**
     * 首先，加载图片，判断内存中是否有，判断是否下载
     *
     * @return Drawable
     * @param url
     *            图片下载得url路径
     * @param isDown
     *            是否下载
     * @param openSoft
     *            是否开启软引用
     * @param imageCallback
     *            回调函数
     */
    public Drawable loadDrawable(final String url, final boolean isDown, final boolean openSoft, final ImageCallback imageCallback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // 下载地址去掉查询字符串
        String tempUrl = url;
        // Only the network address loses its query: "a/p.png?v=2" is fetched as "a/p.png". The
        // file name and cache key come from the full string, so each query variant is stored
        // separately.
        if (url.indexOf("?") > 0) {
            tempUrl = url.substring(0, url.lastIndexOf("?"));
        }
        final String picUrl = tempUrl;
        final String hashcode = url.hashCode() + "";
        final String fileName = hashcode;
        // The memory cache is read only when openSoft is set, though a loaded drawable is stored
        // in it either way.
        if (openSoft && picCache.containsKey(hashcode)) {
            Drawable drawable = picCache.get(hashcode).get();
            if (drawable != null) {
                return drawable;
            }
        }

        // A Handler built with no arguments binds to the calling thread's Looper. So loadDrawable
        // must run on a thread that has one, and the callback is delivered on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                imageCallback.imageLoaded((Drawable) message.obj, url);
            }
        };
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = loadpicFromUrl(picUrl, fileName, isDown);
                // Nothing is sent when loading yields null, so the callback is never called for
                // that URL.
                if (drawable != null) {
                    picCache.put(hashcode, new SoftReference<Drawable>(drawable));
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }
        });
        // Null here means the result, if any, arrives later through imageCallback.
        return null;
    }

    // 如果下载则下载，否则只从本地查看是否有图片
    public static Drawable loadpicFromUrl(String url, String fileName, boolean isDown) {
        Drawable drawable = null;
        if (!PIC_PATH.exists()) {
            PIC_PATH.mkdirs();
        }
        if (url != null && !url.equals("")) {
            File picFile = new File(PIC_PATH, fileName);
            // An existing file is used even when isDown is false; with no file and no isDown, the
            // result is null.
            if (picFile.exists()) {
                drawable = Drawable.createFromPath(picFile.getPath());
            } else {
                if (isDown) {
                    InputStream imageStream = null;
                    try {
                        URL u = new URL(ServerIPManager.toBaseAddress(url));
                        // getContent is called twice, giving two streams: bis is saved to disk,
                        // and imageStream is decoded for the returned drawable.
                        imageStream = new BufferedInputStream((InputStream) u.getContent());
                        BufferedInputStream bis = new BufferedInputStream((InputStream) u.getContent());
                        File tmpPicFile = new File(PIC_PATH, "tmp" + fileName);
                        saveImage(tmpPicFile, picFile, bis);
                    } catch (FileNotFoundException fe) {
                        fe.printStackTrace();
                        return null;
                    } catch (MalformedURLException me) {
                        me.printStackTrace();
                        return null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    try {
                        drawable = Drawable.createFromStream(imageStream, url);
                        if (imageStream != null) {
                            imageStream.close();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    } catch (java.lang.OutOfMemoryError e) {
                        if (drawable != null) {
                            drawable.setCallback(null);
                            if (((BitmapDrawable) drawable).getBitmap() != null)
                                ((BitmapDrawable) drawable).getBitmap().recycle();
                        }
                        drawable = null;
                    }
                }

            }
        } else {
            drawable = null;
        }
        return drawable;
    }

    /**
     * 保存图片
     *
     * @param tmpPicFile
     *            临时缓存的图片，下载失败不会删除
     * @param image
     *            图片下载后重命名
     */
    private static void saveImage(File tmpPicFile, File image, BufferedInputStream bis) {
        if (tmpPicFile != null && tmpPicFile.getParentFile() != null) {
            tmpPicFile.getParentFile().mkdirs();
        }
        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int size = 0;
        try {
            FileOutputStream fos = new FileOutputStream(tmpPicFile);
            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.close();
            bis.close();
            // The rename happens only after the whole stream is written, so partial downloads
            // never take the final name that loadpicFromUrl treats as a cache hit.
            tmpPicFile.renameTo(image);// 重命名
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shutDown() {
        // Interrupts running loads; after this, any loadDrawable call that reaches submit fails
        // with RejectedExecutionException.
        executorService.shutdownNow();
    }

    /**
     * 图片下载完后执行的方法
     *
     */
    public interface ImageCallback {
        /**
         * Called on the thread that called loadDrawable, with the URL exactly as given, query
         * string included.
         */
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
