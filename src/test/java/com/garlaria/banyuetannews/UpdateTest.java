/*
 * Robolectric tests of the app's update check and APK download against the stub server. Each test
 * resets the data folder with TestServer.start and writes version.properties, then launches
 * FirstActivity and MainActivity. It then drives the dialog by idling the main looper until the
 * expected state appears. The first test follows a newer version through to the installer intent.
 * The second covers the same version, then the missing-SD, full-SD and failed-download toasts and
 * the cancel button.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class UpdateTest {

	/** The launch screen seeds column -1 and the preferences, as the app starts. */
	static MainActivity startMain() throws Exception {
		Robolectric.setupActivity(FirstActivity.class);
		return Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Waits until the latest dialog is showing and its yes button has a listener, so a click is
	 * never made on a dialog whose handlers are not yet set; idleUntil fails after 300 tries.
	 */
	static Dialog updateDialog() throws InterruptedException {
		TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.update_yes).hasOnClickListeners());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newVersionShowsDialogAndUpdateDownloadsApkAndOpensInstaller() throws Exception {
		TestServer.start();
		TestServer.copyFile("app.apk");
		// Properties.load turns the written backslash-n into a line break, so the dialog must show
		// two lines, and the second must lose its leading space.
		TestServer.write("version.properties", "NewVersion=2.0", "DownFile=app.apk", "UpdateText=修复错误\\n 新增栏目");
		startMain();
		Dialog dialog = updateDialog();
		assertEquals("有新版本了，2.0", ((TextView) dialog.findViewById(R.id.update_dialog_msg)).getText().toString());
		LinearLayout lines = dialog.findViewById(R.id.update_content);
		assertEquals(2, lines.getChildCount());
		assertEquals("修复错误", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals("新增栏目", ((TextView) lines.getChildAt(1)).getText().toString());

		// Mounted storage with 10000 free and available blocks lets the download pass the storage
		// and space checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		dialog.findViewById(R.id.update_yes).performClick();
		Intent[] install = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the loop drops other intents
		// until an ACTION_VIEW one appears; the one-slot array lets the lambda keep it for the
		// asserts below.
		TestServer.idleUntil(() -> Intent.ACTION_VIEW.equals((install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null ? null : install[0].getAction()));
		File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(TestServer.DATA, "files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionShowsNothingAndDownloadFaultsSendTheirToastsAndCancelCloses() throws Exception {
		TestServer.start();
		// NewVersion equals the installed versionName, so no update dialog is expected.
		TestServer.write("version.properties", "NewVersion=" + RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName, "DownFile=app.apk", "UpdateText=无");
		MainActivity same = startMain();
		// Once appVerUpdate is set, the sleep and a single idle pass give any posted dialog time
		// to show before asserting there is none.
		TestServer.idleUntil(() -> ReflectionHelpers.getField(same, "appVerUpdate") != null);
		Thread.sleep(100);
		TestServer.idleUntil(() -> true);
		assertNull(ShadowDialog.getLatestDialog());

		// The server reads version.properties on each request, so rewriting it makes the next
		// launch see version 2.0.
		TestServer.write("version.properties", "NewVersion=2.0", "DownFile=app.apk", "UpdateText=无");
		startMain();
		Dialog dialog = updateDialog();
		// Removed storage must end in the no-SD toast and close the dialog; the dialog is shown
		// again below to try the next case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.findViewById(R.id.update_yes).performClick();
		TestServer.idleUntil(() -> ShadowToast.showedCustomToast("请您先安装SD卡！", R.id.toast_msg));
		assertFalse(dialog.isShowing());

		dialog.show();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Zero free and available blocks out of 100 must give the full-SD toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		dialog.findViewById(R.id.update_yes).performClick();
		TestServer.idleUntil(() -> ShadowToast.showedCustomToast("SD卡已满！", R.id.toast_msg));
		assertFalse(dialog.isShowing());

		dialog.show();
		// Space is enough now, but this test never copied app.apk into the files folder that start
		// emptied, so the server answers 404 and the download fails.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		dialog.findViewById(R.id.update_yes).performClick();
		TestServer.idleUntil(() -> ShadowToast.showedCustomToast("下载新版本失败!", R.id.toast_msg));
		dialog.findViewById(R.id.update_cannel).performClick();
		assertFalse(dialog.isShowing());
	}
}
