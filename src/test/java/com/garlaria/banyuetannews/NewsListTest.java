/*
 * Exercises the main screen's news lists (page 0 today, page 1 first column) against the server's
 * items.tsv: pull to refresh, footer load more, failed loads, a refresh racing a load more,
 * offline display from the database and opening items. Each list has a header at adapter position
 * 0 and a footer after the items. Item i therefore sits at position i + 1, and the item count is
 * the adapter count minus two.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.widget.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NewsListTest {
	static final String PIC = "http://api3.news.example/files/ad1.png";

	/**
	 * Builds n tab-separated rows of column, id, title, summary, picture and date. The id is
	 * column * 100 + i, so column 11, i = 3 gives 1103. Only item 0 names ad1.png and only item 2
	 * names gone.png. i % 9 + 1 keeps the date's final digit between 1 and 9.
	 */
	static String items(int column, String prefix, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(column).append('\t').append(column * 100 + i).append('\t').append(prefix).append(i)
					.append("\t摘要").append(i).append('\t').append(i == 0 ? "ad1.png" : i == 2 ? "gone.png" : "").append("\t2024-05-0").append(i % 9 + 1).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Advances the main looper 100 ms before each check so posted and delayed UI work runs between
	 * polls.
	 */
	static void until(BooleanSupplier c) throws InterruptedException {
		TestServer.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	/** The list of the main screen's page (0: today, 1: first column) once it shows n items. */
	static XListView list(MainActivity main, int page, int n) throws InterruptedException {
		ViewPager pager = main.findViewById(R.id.mViewPager);
		// Waits until the pager has built the page and its list holds exactly n items.
		until(() -> pager.getChildCount() > page && count((XListView) pager.getChildAt(page).findViewById(R.id.xlistview)) == n);
		return pager.getChildAt(page).findViewById(R.id.xlistview);
	}

	static int count(XListView l) {
		return l.getCount() - 2;
	}

	static String title(XListView l, int i) {
		// Builds a fresh row from the adapter, so this works for items that are off screen.
		return ((TextView) l.getAdapter().getView(i + 1, null, l).findViewById(R.id.item_title)).getText().toString();
	}

	/** The row the list shows for item i (null when not on screen). */
	static View row(XListView l, int i) {
		// +1 skips the header; subtracting the first visible position maps the adapter position to
		// a child index after scrolling.
		return l.getChildAt(i + 1 - l.getFirstVisiblePosition());
	}

	static String shown(XListView l) {
		// Returns an empty string while item 0's row is off screen, so polling with equals never
		// meets null.
		return row(l, 0) == null ? "" : ((TextView) row(l, 0).findViewById(R.id.item_title)).getText().toString();
	}

	static Bitmap image(XListView l, int i) {
		return ((BitmapDrawable) ((ImageView) row(l, i).findViewById(R.id.item_img)).getDrawable()).getBitmap();
	}

	static String hint(XListView l) {
		return ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
	}

	static void pull(XListView l, int dy) {
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Sends down at y 0, then move and up at y dy. Callers assert that 80 leaves the pull
			// hint showing while 300 starts loading.
			l.onTouchEvent(MotionEvent.obtain(0, 0, a, 10, a == MotionEvent.ACTION_DOWN ? 0 : dy, 0));
		}
	}

	static String opened(MainActivity main, XListView l, int position) {
		// Takes an adapter position, so item i opens at i + 1; the started intent carries the
		// article address.
		l.performItemClick(null, position, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("content_url");
	}

	/** Refreshes by pull, loads more by the footer, ends with the all-loaded toast, opens item i at position i + 1. */
	static void refreshMoreAndTap(MainActivity main, int page, int column) throws Exception {
		XListView l = list(main, page, 10);
		assertEquals("条0", shown(l));
		TestServer.write("items.tsv", items(column, "新", 12));
		pull(l, 80);
		assertEquals("下拉刷新", hint(l));
		pull(l, 300);
		assertEquals("正在加载...", hint(l));
		assertFalse(((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.xlistview_header_time)).getText().toString().isEmpty());
		until(() -> shown(l).equals("新0"));
		assertEquals(10, count(l));
		assertEquals("下拉刷新", hint(l));
		// Once the refresh ends, the header content is back to zero height.
		assertEquals(0, ((ViewGroup) l.getAdapter().getView(0, null, l)).getChildAt(0).getLayoutParams().height);

		// count(l) + 1 is the footer's adapter position.
		View footer = l.getAdapter().getView(count(l) + 1, null, l);
		footer.performClick();
		until(() -> count(l) == 12);
		assertEquals("新11", title(l, 11));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		footer.performClick();
		// A click when all 12 items are already shown appends nothing and ends with the all-loaded
		// toast.
		until(() -> ShadowToast.showedCustomToast("最新数据已全部加载完成！", R.id.toast_msg));
		assertEquals(12, count(l));
		// Position 2 is item 1, whose id is column * 100 + 1, e.g. 201 for column 2.
		assertEquals("http://api3.news.example/GetContent.aspx?id=" + (column * 100 + 1), opened(main, l, 2));
	}

	/** A load more that fails (no server) appends nothing, and the next one brings page 2. */
	static void failedMoreThenMore(XListView l) throws Exception {
		// Keeps the proxy port so it can be restored; port 1 makes the load more fail to connect.
		String port = System.getProperty("http.proxyPort");
		// With 10 items shown, adapter position 11 is the footer.
		View footer = l.getAdapter().getView(11, null, l);
		try {
			System.setProperty("http.proxyPort", "1");
			footer.performClick();
			until(() -> ShadowToast.showedCustomToast("数据加载失败，请稍后重试", R.id.toast_msg));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(10, count(l));
		// The next click must bring items 10 and 11, so the failed load did not advance the page.
		footer.performClick();
		until(() -> count(l) == 12);
		assertEquals("条11", title(l, 11));
	}

	@Test
	public void todayFailedLoadMoreAppendsNothingAndIsAskedAgain() throws Exception {
		TestServer.start();
		TestServer.write("columns.tsv", "2\t今日谈\t1");
		TestServer.write("items.tsv", items(2, "条", 12));
		failedMoreThenMore(list(GuideAndMainTest.main(1).get(), 0, 10));
	}

	@Test
	public void columnFailedLoadMoreAppendsNothingAndIsAskedAgain() throws Exception {
		TestServer.start();
		TestServer.write("items.tsv", items(11, "条", 12));
		failedMoreThenMore(list(GuideAndMainTest.main(2, "时政要闻").get(), 1, 10));
	}

	@Test
	public void columnLoadMoreWithinTheRefreshDelayStillEndsWithTheRefreshedPage() throws Exception {
		TestServer.start();
		TestServer.write("items.tsv", items(11, "条", 12));
		XListView l = list(GuideAndMainTest.main(2, "时政要闻").get(), 1, 10);
		TestServer.write("items.tsv", items(11, "新", 12));
		pull(l, 300);
		// The load more is clicked right after the pull, while the refresh is still pending. The
		// list must still end on the refreshed first page of 10.
		l.getAdapter().getView(11, null, l).performClick();
		// Uses the plain wait instead of until, so the looper is not advanced 100 ms per poll
		// while the appended page arrives.
		TestServer.idleUntil(() -> count(l) == 12);
		until(() -> shown(l).equals("新0"));
		assertEquals(10, count(l));
		assertEquals("新9", title(l, 9));
		// A load more after the refresh appends items 10 and 11 of the new data.
		l.getAdapter().getView(11, null, l).performClick();
		until(() -> count(l) == 12);
		assertEquals("新11", title(l, 11));
	}

	@Test
	public void todayRefreshWithNoItemsWhilePosterAdsExistLeavesTheListEmpty() throws Exception {
		TestServer.start();
		TestServer.write("columns.tsv", "2\t今日谈\t1");
		// A non-empty poster ad list is set before the screen starts, so the today page runs with
		// poster ads present.
		Constant.posterAds = new ArrayList<PosterAd>();
		Constant.posterAds.add(new PosterAd());
		XListView l = list(GuideAndMainTest.main(1).get(), 0, 0);
		until(() -> l.getVisibility() == View.VISIBLE);
		pull(l, 300);
		until(() -> ShadowToast.showedCustomToast("最新数据已全部加载完成！", R.id.toast_msg));
		assertEquals(0, count(l));
	}

	@Test
	public void todayListRefreshesLoadsMoreAndOpensItems() throws Exception {
		TestServer.start();
		TestServer.write("columns.tsv", "2\t今日谈\t1");
		TestServer.write("items.tsv", items(2, "条", 12));
		refreshMoreAndTap(GuideAndMainTest.main(1).get(), 0, 2);
	}

	@Test
	public void columnListRefreshesLoadsMoreAndOpensItems() throws Exception {
		TestServer.start();
		TestServer.write("items.tsv", items(11, "条", 12));
		refreshMoreAndTap(GuideAndMainTest.main(2, "时政要闻").get(), 1, 11);
	}

	@Test
	public void todayPageIsCachedAndShownOfflineWithCachedRowImages() throws Exception {
		TestServer.start();
		TestServer.copyFile("ad1.png");
		TestServer.write("columns.tsv", "2\t今日谈\t1");
		TestServer.write("items.tsv", items(2, "条", 12));
		Context ctx = RuntimeEnvironment.getApplication();
		// Width of the placeholder image, used to spot rows whose picture was not loaded.
		int def = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.default_img)).getBitmap().getWidth();
		XListView online = list(GuideAndMainTest.main(1).get(), 0, 10);
		// Item 0's ad1.png loads at 64 pixels wide; item 1 (no picture) and item 2 (gone.png) keep
		// the placeholder.
		until(() -> image(online, 0).getWidth() == 64);
		assertEquals(def, image(online, 1).getWidth());
		assertEquals(def, image(online, 2).getWidth());
		// Ten news rows are stored, matching the first page shown.
		assertEquals(10, DBUtils.selectAllNews(DatabaseHelper.NEWS_TABLE, ctx).size());
		assertEquals("条0", shown(list(GuideAndMainTest.main(1).get(), 0, 10)));

		TestServer.start();
		// With no active network the screen shows the no-network toast and fills the list from
		// stored rows and cached images.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = GuideAndMainTest.main(1).get();
		XListView offline = list(main, 0, 10);
		assertTrue(ShadowToast.showedCustomToast("没有可用的网络，请检查设置", R.id.toast_msg));
		for (int i = 0; i < 10; i++) {
			assertEquals("条" + i, title(offline, i));
		}
		assertEquals(64, image(offline, 0).getWidth());
		assertEquals(def, image(offline, 2).getWidth());
		// Position 4 is item 3, whose id is 2 * 100 + 3 = 203.
		assertEquals("http://api3.news.example/GetContent.aspx?id=203", opened(main, offline, 4));
	}
}
