/*
 * Mutable holder for one article's fields, all strings. These are the title, date, source, editor
 * names, body, content URL and list image URL, each with a getter and setter. Nothing is
 * validated, so any field may be null.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 文章内容
 */
public class ContentItem {
	private String zid;
	/**
	 * 文章标题
	 */
	private String ztitle;
	/**
	 * 日期
	 */
	private String lasthitsdate;
	/**
	 * 来源
	 */
	private String source;
	/**
	 * 编辑
	 */
	private String bianji;
	/**
	 * 摘编
	 */
	private String zebian;
	/**
	 * 内容
	 */
	private String zcontent;
	private String contenturl;
	/**
	 * 列表图片
	 */
	private String imageurl;

	
	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getZtitle() {
		return ztitle;
	}

	public void setZtitle(String ztitle) {
		this.ztitle = ztitle;
	}

	public String getLasthitsdate() {
		return lasthitsdate;
	}

	public void setLasthitsdate(String lasthitsdate) {
		this.lasthitsdate = lasthitsdate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getBianji() {
		return bianji;
	}

	public void setBianji(String bianji) {
		this.bianji = bianji;
	}

	public String getZebian() {
		return zebian;
	}

	public void setZebian(String zebian) {
		this.zebian = zebian;
	}

	public String getZcontent() {
		return zcontent;
	}

	public void setZcontent(String zcontent) {
		this.zcontent = zcontent;
	}

	public String getContenturl() {
		return contenturl;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}

	/**
	 * Prints every field except imageurl, so that field never appears in this output.
	 */
	@Override
	public String toString() {
		return "ContentItem [zid=" + zid + ", ztitle=" + ztitle
				+ ", lasthitsdate=" + lasthitsdate + ", source=" + source
				+ ", bianji=" + bianji + ", zebian=" + zebian + ", zcontent="
				+ zcontent + ", contenturl=" + contenturl + "]";
	}

}
