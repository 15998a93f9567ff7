/*
 * Carries one push message with id, title, data type, content and send time; all fields except the
 * send time have getters, so that field is write-only here.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 推送消息，字段名与服务器JSON一致
 */
public class PushMsg {
	String ID;
	String Title;
	// 1、2 为HTML内容，其他为链接
	String DataType;
	String Content;
	String SendTime;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDataType() {
		return DataType;
	}

	public void setDataType(String dataType) {
		DataType = dataType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

}
