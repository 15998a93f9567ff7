package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LaunchTest {

	/** Idles the main looper until FirstActivity's two-second worker has started the next screen. */
	static Intent nextScreen(FirstActivity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen started");
	}

	@Test
	public void firstLaunchOpensGuideThenLaterLaunchesOpenMain() throws Exception {
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		List<ColumnItem> columns = DBUtils.selectColumById(DatabaseHelper.COLUMN_TABLE, first, -1);
		assertEquals(first.getString(R.string.first_channle_name), columns.get(0).getNodename());
		assertEquals(GuideActivity.class.getName(), nextScreen(first).getComponent().getClassName());

		FirstActivity again = Robolectric.setupActivity(FirstActivity.class);
		assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
		assertEquals(1, DBUtils.selectAllColum(DatabaseHelper.COLUMN_TABLE, again).size());
	}
}
