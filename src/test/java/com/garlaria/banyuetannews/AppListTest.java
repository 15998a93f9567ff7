/*
 * Robolectric tests of AppActivity's recommended-apps list, fed by a local TestServer. The first
 * checks that rows come from the server's tab-separated data, that the entry carrying this app's
 * own name is left out, that icons load, and that taps open each row's link. The second serves one
 * image over a raw socket to AppImageLoaderTask. The third walks through empty, offline,
 * server-error and connection-failure replies, then retries by tapping the wait view.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaria.banyuetannews.utils.AppImageLoaderTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AppListTest {

	@Test
	public void serverAppsListedWithIconsWithoutOwnEntryAndTapsOpenTheirLinks() throws Exception {
		TestServer.start();
		TestServer.copyFile("app1.png");
		TestServer.copyFile("app2.png");
		// The first row carries this app's own name, so only the other two rows are expected; the
		// third row leaves one field empty.
		TestServer.write("apps.tsv", "1\t" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "\t本应用\t新闻\t2014\tapp1.png\thttp://dl.example/self.apk\t1.0",
				"2\t甲应用\t甲\t工具\t2014\tapp1.png\thttp://dl.example/a.apk\t1.2",
				"3\t乙应用\t乙\t工具\t2014\tapp2.png\t\t2.0");
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		ListView list = app.findViewById(R.id.app_list);
		// Loading is asynchronous, so the test waits for the adapter before asserting.
		TestServer.idleUntil(() -> list.getAdapter() != null);
		assertEquals(View.GONE, app.findViewById(R.id.wait_load_dlg).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
		assertEquals("甲应用", ((TextView) rows[0].findViewById(R.id.app_title)).getText().toString());
		assertEquals("乙应用", ((TextView) rows[1].findViewById(R.id.app_title)).getText().toString());
		// Each row's icon must end up as a decoded bitmap, not merely any drawable.
		TestServer.idleUntil(() -> ((ImageView) rows[0].findViewById(R.id.app_logo)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) rows[1].findViewById(R.id.app_logo)).getDrawable() instanceof BitmapDrawable);

		list.performItemClick(rows[0], 0, 0);
		assertEquals("http://dl.example/a.apk", shadowOf(app).getNextStartedActivity().getDataString());
		list.performItemClick(rows[1], 1, 1);
		// The row whose link field is empty opens a different fixed address.
		assertEquals("http://news-portal.example", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void anIconIsShownFromASingleDownload() throws Exception {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket c = server.accept(); OutputStream out = c.getOutputStream()) {
				// Closing the listening socket after one accept means only one download can
				// succeed, which is what the test name requires.
				server.close();
				// Reads the request up to its blank line, then answers with an HTTP/1.0 reply
				// holding the image bytes.
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				while (!in.readLine().isEmpty()) ;
				byte[] png = Files.readAllBytes(new File("stubs/data/files/app1.png").toPath());
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
				out.write(png);
			} catch (Exception e) {
			}
		}).start();
		ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
		new AppImageLoaderTask(icon).execute("http://127.0.0.1:" + server.getLocalPort() + "/app1.png");
		// Waits for either an image or a background, so a failed load also ends the wait and then
		// fails the assertion.
		TestServer.idleUntil(() -> icon.getDrawable() != null || icon.getBackground() != null);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void emptyOfflineAndFailedRepliesShowTheirToastsAndTheWaitViewRetries() throws Exception {
		TestServer.start();
		AppActivity empty = Robolectric.setupActivity(AppActivity.class);
		// Before any data is written, the activity is expected to show the no-apps toast and set
		// no adapter.
		TestServer.idleUntil(() -> ShadowToast.showedCustomToast("暂无推荐应用", R.id.toast_msg));
		assertEquals(View.GONE, empty.findViewById(R.id.wait_load_dlg).getVisibility());
		assertNull(((ListView) empty.findViewById(R.id.app_list)).getAdapter());

		ConnectivityManager cm = (ConnectivityManager) empty.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the toast and the retry text are checked at once, without idling,
		// so this path must run synchronously.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppActivity offline = Robolectric.setupActivity(AppActivity.class);
		assertTrue(ShadowToast.showedCustomToast("没有可用的网络，请检查设置", R.id.toast_msg));
		assertEquals("点击重新加载", ((TextView) offline.findViewById(R.id.load_text)).getText().toString());
		// The saved network is restored so later activities can load again.
		shadowOf(cm).setActiveNetworkInfo(online);

		Files.write(new File(TestServer.DATA, "apps.tsv").toPath(), new byte[] { (byte) 0xff }); // the server answers 500
		AppActivity error = Robolectric.setupActivity(AppActivity.class);
		TestServer.idleUntil(() -> "点击重新加载".equals(((TextView) error.findViewById(R.id.load_text)).getText().toString()));

		// The proxy port is saved and then pointed at a socket that is closed again, so requests
		// go to a port with nothing listening.
		String port = System.getProperty("http.proxyPort");
		AppActivity failed;
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			failed = Robolectric.setupActivity(AppActivity.class);
			TestServer.idleUntil(() -> ShadowToast.showedCustomToast("数据加载失败，请稍后重试", R.id.toast_msg));
		} finally {
			// Restored in finally, so later tests keep the original proxy port even if the wait
			// fails.
			System.setProperty("http.proxyPort", port);
		}
		View wait = failed.findViewById(R.id.wait_load_dlg);
		assertEquals("点击重新加载", ((TextView) failed.findViewById(R.id.load_text)).getText().toString());
		// After a failure the spinner is hidden and the wait view offers a retry.
		assertEquals(View.GONE, failed.findViewById(R.id.loadingImageView).getVisibility());
		TestServer.write("apps.tsv", "2\t甲应用\t甲\t工具\t2014\tapp1.png\thttp://dl.example/a.apk\t1.2");
		// Tapping the wait view retries with the new single-row data, which fills the list and
		// hides the wait view.
		wait.performClick();
		TestServer.idleUntil(() -> wait.getVisibility() == View.GONE);
		assertEquals(1, ((ListView) failed.findViewById(R.id.app_list)).getAdapter().getCount());
	}
}
