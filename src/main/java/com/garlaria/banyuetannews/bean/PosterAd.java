/*
 * Serializable record for one focus image, keeping its id, picture URL, caption, order and link
 * URL as strings. Being Serializable, it can go through Java serialization, for example into a
 * Bundle.
 */
package com.garlaria.banyuetannews.bean;

import java.io.Serializable;

/**
 * 焦点图实体类
 * 
 */
public class PosterAd implements Serializable {
	/**
	 * Fixed at 1L, so stored forms stay readable after edits that keep the fields compatible.
	 */
	private static final long serialVersionUID = 1L;
	// id
	private String posterId;
	// url
	private String posterPic;
	// text
	private String posterText;
	// 排序
	private String posterOrder;

	private String posterUrl;

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public String getPosterPic() {
		return posterPic;
	}

	public void setPosterPic(String posterPic) {
		this.posterPic = posterPic;
	}

	public String getPosterText() {
		return posterText;
	}

	public void setPosterText(String posterText) {
		this.posterText = posterText;
	}

	/**
	 * The order is a string, so any comparison of it is textual: "10" sorts before "9".
	 */
	public String getPosterOrder() {
		return posterOrder;
	}

	public void setPosterOrder(String posterOrder) {
		this.posterOrder = posterOrder;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

}
