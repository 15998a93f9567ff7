/*
 * Shows one news article: a worker thread fetches XML from the URL passed in the launching intent,
 * parses it into content items, and posts a result code to the handler on the main thread. Code 0
 * fills an HTML asset template with the first item's fields and loads it into the WebView. Codes
 * 9, 10 and 101 turn the loading bar into a tap-to-retry control that runs loadData again. Text
 * size is a level from 1 to 5 shared through Constant.FONT. The WebView client records started
 * page URLs so that going back can reload the article page.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaria.banyuetannews.bean.ContentItem;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;
import com.garlaria.banyuetannews.utils.XMLParser;
import com.garlaria.banyuetannews.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 新闻内容
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class NewsContentActivity extends Activity implements View.OnTouchListener {
	private ImageView top_back; // 返回键
	private TextView top_title; // 标题
	private TextView news_title; // 新闻标题
	private TextView news_time, news_edit, news_from; // 时间

	private RelativeLayout text_big, text_small, share; // 放大字体，缩小字体，分享
	private LinearLayout bottom_lay; // 底部部分
	private RelativeLayout content_lay;

	private ImageView loading_img; // 等待动画
	private TextView loading_text; // 等待提示
	private RelativeLayout pro; // 等待条

	private WebView webView;

	private String xml = ""; // 服务器返回编码后的数据
	private LoadingDialog loadingDialog;
	// Set by the worker thread before message 0 or 10 is posted; only index 0 is ever displayed or
	// shared.
	private List<ContentItem> contents = null;// 列表内容对象
	// Level 1 (smallest) to 5 (largest), turned into a WebSettings.TextSize by setFont.
	private int fontSize = 1; // 设置字体
	private String dataUrl = ""; // 内容页的链接
	private WebSettings settings;

	// s_y is the touch-down Y, e_y the release Y and y their difference; onTouch uses the sign of
	// y to show or hide the bottom bar.
	float s_y, e_y, y;// 底部滑动值

	// Filled HTML built by initHtml; null until initHtml succeeds, which message 0 treats as a
	// data error.
	StringBuilder content; // 处理后的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_content_activity);
		// Article feed URL from the caller; loadData reads it, so it must be set before initView
		// runs.
		dataUrl = getIntent().getStringExtra("content_url");
		initView();
	}

	private void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_back.setVisibility(View.VISIBLE);

		news_title = (TextView) findViewById(R.id.news_title);
		news_time = (TextView) findViewById(R.id.news_time);
		news_from = (TextView) findViewById(R.id.news_from);
		news_edit = (TextView) findViewById(R.id.news_edit);

		content_lay = (RelativeLayout) findViewById(R.id.content_lay);
		bottom_lay = (LinearLayout) findViewById(R.id.content_buttom);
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

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		settings = webView.getSettings();
		settings.setSupportZoom(true); // 支持缩放
		
		// Maps the WebView's current TextSize to a level; the lines below then apply and adopt the
		// stored Constant.FONT level.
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

		// A stored level outside 1–5 falls through setFont's switch and leaves the WebView size as
		// it is.
		setFont(Constant.FONT);
		fontSize = Constant.FONT;

		loadData();
		setListener();
	}

	// Without a network it posts 9 at once. Otherwise a worker thread fetches and parses, then
	// posts 0 if at least one item came back, or 10 for a null or empty result. The handler and
	// code 101 are passed to the parser, and the handler treats 101 as a load error.
	private synchronized void loadData() {
		if (NetWorkUtil.getNetWork(this)) {
			new Thread(new Runnable() {
				XMLParser parser = new XMLParser();
				@Override
				public void run() {
					// Runs off the main thread, so fields are set here and the views are touched
					// only through handler messages.
					xml = parser.getXmlFromUrl(dataUrl, handler, 101);
					try {
						InputStream in = new ByteArrayInputStream(xml
								.getBytes("UTF-8"));
						// 进行xml解析，并且得到一个ContentItem列表
						contents = parser.parseContentItem(in);
						if (contents != null && contents.size() != 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(10);
						}
					} catch (Exception e) {
						// On an encoding or parse exception no message is posted, so the loading
						// bar stays in its loading state.
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(9);
		}
	}

	// Turns the loading bar into a retry button; the click listener on pro reverses this and calls
	// loadData.
	private void setWait() {
		loading_img.setVisibility(View.GONE);
		loading_text.setText("点击重新加载!");
		loading_text.setTextColor(getResources().getColor(R.color.gray));
		pro.setClickable(true);
	}

	private void setListener() {
		pro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_img.setVisibility(View.VISIBLE);
				loading_text.setText("加载中...");
				loading_text.setTextColor(getResources().getColor(R.color.black));
				// Disabled before reloading so that repeated taps cannot start parallel fetches;
				// setWait enables it again.
				pro.setClickable(false);
				loadData();
			}
		});

		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back through WebView history first; the activity closes only when the
				// WebView has no history to go back to.
				if (webView.canGoBack()) {
					setWebBack();
				} else {
					NewsContentActivity.this.finish();
				}
			}
		});

		text_big.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps up one level and clamps at 5, so 5 stays 5. Storing it in Constant.FONT
				// makes the next article screen start at this level.
				fontSize++;
				if (fontSize > 5) {
					fontSize = 5;
				}
				Constant.FONT = fontSize;
				setFont(fontSize);
			}
		});

		text_small.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamps at 1: from 1 the decrement gives 0, which is reset to 1.
				fontSize--;
				if (fontSize <= 0) {
					fontSize = 1;
				}
				Constant.FONT = fontSize;
				setFont(fontSize);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is nothing to share until an article has been parsed.
				if (contents == null || contents.size() == 0) {
					return;
				}
				Intent intent = new Intent(NewsContentActivity.this,
						ShareActivity.class);
				intent.putExtra("title", contents.get(0).getZtitle());
				intent.putExtra("url", contents.get(0).getContenturl());
				startActivity(intent);
			}
		});

		// 点击回退
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes the back key only when the WebView can go back; returning false leaves
				// it to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						setWebBack();
						return true;
					}
				}
				return false;
			}
		});

		webView.setOnTouchListener(this);

		content_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("info", "---content_lay---");
				if (bottom_lay.getVisibility() == View.VISIBLE) {
					bottom_lay.setVisibility(View.GONE);
				} else {
					bottom_lay.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	// Latest URL whose load started, set by MyWebViewClient.
	String pageUrl = "";
	// Every URL started in the WebView since the last clear, in order; cleared on return to the
	// article page.
	List<String> urls = new ArrayList<String>();

	// After goBack, compares pageUrl with the first recorded page. When the first entry is
	// about:blank, the article page is the second entry. On a match, message 0 builds and loads
	// the article HTML again and the URL list starts over.
	private void setWebBack() {
		webView.goBack();
		if (urls.get(0).equals("about:blank")) {
			if (pageUrl.equals(urls.get(1))) {
				// 返回到webView的第一页
				handler.sendEmptyMessage(0);
				urls.clear();
			}
		} else {
			if (pageUrl.equals(urls.get(0))) {
				// 返回到webView的第一页
				handler.sendEmptyMessage(0);
				urls.clear();
			}
		}

	}

	// Maps level 1–5 to a TextSize; any other value leaves the current size unchanged.
	private void setFont(int size) {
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

	// Created on the main thread, so messages from the worker thread are handled there. Codes: 0
	// means the article is ready, 9 no network, 10 a null or empty parse result, 101 a load error
	// from the parser.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 加载并显示webview
				initHtml();
				news_title.setText(contents.get(0).getZtitle());
				// Keeps only the text before the first space of the last-hits field.
				news_time.setText(contents.get(0).getLasthitsdate().split(" ")[0]);
				news_edit.setText(contents.get(0).getBianji());
				news_from.setText(contents.get(0).getSource());
				// The header views are filled but hidden; the template HTML shows these fields
				// instead.
				news_title.setVisibility(View.GONE);
				news_time.setVisibility(View.GONE);
				news_edit.setVisibility(View.GONE);
				news_from.setVisibility(View.GONE);

				WebViewImageListener tc = new WebViewImageListener(
						NewsContentActivity.this);
				// 给WebView设置监听
				/*
				 * 第一个参数:监听者对象
				 * 第二个参数；js中使用的对象名
				 */
				webView.addJavascriptInterface(tc, "javaShowImage");

				if (content != null) {
					webView.loadDataWithBaseURL(null, content.toString(),
							"text/html", "utf-8", null);
					System.out.println("---->" + content.toString());
				} else {
					ToastUtils.getMyToast(NewsContentActivity.this, "数据异常").show();
					NewsContentActivity.this.finish();
				}		
				// Its onPageStarted feeds the pageUrl and urls used by setWebBack.
				webView.setWebViewClient(new MyWebViewClient());
				break;
			case 9:
				ToastUtils.getToast(NewsContentActivity.this, "没有可用的网络，请检查设置").show();
				setWait();
				break;
			case 10:
				ToastUtils.getToast(NewsContentActivity.this, "服务器数据异常，请重试！").show();
				setWait();
				break;
			case 101:
				ToastUtils.getMyToast(NewsContentActivity.this,
						getResources().getString(R.string.error_msg)).show();
				setWait();
				break;
			default:
				break;
			}
		}
	};

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageUrl = url;
			urls.add(url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the loading bar when any page finishes loading.
			pro.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}

	// Methods exposed to page JavaScript; on newer Android versions only methods marked
	// @JavascriptInterface can be called from scripts.
	class WebViewImageListener {
		private Context context;

		public WebViewImageListener(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public int getScreenWidth() {
			Display d = getWindowManager().getDefaultDisplay();
			// Half the display width in pixels, e.g. 1080 gives 540.
			return d.getWidth() / 2;
		}

		@JavascriptInterface
		public void showImage(String imageSrc) {
			// Opens ShowWebImageActivity with the image source string as the "image" extra.
			Intent intent = new Intent();
			intent.putExtra("image", imageSrc);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(imageSrc);
			// 跳转到显示图片的Activity里面
		}
	}

	// Fills the abc.html asset template by replacing the {title}, {Lasthitsdate}, {source},
	// {Bianji} and {content} placeholders with the first item's fields. On any failure, content
	// keeps its previous value.
	public void initHtml() {
		// Removes every literal "href" from the body, so anchor tags lose the name of their link
		// attribute.
		String bodyContent = contents.get(0).getZcontent().replaceAll("href", "");
		String source, bianji;
		// Source and editor fall back to empty text when missing, or when the feed sends the
		// literal text "null".
		if (contents.get(0).getSource() != null
				&& !contents.get(0).getSource().equals("null")) {
			source = contents.get(0).getSource();
		} else {
			source = "";
		}
		if (contents.get(0).getBianji() != null
				&& !contents.get(0).getBianji().equals("null")) {
			bianji = contents.get(0).getBianji();
		} else {
			bianji = "";
		}

		String fileName = "abc.html";

		try {
			InputStream in = getResources().getAssets().open(fileName);
			// Takes available() as the full asset size and reads it in one call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();

			String res = EncodingUtils.getString(buffer, "UTF-8");
			content = new StringBuilder(res.replace("{title}",
					contents.get(0).getZtitle())
					.replace("{Lasthitsdate}",
							contents.get(0).getLasthitsdate())
					.replace("{source}", source).replace("{Bianji}", bianji)
					.replace("{content}", bodyContent));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 该函数的功能是把字符串strSource中的strFrom字符串用strTo代替，并返回结果。
	 */
	public static String replace(String strSource, String strFrom, String strTo) {
		// 如果源字符串为空，则直接返回
		if (strSource == null) {
			return null;
		}
		// Copies the text between matches into a buffer, adding strTo after each piece; with no
		// match, the string is returned unchanged. Example: replace("a-b-c", "-", "+") appends
		// "a+" and then "b+", then the tail "c", giving "a+b+c".
		int i = 0;
		// 得到被替换对象的位置序号
		if ((i = strSource.indexOf(strFrom, i)) >= 0) {
			char[] cSrc = strSource.toCharArray();
			char[] cTo = strTo.toCharArray();
			int len = strFrom.length();
			StringBuffer buf = new StringBuffer(cSrc.length);
			buf.append(cSrc, 0, i).append(cTo);
			i += len;
			int j = i;
			// Each search starts just after the previous match, so inserted text is never scanned
			// again.
			while ((i = strSource.indexOf(strFrom, i)) > 0) {
				buf.append(cSrc, j, i - j).append(cTo);
				i += len;
				j = i;
			}
			buf.append(cSrc, j, cSrc.length - j);
			strSource = buf.toString();
		}
		return strSource;
	}
	
	/**************** 友盟统计 ***********************/
	@Override
	protected void onResume() {
		// Page analytics are reported only while a network is available; onPause uses the same
		// check, so start and end calls pair up when connectivity has not changed.
		if (NetWorkUtil.getNetWork(this)) {
			MobclickAgent.onPageStart("内容页");
			MobclickAgent.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (NetWorkUtil.getNetWork(this)) {
			MobclickAgent.onPageEnd("内容页");
			MobclickAgent.onPause(this);
		}
		super.onPause();
	}
	
	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A release below the press point (down at 100, up at 160, y = 60) shows the bottom bar;
		// any other release, including a tap with no movement, hides it. Returning false lets the
		// WebView still receive and scroll with the touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			e_y = event.getY();
			y = e_y - s_y;
			if(y > 0){
				bottom_lay.setVisibility(View.VISIBLE);
			}else {
				bottom_lay.setVisibility(View.GONE);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			s_y = event.getY();
			break;
		default:
			break;
		}
		return false;
	}
	
	
}
