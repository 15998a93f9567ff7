/*
 * Shows a title-less screen whose ViewPager pages through three guide fragments; the inline
 * adapter maps positions 0 to 2 onto the numbers 1 to 3 passed to GuideItemFragment.getFragment.
 */
package com.garlaria.banyuetannews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

/**
 * 首次启动的引导页，三页可滑动
 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the window feature request fails once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return GuideItemFragment.getFragment(position + 1);
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
	}
}
