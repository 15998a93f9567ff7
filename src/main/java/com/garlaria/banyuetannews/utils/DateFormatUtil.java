/*
 * Produces the current time as a zero-padded 24-hour timestamp; each call builds its own
 * formatter, so no formatter is shared between threads.
 */
package com.garlaria.banyuetannews.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

	// 当前时间，用于刷新头
	public static String getCurrentDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}
}
