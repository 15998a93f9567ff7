// Stand-in for ShareSDK's Renren platform: shares through the Renren client (com.renren.mobile.android).
package cn.sharesdk.renren;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class Renren extends Platform {
	public static final String NAME = "Renren";

	public static class ShareParams extends Platform.ShareParams {
	}

	public Renren(Context context) {
		super(context, "com.renren.mobile.android");
	}

	public String getName() {
		return NAME;
	}
}
