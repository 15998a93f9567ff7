// Stand-in for ShareSDK's WechatMoments platform: shares through the WeChat client (com.tencent.mm).
package cn.sharesdk.wechat.moments;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}

	public WechatMoments(Context context) {
		super(context, "com.tencent.mm");
	}

	public String getName() {
		return NAME;
	}
}
