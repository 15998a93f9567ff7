// Stand-in for the JPush SDK's JPushInterface: keeps the alias locally, names the notification extras and action.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	// 用户打开通知时宿主发出的广播
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static boolean debug;

	public static void setDebugMode(boolean d) {
		debug = d;
	}

	/**
	 * init here only logs in debug mode; the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
		if (debug) Log.d("JPush", "init " + context.getPackageName());
	}

	// 别名存在应用的 SharedPreferences 中，结果在主线程回调
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
		if (debug) Log.d("JPush", "alias " + alias);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}
}
