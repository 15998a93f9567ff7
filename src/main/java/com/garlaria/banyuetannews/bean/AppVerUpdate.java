/*
 * Holds the result of an app update check: an int operation code and strings for the newest
 * version, download address, client IP and update notes. Accessors read and write the fields, and
 * toString prints all five.
 */
package com.garlaria.banyuetannews.bean;

/**
 * APP版本更新检测  Bean类
 *
 */
public class AppVerUpdate {
	/**
	 * Left unset, the int code stays 0 and the strings stay null.
	 */
	int UpdateOpera;
	String NewVersion;
	String DownUrl;
	String UserIP;
	String UpdateText;

	public int getUpdateOpera() {
		return UpdateOpera;
	}
	public void setUpdateOpera(int updateOpera) {
		UpdateOpera = updateOpera;
	}
	public String getNewVersion() {
		return NewVersion;
	}
	public void setNewVersion(String newVersion) {
		NewVersion = newVersion;
	}
	public String getDownUrl() {
		return DownUrl;
	}
	public void setDownUrl(String downUrl) {
		DownUrl = downUrl;
	}
	public String getUserIP() {
		return UserIP;
	}
	public void setUserIP(String userIP) {
		UserIP = userIP;
	}
	public String getUpdateText() {
		return UpdateText;
	}
	public void setUpdateText(String updateText) {
		UpdateText = updateText;
	}
	@Override
	public String toString() {
		return "AppVerUpdate [UpdateOpera=" + UpdateOpera + ", NewVersion="
				+ NewVersion + ", DownUrl=" + DownUrl + ", UserIP=" + UserIP
				+ ", UpdateText=" + UpdateText + "]";
	}


}
