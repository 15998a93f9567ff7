/*
 * Runs the launch screen twice against the test server. The first launch must store the first
 * channel as a column, record one device line and a matching push alias, and then open the guide.
 * The second launch must go straight to the main screen without adding a column.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.NetWorkUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LaunchTest {

	/** Runs the launch screen until its two-second worker has started the next screen. */
	static Intent nextScreen(FirstActivity activity) throws InterruptedException {
		// A one-slot array lets the lambda hand back the intent it finds, since a lambda may only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the poll that first sees it
		// must also keep it.
		TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstLaunchRegistersDeviceAndOpensGuideThenLaterLaunchesOpenMain() throws Exception {
		File data = TestServer.start();
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		List<ColumnItem> columns = DBUtils.selectColumnById(DatabaseHelper.COLUMN_TABLE, first, -1);
		assertEquals(first.getString(R.string.first_channle_name), columns.get(0).getNodename());
		assertEquals(GuideActivity.class.getName(), nextScreen(first).getComponent().getClassName());

		// The expected token is the appsss_name string followed by the device id with its hyphens
		// removed; the same value must appear in devices.tsv and as the stored alias.
		String token = first.getString(R.string.appsss_name) + NetWorkUtil.getDeviceId(first).replaceAll("-", "");
		assertEquals(token + "\t" + first.getString(R.string.app_android_name),
				new String(Files.readAllBytes(new File(data, "devices.tsv").toPath()), StandardCharsets.UTF_8).trim());
		assertEquals(token, first.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));

		FirstActivity again = Robolectric.setupActivity(FirstActivity.class);
		assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
		// One column after the second launch shows that the seeding is not repeated.
		assertEquals(1, DBUtils.selectAllColumn(DatabaseHelper.COLUMN_TABLE, again).size());
	}
}
