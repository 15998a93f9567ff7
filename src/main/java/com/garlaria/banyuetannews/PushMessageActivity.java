/*
 * Shows one push notification message in a WebView. onCreate takes a record id, either from the
 * shared Constant.pushMsg when the intent action is "First" or from the JPush extras JSON.
 * loadData then fetches the message on a worker thread and reports back to the main-thread handler
 * with a code: 0 renders the content, while 9, 101 and 102 turn the loading panel into a
 * tap-to-retry button. Toolbar buttons step the text size through five levels, open sharing, or go
 * back in WebView history before finishing, and loaded pages can call a JavaScript bridge to open
 * images.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garlaria.banyuetannews.bean.Extra;
import com.garlaria.banyuetannews.bean.MsgBody;
import com.garlaria.banyuetannews.bean.PushMsg;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.JsonUtil;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;
import com.garlaria.banyuetannews.utils.XMLParser;
import com.garlaria.banyuetannews.widget.LoadingDialog;
import com.garlaria.banyuetannews.widget.MyToast;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class PushMessageActivity extends Activity {
	/**
	 * 显示纯文字
	 */
	private static final String text_type = "1";
	/**
	 * 文字和图片内容
	 */
	private static final String html_type = "2";
	private WebView webView;
	private ImageView top_back;
	private RelativeLayout text_big, text_small, share;
	private MyToast toast = null;
	// 字体大小 这里采用1，2，3，4，5代表从小 到大
	private int fontSize = 1;
	private ImageView loading_img;
	private TextView loading_text;
	// Serves as both the loading indicator and, after a failure, the retry button.
	private RelativeLayout pro;
	// 设置浏览器
	private WebSettings settings;
	private LoadingDialog loadingDialog;
	String bodyContent = "";
	String id = "";
	// Set by the worker thread before message 0 is posted; the share button ignores taps while it
	// is still null.
	PushMsg pushMsg;
	MsgBody body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_content_activity);
		initView();
		// The "First" path builds the extras JSON itself from the shared message, so both paths
		// feed the same parser below.
		if(this.getIntent().getAction().equals("First")){
			if(Constant.pushMsg!=null)
				extraJson = "{RID:"+Constant.pushMsg.getID()+"}";
		} else {
			Bundle bundle = this.getIntent().getExtras();
			bodyContent = bundle.getString(JPushInterface.EXTRA_ALERT);
			extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		}
		// For example, "{RID:42}" yields the id "42", which loadData sends as the id query
		// parameter.
		Extra ser = (Extra) new JsonUtil().parseJson(extraJson,Extra.class);
		id = ser.getRID();
		loadData();
	}

	 String extraJson = "";
	private void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setVisibility(View.VISIBLE);
		text_big = (RelativeLayout) findViewById(R.id.text_big);
		text_small = (RelativeLayout) findViewById(R.id.text_small);
		share = (RelativeLayout) findViewById(R.id.share);
		loading_img = (ImageView) findViewById(R.id.loadingImageView);
		loading_text = (TextView) findViewById(R.id.load_text);
		pro = (RelativeLayout) findViewById(R.id.pro);
		pro.setClickable(false);
		Constant.startLoadAnim(pro);
		loadingDialog = LoadingDialog.createDialog(this);
		loadingDialog.setMessage("正在加载...");
		// The app name string followed by the device id with hyphens removed, so "ab-12"
		// contributes "ab12".
		token = getResources().getString(R.string.appsss_name)
				+ NetWorkUtil.getDeviceId(this).replaceAll("-", "");
		webView = (WebView) findViewById(R.id.webview);
		// 支持js
		webView.getSettings().setJavaScriptEnabled(true);
		settings = webView.getSettings();
		settings.setSupportZoom(true);// 支持缩放
		// 根据当前字体大小确定字体级别
		if (settings.getTextSize() == WebSettings.TextSize.SMALLEST) {
			fontSize = 1;
		} else if (settings.getTextSize() == WebSettings.TextSize.SMALLER) {
			fontSize = 2;
		} else if (settings.getTextSize() == WebSettings.TextSize.NORMAL) {
			fontSize = 3;
		} else if (settings.getTextSize() == WebSettings.TextSize.LARGER) {
			fontSize = 4;
		} else if (settings.getTextSize() == WebSettings.TextSize.LARGEST) {
			fontSize = 5;
		}
		setListener();
	}
	
	/**
	 * 数据加载
	 */
	private void loadData() {
		if (!NetWorkUtil.getNetWork(this)) {
			// With no network no thread is started; code 9 goes straight to the retry state.
			handler.sendEmptyMessage(9);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://203.0.113.10:808/api/default.ashx/GetOnePushMessage?token="
							+ token
							+ "&appname="
							+ getResources().getString(
									R.string.app_android_name) + "&id=" + id
							+ "&DataType=0";
					Log.i("info", url);
					XMLParser parser = new XMLParser();
					// The handler and code 101 are handed to the parser; the handler's case 101
					// reports interface errors.
					result = parser.getXmlFromUrl(url, handler, 101);
					if (result != null) {
						try {
							body = (MsgBody) new JsonUtil().parseJson(result,MsgBody.class);
						} catch (Exception e) {
							// A reply that is not JSON leaves body unset, so 102 offers a retry.
							e.printStackTrace();
						}
					}
					// Only errorCode "0" counts as success, and pushMsg is parsed before code 0 is
					// posted so the handler can read it.
					if (body != null && body.getErrorCode().equals("0")) {
						pushMsg = (PushMsg) new JsonUtil().parseJsonSubObject(body.getMsgBody(),PushMsg.class);
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(102);
					}

				}
			}).start();
		}
	}

	String token;
	String result = "";


	private void setWait() {
		loading_img.setVisibility(View.GONE);
		loading_text.setText("点击重新加载!");
		loading_text.setTextColor(getResources().getColor(R.color.gray));
		// The panel accepts taps only after setWait, so a load in progress cannot be restarted.
		pro.setClickable(true);
	}
	
	private void setListener() {
		pro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loading_img.setVisibility(View.VISIBLE);
				loading_text.setText("加载中...");
				loading_text.setTextColor(getResources().getColor(R.color.black));
				// Clicks stay off while the request runs, so repeated taps do not start parallel
				// threads.
				pro.setClickable(false);
				loadData();
			}
		});
		top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Steps back through pages opened inside the WebView and closes the screen only
				// when there is no history.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		text_big.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toast != null) {
					toast.cancel();
				}
				// Increment first and clamp after: at level 5 a tap gives 6, which is reset to 5
				// with a toast, and setFont reapplies level 5.
				fontSize++;
				if (fontSize > 5) {
					fontSize = 5;
					toast = ToastUtils.getToast(PushMessageActivity.this, "已经最大！");
					toast.show();
				}
				setFont(fontSize);
			}
		});

		text_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toast != null) {
					toast.cancel();
				}
				fontSize--;
				// At level 1 a tap gives 0, which is reset to 1 with a toast.
				if (fontSize <= 0) {
					fontSize = 1;
					toast = ToastUtils.getToast(PushMessageActivity.this, "已经最小！");
					toast.show();
				}
				setFont(fontSize);
			}

		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pushMsg == null) {
					return;
				}
				Intent intent = new Intent(PushMessageActivity.this,
						ShareActivity.class);
				intent.putExtra("title", pushMsg.getTitle());
				intent.putExtra("url", pushMsg.getContent());
				startActivity(intent);
			}
		});

		webView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes Back only when the WebView has history; returning false otherwise lets
				// the activity handle the key and close.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 设置字体
	 * 
	 * @param size
	 *            字体级别
	 */
	private void setFont(int size) {
		// Values outside 1 to 5 leave the size unchanged, but both button handlers clamp before
		// calling.
		switch (size) {
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
	}

	// Created on the main thread with the no-argument constructor, so these cases run where views
	// may be changed while the worker thread only posts codes.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 加载数据点击或者开始
				// The bridge is added only on API 17 and later, where script can reach only the
				// methods marked @JavascriptInterface.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					WebViewImageListener tc = new WebViewImageListener(
							PushMessageActivity.this);
					webView.addJavascriptInterface(tc, "javaShowImage");
				}
				// 类型1、2直接作为html字符串显示，其他类型作为链接打开
				if (pushMsg.getDataType().equals(text_type)
						|| pushMsg.getDataType().equals(html_type)) {
					webView.loadDataWithBaseURL(null, pushMsg.getContent(),
							"text/html", "utf-8", null);
				} else {
					webView.loadUrl(pushMsg.getContent());
				}

				// Installing this client keeps links inside the WebView, and its onPageFinished
				// hides the loading panel.
				webView.setWebViewClient(new MyWebViewClient());

				break;
			case 9:
				ToastUtils.getToast(PushMessageActivity.this, "没有可用的网络，请检查设置").show();
				setWait();
				break;
			case 101:// 加载接口错误
				ToastUtils.getToast(PushMessageActivity.this,
						getResources().getString(R.string.error_msg)).show();
				setWait();
				break;
			case 102:// 网络正常，接口正常 ,数据理解异常
				ToastUtils.getToast(PushMessageActivity.this, "数据异常").show();
				setWait();
				break;
			}
		}
	};

	// 系统默认会通过手机浏览器打开网页，为了能够直接通过WebView显示网页，则必须设置
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			pro.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}

	// Exposed to page script as javaShowImage, so the loaded HTML can ask for the width and open
	// an image.
	class WebViewImageListener {
		private Context context;

		public WebViewImageListener(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public int getScreenWidth() {
			Display d = getWindowManager().getDefaultDisplay();
			// Returns half the display width in pixels, e.g. 540 on a 1080-pixel-wide screen.
			return d.getWidth() / 2;
		}

		@JavascriptInterface
		public void showImage(String imageSrc) {
			Intent intent = new Intent();
			intent.putExtra("image", imageSrc);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(imageSrc);
		}
	}
}
