/*
 * Loads drawables from URLs on a new thread for each cache miss and hands each result to the
 * callback on the main thread. Results are kept in a map keyed by URL that holds soft references,
 * so the memory manager may clear them.
 */
package com.garlaria.banyuetannews.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片，已加载的图片保存在内存中
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * 内存中已有时直接返回，否则返回null，在后台下载后于UI线程回调
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallBack callBack) {
		if (imageCache.containsKey(imageUrl)) {
			// A cleared soft reference yields null, in which case the image is downloaded again.
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cache writes happen on the main-looper handler; a failed download is not
						// cached, so the next call retries it, and the callback then receives
						// null.
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						callBack.imageLoaded(drawable);
					}
				});
			}
		}).start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
