// Stand-in for ShareSDK's Wechat platform: shares through the WeChat client (com.tencent.mm).
package cn.sharesdk.wechat.friends;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}

	public Wechat(Context context) {
		super(context, "com.tencent.mm");
	}

	public String getName() {
		return NAME;
	}
}
