/*
 * Holds one news list entry: id, title, text, picture, content link, comments link and time. The
 * comments link and the time have setters but no getters, so nothing reads them through this
 * class.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 新闻列表项
 */
public class TableItem {
	private String tableId;
	private String tableTitle;
	private String tableText;
	// 列表图片
	private String tablePic;
	// 内容页链接
	private String tableUrl;
	private String commentsUrl;
	private String time;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableTitle() {
		return tableTitle;
	}

	public void setTableTitle(String tableTitle) {
		this.tableTitle = tableTitle;
	}

	public String getTableText() {
		return tableText;
	}

	public void setTableText(String tableText) {
		this.tableText = tableText;
	}

	public String getTablePic() {
		return tablePic;
	}

	public void setTablePic(String tablePic) {
		this.tablePic = tablePic;
	}

	public String getTableUrl() {
		return tableUrl;
	}

	public void setTableUrl(String tableUrl) {
		this.tableUrl = tableUrl;
	}

	public void setCommentsUrl(String commentsUrl) {
		this.commentsUrl = commentsUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
