/*
 * Declares the app's custom permission name as a string constant.
 */
package com.garlaria.banyuetannews;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.garlaria.banyuetannews.permission.JPUSH_MESSAGE";
	}
}
