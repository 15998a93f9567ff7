/*
 * Tests FirstVpBanner, built directly inside a bare activity with its ads taken from
 * Constant.posterAds. Message 110 on the banner handler makes the banner build its pages, dots and
 * caption, and the tests then inspect those. Each banner owns an auto-advance executor, so every
 * banner built is kept in the static list. After each test those executors are shut down so
 * background ticks cannot reach later tests. selectedDots reports which dots use the selected
 * drawable as a bitmask.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.HandlerUtils;
import com.garlaria.banyuetannews.widget.FirstVpBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class BannerTest {

	static List<FirstVpBanner> banners = new ArrayList<FirstVpBanner>();

	@After
	public void stopAutoAdvance() {
		for (FirstVpBanner b : banners)
			((ExecutorService) ReflectionHelpers.getField(b, "scheduledExecutorService")).shutdownNow();
		banners.clear();
	}

	static FirstVpBanner banner(int type, String... texts) {
		// A fresh handler and ad list on every call keep ads from earlier tests out.
		Constant.handlerUtils = new HandlerUtils();
		Constant.posterAds = new ArrayList<PosterAd>();
		for (int i = 0; i < texts.length; i++) {
			PosterAd ad = new PosterAd();
			// Pictures alternate by index: 0 gets ad1, 1 gets ad2, 2 gets ad1 again.
			ad.setPosterPic("http://api3.news.example/files/ad" + (i % 2 + 1) + ".png");
			ad.setPosterText(texts[i]);
			ad.setPosterUrl("http://news.example/poster" + i);
			Constant.posterAds.add(ad);
		}
		Activity a = Robolectric.setupActivity(Activity.class);
		TestServer.online();
		FirstVpBanner banner = new FirstVpBanner(a, a.getWindowManager().getDefaultDisplay(), type);
		banners.add(banner);
		a.setContentView(banner);
		Constant.handlerUtils.getBannerHandler().sendEmptyMessage(110);
		// Running the main looper handles message 110 before the banner is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return banner;
	}

	/**
	 * Bit i is set when dot i's background was created from dxt_point_selected; for example, 1
	 * means the first dot, 2 the second and 4 the third.
	 */
	static int selectedDots(FirstVpBanner b) {
		ViewGroup dots = b.findViewById(R.id.ll_vp_point);
		int mask = 0;
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dxt_point_selected)
				mask |= 1 << i;
		return mask;
	}

	static String caption(FirstVpBanner b) {
		return ((TextView) b.findViewById(R.id.ad_txt)).getText().toString();
	}

	@Test
	public void message110BuildsOnePageAndDotPerPosterWithCutCaptionAndTheShownPosterOpensOnTap() throws Exception {
		TestServer.start();
		TestServer.copyFile("ad1.png");
		TestServer.copyFile("ad2.png");
		FirstVpBanner b = banner(1, "一二三四五六七八九十甲乙丙丁戊己庚辛", "短标题", "第三条");
		ViewPager pager = b.findViewById(R.id.vp_ads);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) b.findViewById(R.id.ll_vp_point)).getChildCount());
		assertEquals(1, selectedDots(b));
		// The 18-character first title is cut to its first 15 characters.
		assertEquals("一二三四五六七八九十甲乙丙丁戊", caption(b));
		assertEquals(View.VISIBLE, b.findViewById(R.id.ad_buttom).getVisibility());
		// Pages are tagged with their picture URL; the wait ends once the 64 px wide picture has
		// been loaded into the page.
		ImageView first = pager.findViewWithTag("http://api3.news.example/files/ad1.png");
		TestServer.idleUntil(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64);
		// Auto-advance reaches page 1 before the tap, so the tap must open poster1, the poster now
		// shown, rather than the first one.
		TestServer.idleUntil(() -> pager.getCurrentItem() == 1);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.example/poster1", open.getDataString());
	}

	@Test
	public void autoAdvanceStartsWhenAdsArriveAfterABuildWithNone() throws Exception {
		TestServer.start();
		FirstVpBanner b = banner(1);
		// Real time passes while the banner has no ads, before any arrive.
		Thread.sleep(2500);
		PosterAd ad = new PosterAd();
		ad.setPosterPic("http://api3.news.example/files/ad1.png");
		Constant.posterAds.add(ad);
		// The same ad added twice gives two pages, which is enough for auto-advance to have
		// somewhere to move.
		Constant.posterAds.add(ad);
		Constant.handlerUtils.getBannerHandler().sendEmptyMessage(110);
		ViewPager pager = b.findViewById(R.id.vp_ads);
		TestServer.idleUntil(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void typeZeroHidesCaptionAndPageSelectionMovesDotAndCaptionAlsoAfterRebuild() throws Exception {
		TestServer.start();
		// The 16-character second title is cut to 15 characters, and type 0 hides the caption bar
		// while still updating its text.
		FirstVpBanner b = banner(0, "短标题", "一二三四五六七八九十甲乙丙丁戊己", "第三条");
		assertEquals(View.GONE, b.findViewById(R.id.ad_buttom).getVisibility());
		ViewPager pager = b.findViewById(R.id.vp_ads);
		pager.setCurrentItem(1);
		// Page 1 gives mask 2 and page 2 gives mask 4.
		assertEquals(2, selectedDots(b));
		assertEquals("一二三四五六七八九十甲乙丙丁戊", caption(b));
		pager.setCurrentItem(2);
		assertEquals(4, selectedDots(b));
		assertEquals("第三条", caption(b));
		// After the third ad is removed and the banner rebuilt, it is back on page 0 with mask 1
		// and the first caption, and selecting still moves the dot.
		Constant.posterAds.remove(2);
		Constant.handlerUtils.getBannerHandler().sendEmptyMessage(110);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, selectedDots(b));
		assertEquals("短标题", caption(b));
		pager.setCurrentItem(1);
		assertEquals(2, selectedDots(b));
	}
}
