/*
 * Tests push messages. A notification-opened broadcast with an RID in its JSON extra starts the
 * push screen, which fetches that message from push.tsv and shows it in a WebView. Cases cover
 * normal display, offline and bad replies with tap-to-retry, a link-type message loaded as a URL,
 * the text size limits, sharing, and back-key handling between the WebView history and closing the
 * screen.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PushMessageTest {

	static Intent opened(String rid) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		intent.putExtra(JPushInterface.EXTRA_ALERT, "推送标题");
		// The message id travels as RID inside the JSON extra.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"RID\":\"" + rid + "\"}");
		return intent;
	}

	static PushMessageActivity open(String rid) {
		// Aims the same intent straight at PushMessageActivity, skipping the broadcast.
		Intent intent = opened(rid).setClass(RuntimeEnvironment.getApplication(), PushMessageActivity.class);
		return Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
	}

	static ShadowWebView web(PushMessageActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	static void waitToast(String text) throws InterruptedException {
		TestServer.idleUntil(() -> ShadowToast.showedCustomToast(text, R.id.toast_msg));
	}

	@Test
	public void openedNotificationStartsPushScreenShowingTheFetchedMessage() throws Exception {
		TestServer.start();
		TestServer.write("push.tsv", "7\t推送标题\t2\t<p>推送正文</p>\tt");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(opened("7"));
		// Idling the main looper delivers the broadcast, whose handling starts the push screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushMessageActivity.class.getName(), started.getComponent().getClassName());
		ShadowWebView web = web(Robolectric.buildActivity(PushMessageActivity.class, started).setup().get());
		TestServer.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		// Types 1 and 2 in these tests are shown through loadDataWithBaseURL, while type 3 is
		// loaded as a URL.
		assertEquals("<p>推送正文</p>", web.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void offlineAndBadReplyOfferRetryThatLoadsOtherTypesAsUrl() throws Exception {
		TestServer.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be restored for the retries.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		PushMessageActivity a = open("9");
		waitToast("没有可用的网络，请检查设置");
		TextView hint = a.findViewById(R.id.load_text);
		assertEquals("点击重新加载!", hint.getText().toString());
		a.findViewById(R.id.share).performClick();
		// Share starts nothing while no message has loaded.
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With no message 9 on the server, clicking pro gives the data error toast and restores
		// the retry hint.
		a.findViewById(R.id.pro).performClick();
		waitToast("数据异常");
		assertEquals("点击重新加载!", hint.getText().toString());
		Files.write(new File(TestServer.DATA, "push.tsv").toPath(), new byte[] { (byte) 0xff }); // a reply that is not JSON
		a.findViewById(R.id.pro).performClick();
		// No toast is awaited here; the hint coming back shows the unreadable reply was handled.
		TestServer.idleUntil(() -> hint.getText().toString().equals("点击重新加载!"));

		TestServer.write("push.tsv", "9\t链接消息\t3\thttp://www.magazine.example/p9.html\tt");
		a.findViewById(R.id.pro).performClick();
		TestServer.idleUntil(() -> web(a).getLastLoadedUrl() != null);
		assertEquals("http://www.magazine.example/p9.html", web(a).getLastLoadedUrl());
		// A URL-type message is not also loaded as data.
		assertNull(web(a).getLastLoadDataWithBaseURL());
	}

	@Test
	public void fontButtonsStopAtFiveAndOneAndShareTakesTitleAndContent() throws Exception {
		TestServer.start();
		TestServer.write("push.tsv", "5\t纯文字\t1\t正文文字\tt");
		PushMessageActivity a = open("5");
		TestServer.idleUntil(() -> web(a).getLastLoadDataWithBaseURL() != null);
		WebSettings settings = ((WebView) a.findViewById(R.id.webview)).getSettings();
		// Five clicks each way must reach the limit and show its toast without going past LARGEST
		// or SMALLEST.
		for (int i = 0; i < 5; i++) a.findViewById(R.id.text_big).performClick();
		assertEquals(WebSettings.TextSize.LARGEST, settings.getTextSize());
		assertTrue(ShadowToast.showedCustomToast("已经最大！", R.id.toast_msg));
		for (int i = 0; i < 5; i++) a.findViewById(R.id.text_small).performClick();
		assertEquals(WebSettings.TextSize.SMALLEST, settings.getTextSize());
		assertTrue(ShadowToast.showedCustomToast("已经最小！", R.id.toast_msg));

		a.findViewById(R.id.share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("纯文字", share.getStringExtra("title"));
		// The url extra carries the message content, not an address.
		assertEquals("正文文字", share.getStringExtra("url"));

		// back from a followed link shows the message without loading it anew; then back leaves
		ShadowWebView.LoadDataWithBaseURL shown = web(a).getLastLoadDataWithBaseURL();
		// These entries stand for the shown message and a link followed from it.
		web(a).pushEntryToHistory("about:blank");
		web(a).pushEntryToHistory("http://www.magazine.example/a.html");
		View wv = a.findViewById(R.id.webview);
		View.OnKeyListener key = ReflectionHelpers.getField(ReflectionHelpers.getField(wv, "mListenerInfo"), "mOnKeyListener");
		// The key listener is read from View's private listener info so back can be sent straight
		// to it; it must consume the event.
		assertTrue(key.onKey(wv, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		web(a).pushEntryToHistory("http://www.magazine.example/b.html");
		a.findViewById(R.id.top_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The last loaded data object is unchanged, so going back did not reload the message.
		assertSame(shown, web(a).getLastLoadDataWithBaseURL());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.top_back).performClick();
		// With no history left, back finishes the screen.
		assertTrue(a.isFinishing());
	}
}
