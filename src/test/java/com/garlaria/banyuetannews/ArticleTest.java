/*
 * Tests the article screen and the picture screen against the test server. Helpers write TSV rows
 * for the server to serve and build each activity with its URL or picture in the intent. They then
 * wait until the WebView shadow records the HTML that was loaded. Assertions read the shadows of
 * the WebView, toasts, connectivity and started intents. Constant.FONT is static state that one
 * article screen hands to the next; resetFont puts it back to 3 after each test so every test
 * starts from the same size.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaria.banyuetannews.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class ArticleTest {
	/**
	 * The id 7 in ART matches the article rows that article() writes, and the image URL is both
	 * embedded in the body and expected in the image intent.
	 */
	static final String HOST = "http://api3.news.example", IMG = HOST + "/files/pic1.png", ART = HOST + "/GetContent.aspx?id=7";

	static NewsContentActivity open(String url) {
		return Robolectric.buildActivity(NewsContentActivity.class, new Intent().putExtra("content_url", url)).setup().get();
	}

	static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	/**
	 * The items row links id 7 to its title, and the articles row holds the date, editor and body
	 * HTML that the first test looks for in the rendered page.
	 */
	static void article() throws Exception {
		TestServer.write("items.tsv", "5\t7\t标题一\t摘要\t\t2013-09-26");
		TestServer.write("articles.tsv", "7\t2013-09-26 10:00:00\tnull\t编辑甲\t责编\t\t<p>正文<a href=\"http://x.example/\">链</a><img src=\"" + IMG + "\"></p>");
	}

	static NewsContentActivity loaded() throws Exception {
		TestServer.start();
		article();
		NewsContentActivity a = open(ART);
		// The article counts as rendered once loadDataWithBaseURL has been recorded, so this wait
		// marks the end of the fetch and templating.
		TestServer.idleUntil(() -> web(a).getLastLoadDataWithBaseURL() != null);
		return a;
	}

	static boolean toast(String text) {
		return ShadowToast.showedCustomToast(text, R.id.toast_msg);
	}

	/**
	 * Clearing the active network info is what makes the screens treat the device as offline.
	 */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * down is the gesture's start time and at is this event's time; the event has no meta state.
	 */
	static void touch(View v, int action, long down, long at, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	static TextSize size(Activity a) {
		return ((WebView) a.findViewById(R.id.webview)).getSettings().getTextSize();
	}

	@After
	public void resetFont() {
		// Restores the size that tests assume at the start.
		Constant.FONT = 3;
	}

	/** The fetched article fills abc.html; share and the page's images open their screens. */
	@Test
	public void articleFillsTheTemplateAndItsShareAndImagesOpenTheirPages() throws Exception {
		NewsContentActivity a = loaded();
		ShadowWebView.LoadDataWithBaseURL load = web(a).getLastLoadDataWithBaseURL();
		assertEquals("text/html", load.mimeType);
		assertTrue(load.data, load.data.contains("<h1>标题一</h1>"));
		assertTrue(load.data, load.data.contains("2013-09-26 10:00:00 来源： 编辑：编辑甲"));
		assertTrue(load.data, load.data.contains("<p>正文<a =\"http://x.example/\">链</a><img src=\"" + IMG + "\"></p>"));

		a.findViewById(R.id.share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("标题一", share.getStringExtra("title"));
		// The shared URL is built from the host and the id, not from the GetContent request URL.
		assertEquals(HOST + "/content/7.html", share.getStringExtra("url"));

		// The page reaches the listener under the name javaShowImage, and WebView exposes only
		// methods annotated with JavascriptInterface to page scripts, hence the two annotation
		// checks.
		NewsContentActivity.WebViewImageListener js = (NewsContentActivity.WebViewImageListener) web(a).getJavascriptInterface("javaShowImage");
		assertTrue(js.getClass().getMethod("showImage", String.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(js.getClass().getMethod("getScreenWidth").isAnnotationPresent(JavascriptInterface.class));
		js.showImage(IMG);
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowWebImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(IMG, image.getStringExtra("image"));
	}

	/** Text size steps 1..5 with the buttons, stops at the ends and is kept for the next article. */
	@Test
	public void fontButtonsStepTheTextSizeWithinOneToFiveAndTheNextArticleKeepsIt() throws Exception {
		// FONT 4 maps to LARGER when the page opens.
		Constant.FONT = 4;
		NewsContentActivity a = loaded();
		assertEquals(TextSize.LARGER, size(a));
		// From 4 the first click gives 5 and the second stays at 5, so the top end clamps.
		for (int i = 0; i < 2; i++) a.findViewById(R.id.text_big).performClick();
		assertEquals(TextSize.LARGEST, size(a));
		assertEquals(5, Constant.FONT);
		// Five clicks go 5, 4, 3, 2, 1 and then stay at 1, so the bottom end clamps too.
		for (int i = 0; i < 5; i++) a.findViewById(R.id.text_small).performClick();
		assertEquals(TextSize.SMALLEST, size(a));
		assertEquals(1, Constant.FONT);
		// A new article screen reads FONT 1 and opens at SMALLEST; one click up gives 2, which is
		// SMALLER.
		NewsContentActivity next = loaded();
		assertEquals(TextSize.SMALLEST, size(next));
		next.findViewById(R.id.text_big).performClick();
		assertEquals(TextSize.SMALLER, size(next));
	}

	/** Taps and swipes show or hide the bottom bar; the top back goes back in the page before leaving. */
	@Test
	public void bottomBarFollowsTapsAndSwipesAndTopBackGoesBackInThePageFirst() throws Exception {
		NewsContentActivity a = loaded();
		WebView wv = a.findViewById(R.id.webview);
		WebViewClient client = web(a).getWebViewClient();
		// Calling the client's callbacks by hand stands for a finished page load, after which the
		// pro loader must be hidden.
		client.onPageStarted(wv, "about:blank", null);
		client.onPageFinished(wv, "about:blank");
		assertEquals(View.GONE, a.findViewById(R.id.pro).getVisibility());

		View bar = a.findViewById(R.id.content_buttom);
		// Each click on content_lay toggles the bar, so two clicks bring it back.
		a.findViewById(R.id.content_lay).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		a.findViewById(R.id.content_lay).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		long t = SystemClock.uptimeMillis();
		// An upward swipe (y from 300 to 100) hides the bar, and the reverse swipe below shows it
		// again.
		touch(wv, MotionEvent.ACTION_DOWN, t, t, 100, 300);
		touch(wv, MotionEvent.ACTION_UP, t, t + 100, 100, 100);
		assertEquals(View.GONE, bar.getVisibility());
		touch(wv, MotionEvent.ACTION_DOWN, t, t + 200, 100, 100);
		touch(wv, MotionEvent.ACTION_UP, t, t + 300, 100, 300);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// With history available, top back must call goBack and keep the screen open.
		client.onPageStarted(wv, HOST + "/content/7.html", null);
		web(a).setCanGoBack(true);
		ShadowWebView.LoadDataWithBaseURL first = web(a).getLastLoadDataWithBaseURL();
		a.findViewById(R.id.top_back).performClick();
		assertEquals(1, web(a).getGoBackInvocations());
		assertFalse(a.isFinishing());
		// Waits until a new loadDataWithBaseURL record replaces the one captured before the press,
		// meaning the page was rendered again.
		TestServer.idleUntil(() -> web(a).getLastLoadDataWithBaseURL() != first);
		web(a).setCanGoBack(false);
		a.findViewById(R.id.top_back).performClick();
		// With no history left, top back finishes the activity.
		assertTrue(a.isFinishing());
	}

	/** Unreachable server (101), empty reply (10) and offline (9) toast and turn the loader into a tap-to-retry; share waits for the article. */
	@Test
	public void loadErrorsToastAndTheLoaderRetriesOnTap() throws Exception {
		TestServer.start();
		// Port 1 on the loopback address gives a connection expected to fail, which stands for an
		// unreachable server.
		NewsContentActivity a = open("http://127.0.0.1:1/GetContent.aspx?id=7");
		TestServer.idleUntil(() -> toast(a.getString(R.string.error_msg)));
		assertTrue(a.findViewById(R.id.pro).isClickable());
		assertEquals("点击重新加载!", ((TextView) a.findViewById(R.id.load_text)).getText().toString());
		a.findViewById(R.id.share).performClick();

		// article() is called only later in this test, so this first request has no article to
		// return.
		NewsContentActivity b = open(ART);
		TestServer.idleUntil(() -> toast("服务器数据异常，请重试！") && b.findViewById(R.id.pro).isClickable());
		b.findViewById(R.id.share).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		article();
		// Once the rows exist, a tap on the retry loader starts a new load and makes the loader
		// unclickable while it runs.
		b.findViewById(R.id.pro).performClick();
		assertFalse(b.findViewById(R.id.pro).isClickable());
		TestServer.idleUntil(() -> web(b).getLastLoadDataWithBaseURL() != null);

		offline();
		// The offline check happens during setup, so the toast and clickable loader are asserted
		// without waiting.
		NewsContentActivity c = open(ART);
		assertTrue(toast("没有可用的网络，请检查设置"));
		assertTrue(c.findViewById(R.id.pro).isClickable());
	}

	static ShowWebImageActivity image() {
		return Robolectric.buildActivity(ShowWebImageActivity.class, new Intent().putExtra("image", IMG)).setup().get();
	}

	/**
	 * With the MATRIX scale type, the x scale of the image matrix is the zoom actually shown.
	 */
	static float scale(ImageView iv) {
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Two down/up pairs at one point, 150 ms apart, make a double tap for a gesture detector.
	 */
	static void doubleTap(View v, long t) {
		touch(v, MotionEvent.ACTION_DOWN, t, t, 100, 100);
		touch(v, MotionEvent.ACTION_UP, t, t + 50, 100, 100);
		touch(v, MotionEvent.ACTION_DOWN, t + 150, t + 150, 100, 100);
		touch(v, MotionEvent.ACTION_UP, t + 150, t + 200, 100, 100);
	}

	/** The picture is downloaded from the server, shown in iv_photo and zooms on double tap and pinch. */
	@Test
	public void imagePageShowsTheDownloadedPictureWithDoubleTapAndPinchZoom() throws Exception {
		TestServer.start();
		TestServer.copyFile("pic1.png");
		ShowWebImageActivity a = image();
		ImageView iv = a.findViewById(R.id.iv_photo);
		// The 64x48 picture is smaller than the view, so a fitted picture has a scale above 1.
		TestServer.idleUntil(() -> iv.getScaleType() == ImageView.ScaleType.MATRIX && scale(iv) > 1);
		assertEquals(64, iv.getDrawable().getIntrinsicWidth());
		assertEquals(48, iv.getDrawable().getIntrinsicHeight());
		float fit = scale(iv);
		// Fitting takes the smaller of the two ratios, so the whole picture stays inside the view.
		assertEquals(Math.min(iv.getWidth() / 64f, iv.getHeight() / 48f), fit, 0.01);
		long t = SystemClock.uptimeMillis();
		doubleTap(iv, t);
		// The first double tap doubles the fitted scale, and the second one below goes back to it.
		assertEquals(2 * fit, scale(iv), 0.01);
		doubleTap(iv, t + 1000);
		assertEquals(fit, scale(iv), 0.01);

		t += 2000;
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		// x positions of the two pointers per event; their distances are 200, 240 and 300 from the
		// second event on, and the asserted fit*300/240 (1.25x) shows the zoom counted from the
		// first move to the last.
		float[][] xs = { { 100, 100 }, { 50, 250 }, { 30, 270 }, { 0, 300 } };
		// The second pointer's down carries pointer index 1 in the action's index bits.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = xs[i][0];
			pc[1].x = xs[i][1];
			pc[0].y = pc[1].y = 150;
			// The first event has one pointer and the rest have two, with events 20 ms apart and
			// all at y 150.
			iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertEquals(fit * 300 / 240, scale(iv), 0.01);
	}

	/** A failed download and no network show their toast and the default picture. */
	@Test
	public void failedDownloadAndOfflineShowTheDefaultPicture() throws Exception {
		TestServer.start();
		ShowWebImageActivity a = image();
		ImageView iv = a.findViewById(R.id.iv_photo);
		// pic1.png is not copied in this test, so the download fails, and the wait is for exactly
		// that one toast.
		TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(toast("数据异常，网络超时!"));
		// assertSame checks that the activity's own default bitmap object is the one shown, not
		// just a picture of equal size.
		assertSame(a.defaultBmp, ((BitmapDrawable) iv.getDrawable()).getBitmap());

		offline();
		ShowWebImageActivity b = image();
		assertTrue(toast("没有可用的网络，请检查设置"));
		assertSame(b.defaultBmp, ((BitmapDrawable) ((ImageView) b.findViewById(R.id.iv_photo)).getDrawable()).getBitmap());
	}
}
