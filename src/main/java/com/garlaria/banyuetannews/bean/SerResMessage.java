/*
 * Exposes a reply's error code and body through getters only; the class declares no setters.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 通用消息体：MsgBody 可为对象或列表，由 JsonUtil 再解析
 */
public class SerResMessage {
	int ErrorCode;
	Object MsgBody;

	public int getErrorCode() {
		return ErrorCode;
	}

	public Object getMsgBody() {
		return MsgBody;
	}

}
