/*
 * Tests sharing. ShareActivity shows a grid of six platforms. A tap opens ShareContentActivity
 * with the platform title, content URL and grid position as type, and that page sends the edited
 * text through the platform's client app. Installed client apps are faked through the shadow
 * package manager, and outcomes are read from the latest custom toast. Cases cover a full send,
 * the QZone and WeChat client checks, a failed share, and sending while offline.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareTest {
	static final String URL = "http://api3.news.example/content/7.html";

	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		// Registers a package so a check for that client app finds it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	static String toast() {
		// Reads the text in the latest toast's custom view; throws if no toast was shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	static ShareActivity grid() {
		return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("title", "标题一").putExtra("url", URL)).setup().get();
	}

	static Intent tap(ShareActivity s, int pos) {
		((GridView) s.findViewById(R.id.gridview)).performItemClick(null, pos, pos);
		// Idling runs the click's posted work before the started intent is read; the result is
		// null when nothing started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(s).getNextStartedActivity();
	}

	static ShareContentActivity page(int type, String palm) {
		return Robolectric.buildActivity(ShareContentActivity.class, new Intent().putExtra("palm_title", palm)
				.putExtra("share_content", "标题一").putExtra("content_url", URL).putExtra("type", type)).setup().get();
	}

	/** Six platforms in order with title and icon; a tap opens the content page, which sends the edited text and closes. */
	@Test
	public void gridOpensTheContentPageWhichSendsTheEditedTextThroughThePlatform() throws Exception {
		ShareActivity s = grid();
		GridView gv = s.findViewById(R.id.gridview);
		String[] names = { "SinaWeibo", "TencentWeibo", "QZone", "Wechat", "WechatMoments", "Renren" };
		String[] titles = { "新浪微博", "腾讯微博", "QQ空间", "微信", "朋友圈", "人人网" };
		assertEquals(6, gv.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], ((Platform) gv.getAdapter().getItem(i)).getName());
			// After setup, the grid has one child per platform in adapter order.
			assertEquals(titles[i], ((TextView) gv.getChildAt(i).findViewById(R.id.palm_title)).getText().toString());
			assertNotNull(names[i], ((ImageView) gv.getChildAt(i).findViewById(R.id.palm_icon)).getDrawable());
		}

		Intent it = tap(s, 0);
		assertEquals(ShareContentActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(s.getString(R.string.sinaweibo), it.getStringExtra("palm_title"));
		assertEquals(URL, it.getStringExtra("content_url"));
		// type equals the tapped grid position.
		assertEquals(0, it.getIntExtra("type", -1));

		// With the client installed, the send goes to it as an ACTION_SEND intent addressed to
		// that package.
		install("com.sina.weibo");
		ShareContentActivity c = Robolectric.buildActivity(ShareContentActivity.class, it).setup().get();
		assertEquals(s.getString(R.string.sinaweibo), ((TextView) c.findViewById(R.id.top_title)).getText().toString());
		EditText text = c.findViewById(R.id.share_txt);
		assertEquals("标题一", text.getText().toString());
		text.setText("改过的话");
		c.findViewById(R.id.top_button).performClick();
		// The page finishing signals that the share went through.
		TestServer.idleUntil(c::isFinishing);
		assertEquals("分享成功", toast());
		Intent sent = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.sina.weibo", sent.getPackage());
		// The sent text is "@", then the share_from string, then the edited text, then the URL,
		// with no separators.
		assertEquals("@" + c.getString(R.string.share_from) + "改过的话" + URL, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** QZone, WeChat and Moments stop at their toast while the client is missing and open the page once it is there. */
	@Test
	public void clientChecksStopAtTheirToastUntilTheClientIsInstalled() throws Exception {
		ShareActivity s = grid();
		for (int pos = 2; pos <= 4; pos++) {
			// Positions 2 to 4 are QZone, WeChat and Moments; QZone shows qq_client_inavailable
			// and the other two show wechat_client_inavailable.
			assertNull(tap(s, pos));
			assertEquals(s.getString(pos == 2 ? R.string.qq_client_inavailable : R.string.wechat_client_inavailable), toast());
		}
		install("com.qzone");
		install("com.tencent.mm");
		for (int pos = 2; pos <= 4; pos++) {
			// Once the clients are installed, each tap opens the page with type equal to its
			// position.
			assertEquals(pos, tap(s, pos).getIntExtra("type", -1));
		}
	}

	/** A failed share keeps the page with its toast; offline nothing is sent. */
	@Test
	public void failedShareKeepsThePageAndOfflineSendsNothing() throws Exception {
		// Type 3 with no WeChat client installed: the send fails with a toast, the page stays open
		// and the latest dialog is no longer showing.
		ShareContentActivity c = page(3, "微信");
		c.findViewById(R.id.top_button).performClick();
		TestServer.idleUntil(() -> ShadowToast.showedCustomToast("分享失败", R.id.toast_msg));
		assertFalse(c.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		install("com.tencent.mm");
		// With the client installed but no network, sending only shows the no-network toast and
		// starts nothing.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		c.findViewById(R.id.top_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有可用的网络，请检查设置", toast());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(c.isFinishing());
	}
}
