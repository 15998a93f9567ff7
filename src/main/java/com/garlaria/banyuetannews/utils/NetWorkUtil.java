/*
 * Offers a connectivity check that delegates to FirstVpBanner, and a random per-installation id
 * kept in private preferences.
 */
package com.garlaria.banyuetannews.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlaria.banyuetannews.widget.FirstVpBanner;

import java.util.UUID;

public class NetWorkUtil {

	/**
	 * 判断网络连接
	 */
	public static boolean getNetWork(Context context) {
		return FirstVpBanner.checkConnection(context);
	}

	/**
	 * 本次安装的设备标识，首次调用时生成并保存
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		// The id is generated once and committed synchronously; clearing the app's data removes
		// it, so a new id is generated afterwards.
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("id", id).commit();
		}
		return id;
	}
}
