/*
 * Tests ColumnActivity, the column picking screen, and its effect on the main screen's tabs.
 * Columns and ads come either from TSV files on the test server or from rows cached in the
 * database. rows renders each list row through the adapter and appends a + or - for its checkbox.
 * ids lists a table's node ids with their names. started drains every intent the application
 * started and keeps the last one that matches. The second test checks that cached columns and ads
 * are kept when the device is offline or a request fails.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.Constant;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ColumnTest {

	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.column_title)).getText())
					.append(((CheckBox) row.findViewById(R.id.column_button)).isChecked() ? "+ " : "- ");
		}
		// Every entry ends with a space, so trim gives for example "国内- 国际+ 评论-".
		return s.toString().trim();
	}

	static String ids(String table) {
		return DBUtils.selectAllColumn(table, RuntimeEnvironment.getApplication()).stream()
				.map(c -> c.getNodeid() + c.getNodename()).collect(Collectors.toList()).toString();
	}

	/** Skips the launch screen's own intent. */
	static Intent started(Predicate<Intent> wanted) throws InterruptedException {
		Intent[] found = new Intent[1];
		TestServer.idleUntil(() -> {
			// Each call consumes one intent; a later match overwrites an earlier one, and a
			// non-match keeps the previous find.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				found[0] = wanted.test(i) ? i : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void serverColumnsReplaceCacheTicksChangeMainTabsAndAdsAdvanceAndOpen() throws Exception {
		TestServer.start();
		// Rows are id, name and order; the id 2 row does not appear in the list or in the cached
		// table asserted below.
		TestServer.write("columns.tsv", "2\t今日\t1", "5\t国内\t2", "6\t国际\t3", "7\t评论\t4");
		TestServer.write("ads.tsv", "ad1.png\thttp://ad.example/1\t甲\t1", "ad2.png\t\t乙\t1");
		TestServer.copyFile("ad1.png");
		TestServer.copyFile("ad2.png");
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		// Column 6 is seeded as chosen and 9 as a stale cached column; after the server load the
		// cache holds only 5, 6 and 7, and 国际 shows as checked.
		DBUtils.insert(DatabaseHelper.COLUMN_TABLE, first, 6, "国际");
		DBUtils.insert(DatabaseHelper.COLUMNS_TABLE, first, 9, "旧栏目");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		RadioGroup tabs = main.get().findViewById(R.id.rg_nav_content);
		TestServer.idleUntil(() -> tabs.getChildCount() == 2);
		main.get().findViewById(R.id.add_channel).performClick();
		Intent open = started(i -> i.getComponent().getClassName().equals(ColumnActivity.class.getName()));
		// Pausing main now means the resume at the end is what rebuilds its tabs.
		main.pause();

		ActivityController<ColumnActivity> cc = Robolectric.buildActivity(ColumnActivity.class, open).setup();
		ColumnActivity column = cc.get();
		ListView list = column.findViewById(R.id.column_list);
		ViewPager pager = column.findViewById(R.id.vp_ads);
		TestServer.idleUntil(() -> rows(list).equals("国内- 国际+ 评论-") && pager.getAdapter() != null);
		assertEquals("[5国内, 6国际, 7评论]", ids(DatabaseHelper.COLUMNS_TABLE));
		// Row 0 (国内, 5) is checked and row 1 (国际, 6) unchecked, leaving -1 and 5 in the chosen
		// table.
		list.getAdapter().getView(0, null, list).findViewById(R.id.column_button).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.column_button).performClick();
		assertEquals("[-1今日谈, 5国内]", ids(DatabaseHelper.COLUMN_TABLE));
		assertTrue(Constant.isChanged && Constant.sp.getBoolean("haveDB", false));

		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, DBUtils.selectAD(DatabaseHelper.AD_TABLE, column).size());
		// The first ad has a link and opens an ACTION_VIEW intent; the second has an empty link,
		// so its click must start no view intent.
		pager.findViewWithTag(Constant.ads.get(0).getImg()).performClick();
		assertEquals("http://ad.example/1", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
		pager.findViewWithTag(Constant.ads.get(1).getImg()).performClick();
		for (Intent i; (i = shadowOf(column).getNextStartedActivity()) != null; ) {
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());
		}
		// Page 1 followed by page 0 shows that auto-advance wraps round with two ads.
		TestServer.idleUntil(() -> pager.getCurrentItem() == 1);
		TestServer.idleUntil(() -> pager.getCurrentItem() == 0);
		column.findViewById(R.id.top_button).performClick();
		started(i -> i.getComponent().getClassName().equals(AppActivity.class.getName()));

		column.findViewById(R.id.top_back).performClick();
		// Destroying the screen must shut down its executor, or the timer would keep running.
		cc.pause().stop().destroy();
		assertTrue(((ExecutorService) ReflectionHelpers.getField(column, "scheduledExecutorService")).isShutdown());
		// On resume the main screen rebuilds its tabs from the changed table, so the second tab is
		// now 国内.
		main.resume();
		assertEquals(2, tabs.getChildCount());
		assertEquals("国内", ((TextView) tabs.getChildAt(1)).getText().toString());
	}

	@Test
	public void cachedColumnsAndAdsServeOfflineAndWhenServerFails() throws Exception {
		TestServer.start();
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		DBUtils.insert(DatabaseHelper.COLUMNS_TABLE, first, 5, "国内");
		DBUtils.insert(DatabaseHelper.COLUMNS_TABLE, first, 6, "国际");
		DBUtils.insertAd(DatabaseHelper.AD_TABLE, first, "http://api3.news.example/files/ad1.png", "http://ad.example/1");
		DBUtils.insertAd(DatabaseHelper.AD_TABLE, first, "http://api3.news.example/files/ad2.png", "");
		ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline part.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ColumnActivity offline = Robolectric.setupActivity(ColumnActivity.class);
		assertTrue(ShadowToast.showedCustomToast("没有可用的网络，请检查设置", R.id.toast_msg));
		assertEquals("国内- 国际-", rows((ListView) offline.findViewById(R.id.column_list)));
		assertEquals(2, ((ViewPager) offline.findViewById(R.id.vp_ads)).getAdapter().getCount());

		shadowOf(cm).setActiveNetworkInfo(online);
		String port = System.getProperty("http.proxyPort");
		// Binding an ephemeral port and closing it at once leaves a port where the requests are
		// expected to fail; the real port is restored in finally for later tests.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			ColumnActivity failed = Robolectric.setupActivity(ColumnActivity.class);
			TestServer.idleUntil(() -> ShadowToast.showedCustomToast(first.getString(R.string.error_msg), R.id.toast_msg));
			// The sleep and extra idle give late work a chance to overwrite the cache before the
			// cached rows are checked.
			Thread.sleep(300);
			TestServer.idleUntil(() -> true);
			assertEquals("国内- 国际-", rows((ListView) failed.findViewById(R.id.column_list)));
			assertEquals(2, ((ViewPager) failed.findViewById(R.id.vp_ads)).getAdapter().getCount());
			assertEquals("[5国内, 6国际]", ids(DatabaseHelper.COLUMNS_TABLE));
			assertEquals(2, DBUtils.selectAD(DatabaseHelper.AD_TABLE, failed).size());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		Files.write(new File(TestServer.DATA, "ads.tsv").toPath(), new byte[] { (byte) 0xff }); // the ad request answers 500
		// Columns now succeed with one row while ads fail, so the columns cache becomes [5国内] but
		// the two cached ad rows remain.
		TestServer.write("columns.tsv", "5\t国内\t2");
		ColumnActivity adsFailed = Robolectric.setupActivity(ColumnActivity.class);
		TestServer.idleUntil(() -> ids(DatabaseHelper.COLUMNS_TABLE).equals("[5国内]"));
		Thread.sleep(300);
		TestServer.idleUntil(() -> true);
		assertEquals(2, DBUtils.selectAD(DatabaseHelper.AD_TABLE, adsFailed).size());
	}
}
