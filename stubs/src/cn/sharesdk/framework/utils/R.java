// Stand-in for ShareSDK's utils.R: looks up resource ids by lower-case name.
package cn.sharesdk.framework.utils;

import android.content.Context;
import java.util.Locale;

public class R {
	// rClass 中名为 name（小写）的静态 int 字段，没有则 0
	public static int getResId(Class<?> rClass, String name) {
		try {
			return rClass.getField(name.toLowerCase(Locale.ROOT)).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name.toLowerCase(Locale.ROOT), "string", context.getPackageName());
	}
}
