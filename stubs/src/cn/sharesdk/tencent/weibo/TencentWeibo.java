// Stand-in for ShareSDK's TencentWeibo platform: shares through the Tencent Weibo client (com.tencent.WBlog).
package cn.sharesdk.tencent.weibo;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	public TencentWeibo(Context context) {
		super(context, "com.tencent.WBlog");
	}

	public String getName() {
		return NAME;
	}
}
