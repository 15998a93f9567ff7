// Stand-in for ShareSDK's ShareSDK: creates the six platforms for a Context.
package cn.sharesdk.framework;

import android.content.Context;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static final String[] NAMES = { SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME,
			Wechat.NAME, WechatMoments.NAME, Renren.NAME };

	/**
	 * Empty in this stub; ShareSDK's initSDK sets the SDK up before any platform is used.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		Platform[] list = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) list[i] = getPlatform(context, NAMES[i]);
		return list;
	}

	// 未知名称返回 null
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
		if (TencentWeibo.NAME.equals(name)) return new TencentWeibo(context);
		if (QZone.NAME.equals(name)) return new QZone(context);
		if (Wechat.NAME.equals(name)) return new Wechat(context);
		if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
		if (Renren.NAME.equals(name)) return new Renren(context);
		return null;
	}
}
