/*
 * A lazily created single instance that stores bitmaps as PNG files in a fixed folder on external
 * storage and reads them back by their URL.
 */
package com.garlaria.banyuetannews.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存，以图片地址的哈希为文件名
 */
public class FileCache {
	private static FileCache fileCache;
	private File dir;

	private FileCache() {
		dir = new File(Environment.getExternalStorageDirectory(), "banyuetan/cache");
	}

	public static synchronized FileCache getInstance() {
		if (fileCache == null) {
			fileCache = new FileCache();
		}
		return fileCache;
	}

	private File getFile(String url) {
		// The file name is the hex form of the URL's hashCode, so the same URL always maps to the
		// same file.
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	public Bitmap getBmp(String url) {
		File file = getFile(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBmpData(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try {
			// The folder is created on demand before each write; PNG is lossless, so the quality
			// argument has no effect.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(getFile(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
