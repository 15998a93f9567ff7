/*
 * Splash screen that registers the device for push messages, prepares the local database and
 * preferences, reports the device to a server, and then routes to the next screen. The push alias
 * token is built from an app string resource plus the device id, and is kept in a static field
 * that other classes can read. A background thread sends the device report when a network is
 * available, waits two seconds, and posts GO_MAIN_ACTIVITY to the handler. The handler builds the
 * next intent with toActivity and finishes this screen. Shared objects in Constant (handlerUtils,
 * sp, spEd, posterAds) are assigned here for later use.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.HandlerUtils;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class FirstActivity extends InstrumentedActivity implements
		TagAliasCallback {
	private static final int GO_MAIN_ACTIVITY = 20;
	private static final int INSTALL_COMMUNITY = 21;

	String data;

	public static String token;
	String baseUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_activity);

		Constant.handlerUtils = new HandlerUtils();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Every '-' is stripped from the device id, so an id "ab-cd" contributes "abcd" to the
		// token.
		token = getResources().getString(R.string.appsss_name)
				+ NetWorkUtil.getDeviceId(this).replaceAll("-", "");
		JPushInterface.setAlias(this, token, this);

		// Opening and immediately closing a readable database lets the helper build the schema
		// before the DBUtils queries below run.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.close();

		// A column with id -1 is inserted, named by a string resource, only when the lookup
		// returns null or an empty list, so a default column always exists afterwards.
		if (DBUtils.selectColumnById(DatabaseHelper.COLUMN_TABLE, this, -1) == null
				|| DBUtils.selectColumnById(DatabaseHelper.COLUMN_TABLE, this,
						-1).size() == 0) {
			DBUtils.insert(DatabaseHelper.COLUMN_TABLE, this, -1,
					getResources().getString(R.string.first_channle_name));
		}

		Constant.sp = getSharedPreferences(Constant.Share_name, MODE_PRIVATE);
		Constant.spEd = Constant.sp.edit();
		Constant.sp = getSharedPreferences(Constant.Share_name, MODE_PRIVATE);
		// A null result means the "lauch" key was never written, which toActivity treats as the
		// first launch.
		getLaunch("lauch");

		baseUrl = "http://203.0.113.10:808/api/default.ashx/AddDevice?userid=&username=&token="
				+ token
				+ "&client=0" + "&appname="
				+ getResources().getString(R.string.app_android_name)
				+ "&cversion="
				+ Constant.getVersionName(FirstActivity.this);

		Log.i("info", "--token-->" + token);

		// If an exception is thrown before the sleep, the two-second delay is skipped, but
		// GO_MAIN_ACTIVITY is still posted so the splash always advances.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (NetWorkUtil.getNetWork(FirstActivity.this)) {
						XMLParser parser = new XMLParser();
						parser.getXmlFromUrl2(baseUrl, null, -1);
					}
					Thread.sleep(2000);
					handler.sendEmptyMessage(GO_MAIN_ACTIVITY);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GO_MAIN_ACTIVITY);
				}

			}
		}).start();

		Constant.posterAds = new ArrayList<>();
	}

	public void getLaunch(String str) {
		data = Constant.sp.getString(str, null);
	}

	@Override
	protected void onResume() {
		if (NetWorkUtil.getNetWork(this)) {
			MobclickAgent.onPageStart("启动页");
			MobclickAgent.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (NetWorkUtil.getNetWork(this)) {
			MobclickAgent.onPageEnd("启动页");
			MobclickAgent.onPause(this);
		}
		super.onPause();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The handler is created on the main thread during construction, so the navigation
			// runs there even though the worker thread sends the message.
			case GO_MAIN_ACTIVITY:
				startActivity(toActivity());
				finish();
				break;
			case INSTALL_COMMUNITY:
				// INSTALL_COMMUNITY only reposts GO_MAIN_ACTIVITY.
				handler.sendEmptyMessage(GO_MAIN_ACTIVITY);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Intent toActivity() {
		Intent intent = new Intent();
		List<ColumnItem> items = DBUtils.selectAllColumn(
				DatabaseHelper.COLUMN_TABLE, FirstActivity.this);
		// haveDB is false only when exactly one column row exists, such as the default -1 row
		// alone; 0 or 3 rows give true.
		if (items.size() != 1) {
			intent.putExtra("haveDB", true);
		} else {
			intent.putExtra("haveDB", false);
		}

		if (data == null) {
			// Writing "first" with a synchronous commit sends the next launch to MainActivity
			// instead of the guide.
			Constant.spEd.putString("lauch", "first");
			Constant.spEd.commit();
			intent.setClass(this, GuideActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		return intent;
	}

	/**
	 * Callback for setAlias; its result code, alias and tags are not used.
	 */
	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {

	}

}
