/*
 * Pairs an ad page image address with its link; the link can be set but not read back here.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 广告页的图片地址和链接
 */
public class ImageAndUrl {
	private String imageurl;
	private String url;

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
