/*
 * Holds one advertisement's image, target link, description and type as plain mutable fields; only
 * the image and the link can be read back.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 广告
 */
public class Ad {
	private String img;
	// 点击跳转的链接
	private String tarurl;
	private String des;
	private String type;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTarurl() {
		return tarurl;
	}

	public void setTarurl(String tarurl) {
		this.tarurl = tarurl;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setType(String type) {
		this.type = type;
	}

}
