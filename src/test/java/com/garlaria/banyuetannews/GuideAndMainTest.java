/*
 * Tests GuideActivity and the tab bar of MainActivity. The main helper seeds column -1 plus extra
 * tabs with ids counting up from 11. It then starts the main screen and waits for the expected tab
 * count. tabs reads back the radio button texts and table reads back the rows of the column table.
 * The tests cover where the tabs come from on first and later runs and how tabs, pager, indicator
 * and arrows follow each other. They also cover an offline start, the rebuild on return from
 * column picking, and the back press exit window.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.widget.SyncHorizontalScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GuideAndMainTest {
	/**
	 * One string with newlines gives six rows of id, name and order.
	 */
	static final String COLUMNS = "2\t今日谈\t1\n11\t时政要闻\t2\n12\t时事新评论\t3\n13\t经济\t4\n14\t文化\t5\n15\t社会\t6";

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Seeds column -1 the way FirstActivity does, plus the given tabs, then starts the main screen. */
	static ActivityController<MainActivity> main(int tabs, String... names) throws Exception {
		DBUtils.insert(DatabaseHelper.COLUMN_TABLE, ctx(), -1, ctx().getString(R.string.first_channle_name));
		for (int i = 0; i < names.length; i++) {
			// Extra tabs get ids 11, 12 and so on, in order.
			DBUtils.insert(DatabaseHelper.COLUMN_TABLE, ctx(), 11 + i, names[i]);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.idleUntil(() -> {
			RadioGroup rg = c.get().findViewById(R.id.rg_nav_content);
			return rg != null && rg.getChildCount() == tabs;
		});
		return c;
	}

	static List<String> tabs(MainActivity main) {
		RadioGroup rg = main.findViewById(R.id.rg_nav_content);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rg.getChildCount(); i++) {
			names.add(((RadioButton) rg.getChildAt(i)).getText().toString());
		}
		return names;
	}

	static List<String> table() {
		List<String> rows = new ArrayList<>();
		for (ColumnItem c : DBUtils.selectAllColumn(DatabaseHelper.COLUMN_TABLE, ctx())) {
			rows.add(c.getNodeid() + " " + c.getNodename());
		}
		return rows;
	}

	@Test
	public void guideLastPageOpensMainWithTransitionAndFinishes() throws Exception {
		TestServer.start();
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(pager.getChildAt(0).findViewById(R.id.img));
		pager.setCurrentItem(2);
		// The last page's button is awaited, since it may exist only once the pager has reached
		// that page.
		TestServer.idleUntil(() -> guide.findViewById(R.id.sss_img) != null);
		guide.findViewById(R.id.sss_img).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.base_anim, shadowOf(guide).getPendingTransitionEnterAnimationResourceId());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void firstRunTabsFromServerAndTableThenLaterRunsFromTable() throws Exception {
		TestServer.start();
		TestServer.write("columns.tsv", COLUMNS);
		MainActivity first = main(6).get();
		// On the first run the server's id 2 is stored as -1 and the other rows keep their ids;
		// the stored name 时事新评论 shows on its tab as 新评论.
		assertEquals(List.of("今日谈", "时政要闻", "新评论", "经济", "文化", "社会"), tabs(first));
		List<String> stored = List.of("-1 今日谈", "11 时政要闻", "12 时事新评论", "13 经济", "14 文化", "15 社会");
		assertEquals(stored, table());

		// The server now answers differently, but a later run must keep the stored tabs and table
		// unchanged.
		TestServer.write("columns.tsv", "2\t今日谈\t1\n30\t新栏目\t2");
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.idleUntil(() -> tabs(later).size() == 6);
		assertEquals(tabs(first), tabs(later));
		assertEquals(stored, table());
	}

	@Test
	public void tabsPagerIndicatorAndArrowsFollowEachOther() throws Exception {
		TestServer.start();
		MainActivity main = main(6, "时政要闻", "时事新评论", "经济", "文化", "社会").get();
		RadioGroup rg = main.findViewById(R.id.rg_nav_content);
		ViewPager pager = main.findViewById(R.id.mViewPager);
		View left = main.findViewById(R.id.iv_nav_left), right = main.findViewById(R.id.iv_nav_right);
		assertEquals(List.of(View.GONE, View.VISIBLE), List.of(left.getVisibility(), right.getVisibility()));

		rg.getChildAt(4).performClick();
		assertEquals(4, pager.getCurrentItem());
		Animation slide = main.findViewById(R.id.iv_nav_indicator).getAnimation();
		Transformation t = new Transformation();
		// The slide is sampled at 1000 ms from a start of 0, taken as its end, and its x
		// translation must equal the chosen tab's left edge.
		slide.initialize(1, 1, 1, 1);
		slide.setStartTime(0);
		slide.getTransformation(1000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals(rg.getChildAt(4).getLeft(), m[Matrix.MTRANS_X], 0.5);
		assertTrue(rg.getChildAt(4).getLeft() > 0);

		// Each case gives a page and the expected visibility of the left and right arrows; page 5,
		// the last, hides the right arrow.
		int[][] cases = { { 5, View.VISIBLE, View.GONE }, { 3, View.VISIBLE, View.VISIBLE }, { 1, View.GONE, View.VISIBLE } };
		for (int[] c : cases) {
			pager.setCurrentItem(c[0]);
			// Waiting for the checked id to equal the page shows that the radio button ids follow
			// the page indexes.
			TestServer.idleUntil(() -> rg.getCheckedRadioButtonId() == c[0]);
			assertEquals(List.of(c[1], c[2]), List.of(left.getVisibility(), right.getVisibility()));
		}

		SyncHorizontalScrollView hsv = main.findViewById(R.id.mHsv);
		// The content width minus the view width is the furthest the bar can scroll.
		int end = hsv.getChildAt(0).getWidth() - hsv.getWidth();
		assertTrue(end > 0);
		hsv.scrollTo(end, 0);
		assertEquals(List.of(View.VISIBLE, View.GONE), List.of(left.getVisibility(), right.getVisibility()));
		hsv.scrollTo(end / 2, 0);
		assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(left.getVisibility(), right.getVisibility()));
		hsv.scrollTo(0, 0);
		assertEquals(List.of(View.GONE, View.VISIBLE), List.of(left.getVisibility(), right.getVisibility()));
	}

	@Test
	public void offlineToastsAndShowsLocalTabs() throws Exception {
		TestServer.start();
		TestServer.write("columns.tsv", COLUMNS);
		shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = main(1).get();
		assertTrue(ShadowToast.showedCustomToast("没有可用的网络，请检查设置", R.id.toast_msg));
		assertEquals(List.of("今日谈"), tabs(main));
		assertEquals(List.of("-1 今日谈"), table());
	}

	@Test
	public void addChannelOpensColumnsAndChangedTableRebuildsTabsOnReturn() throws Exception {
		TestServer.start();
		ActivityController<MainActivity> c = main(3, "时政要闻", "经济");
		c.get().findViewById(R.id.add_channel).performClick();
		// Runs the posted work so that the click's intent has been recorded before it is read.
		shadowOf(c.get().getMainLooper()).idle();
		assertEquals(ColumnActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause();
		DBUtils.deleteById(ctx(), 11);
		DBUtils.insert(DatabaseHelper.COLUMN_TABLE, ctx(), 20, "国际新闻");
		// isChanged is set only for the resume and reset after it, so it does not leak into other
		// tests.
		Constant.isChanged = true;
		c.resume();
		Constant.isChanged = false;
		// Deleting 11 removes 时政要闻, and 20 is appended after 经济.
		assertEquals(List.of("今日谈", "经济", "国际新闻"), tabs(c.get()));
		assertEquals(3, ((ViewPager) c.get().findViewById(R.id.mViewPager)).getAdapter().getCount());
	}

	@Test
	public void backOnceToastsAndKeepsScreenAndTheTwoSecondWindowEndsEachTime() throws Exception {
		TestServer.start();
		MainActivity main = main(1).get();
		// isExit is read by reflection and get(null) reads it as a static field.
		Field exit = MainActivity.class.getDeclaredField("isExit");
		exit.setAccessible(true);
		// A second round checks that once the window has ended, back toasts again instead of
		// exiting.
		for (int i = 0; i < 2; i++) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			assertEquals(true, exit.get(null));
			TestServer.idleUntil(() -> {
				try {
					return !(Boolean) exit.get(null);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			});
		}
	}
}
