/*
 * Downloads an update package to the root of external storage on a background thread, then opens
 * the package installer through the handler. Missing storage, too little space and any failure
 * reach the caller as empty messages carrying the codes it passed in. The version name is taken
 * from Constant.
 */
package com.garlaria.banyuetannews.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.garlaria.banyuetannews.bean.AppVerUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：下载新版本安装包并打开安装界面
 */
public class UpdateVersionUtils {

	public String getVersionName(Context context) {
		return Constant.getVersionName(context);
	}

	/**
	 * 在后台线程下载到SD卡，SD卡不存在发送noSdCode，空间不足发送fullCode，下载失败发送failCode
	 */
	public void downLoadApk(final Context context, final AppVerUpdate appVerUpdate,
			final Handler handler, final int failCode, final int noSdCode, final int fullCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Checked first, so no request is made when storage is not mounted.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					handler.sendEmptyMessage(noSdCode);
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(appVerUpdate.getDownUrl()).openConnection();
					// Eight-second limits on connecting and on each read; a timeout lands in the
					// catch block and sends failCode.
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					File dir = Environment.getExternalStorageDirectory();
					// Free space is compared with the length the server declares before any file
					// is written.
					if (new StatFs(dir.getPath()).getAvailableBytes() < conn.getContentLength()) {
						handler.sendEmptyMessage(fullCode);
						return;
					}
					// The file is named after the last path segment of the download URL; for
					// example, a link ending in /news.apk is saved as news.apk.
					File apk = new File(dir, Uri.parse(appVerUpdate.getDownUrl()).getLastPathSegment());
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					// 打开安装界面
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The install screen is started through the handler rather than from the
					// worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(failCode);
				}
			}
		}).start();
	}
}
