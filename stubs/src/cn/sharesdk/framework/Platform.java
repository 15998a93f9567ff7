// Stand-in for ShareSDK's Platform: hands the share text to the platform's client app through ACTION_SEND.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_TEXT = 1;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String text, imagePath, title, comment, titleUrl, site, siteUrl;
		public int shareType;

		public void setTitle(String title) { this.title = title; }
		public void setText(String text) { this.text = text; }
		public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
		public void setSite(String site) { this.site = site; }
		public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
	}

	protected final Context context;
	private final String client; // 客户端包名
	private PlatformActionListener listener;

	protected Platform(Context context, String client) {
		this.context = context;
		this.client = client;
	}

	public abstract String getName();

	// 客户端已安装即有效
	public boolean isValid() {
		try {
			context.getPackageManager().getPackageInfo(client, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Ignored in this stub; in ShareSDK, passing true turns off single sign-on through the
	 * platform's client app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void share(ShareParams sp) {
		String s = sp.text != null && sp.text.length() > 0 ? sp.text : sp.title;
		Throwable err = null;
		if (!isValid()) {
			err = new IllegalStateException(client + " not installed");
		} else if (s == null || s.length() == 0) {
			err = new IllegalArgumentException("empty share text");
		} else {
			Intent it = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, s)
					.setPackage(client).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(it);
			} catch (Exception e) {
				err = e;
			}
		}
		final Throwable t = err;
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (t == null) l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				else l.onError(Platform.this, ACTION_SHARE, t);
			}
		});
	}
}
