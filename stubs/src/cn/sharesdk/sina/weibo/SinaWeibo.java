// Stand-in for ShareSDK's SinaWeibo platform: shares through the Sina Weibo client (com.sina.weibo).
package cn.sharesdk.sina.weibo;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	public SinaWeibo(Context context) {
		super(context, "com.sina.weibo");
	}

	public String getName() {
		return NAME;
	}
}
