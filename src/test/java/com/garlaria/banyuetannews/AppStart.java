/*
 * Drives one pass through the app's opening screens and records each of them. It starts the stub
 * server and launches FirstActivity, then follow builds whichever activity FirstActivity starts,
 * using the captured intent. If that activity is the guide, its three pages are captured and its
 * button clicked before the main screen is reached. The main screen is captured only once its
 * pager is shown and its list holds more than two rows. The screens counter numbers the captures
 * in call order, and the server is stopped in finally even when a step throws.
 */
package com.garlaria.banyuetannews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app's start under Robolectric (its host here): the stub server on stubs/data, then the launch
 * screen, the guide and the main screen as the app opens them; prints each screen's texts and saves
 * target/screen-N-Name.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Incremented before use in show, so the first capture is screen-1.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(new File(System.getProperty("stub.data", "stubs/data")),
				Integer.getInteger("http.proxyPort"));
		try {
			TestServer.online();
			FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
			show(first);
			// Either the guide or the main screen, depending on what FirstActivity chose to start.
			Activity next = follow(first);
			if (next instanceof GuideActivity) {
				ViewPager pager = (ViewPager) next.findViewById(R.id.viewPager);
				for (int page = 0; page < 3; page++) {
					pager.setCurrentItem(page, false);
					// The condition is true at once, so no particular state is awaited before each
					// page is captured.
					TestServer.idleUntil(() -> true);
					show(next);
				}
				next.findViewById(R.id.sss_img).performClick();
				next = follow(next);
			}
			// A final copy lets the lambda capture it, because next itself is reassigned above.
			final Activity main = next;
			TestServer.idleUntil(() -> main.findViewById(R.id.mViewPager).isShown()
					&& ((ListView) main.findViewById(R.id.xlistview)).getCount() > 2);
			show(main);
			// A dialog has its own window, so its texts are not reached through the activity's
			// decor view and are printed separately.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	/** Builds the activity that the given one has started. */
	private Activity follow(Activity from) throws Exception {
		// A one-element array lets the lambda store the intent it finds, because a lambda cannot
		// assign a local.
		final Intent[] next = new Intent[1];
		TestServer.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The class is loaded by the name in the intent's component, and the intent is passed on
		// so its extras reach the new activity through a full setup.
		return (Activity) Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
				next[0]).setup().get();
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = "screen-" + (++screens) + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name);
		print(root);
		// Bitmap.createBitmap rejects a zero width or height, so the root must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// A hidden view, or one with no visible area on screen, is skipped together with its whole
		// subtree, so only texts a user could see are listed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
