/*
 * Declares a single callback for reacting when an image is touched.
 */
package com.garlaria.banyuetannews;

public interface OnImageTouchedListener {

	public void onImageTouched();
}
