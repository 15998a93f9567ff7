/*
 * Pairs an error code string with a PushMsg payload held in a field that shares the class name.
 */
package com.garlaria.banyuetannews.bean;

public class MsgBody {
	String ErrorCode;
	PushMsg MsgBody;

	public PushMsg getMsgBody() {
		return MsgBody;
	}

	public void setMsgBody(PushMsg msgBody) {
		MsgBody = msgBody;
	}

	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}

}
