/*
 * Plain record for one recommended app, holding an int ID and strings for name, description,
 * category, release year, icon, download path and latest version. AppListAdapter reads getAppName
 * for the row title and getIcon as the image source.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 推荐应用 bean类
 */
public class RecommendAppBean {
	/**
	 * An int, so it is 0 until set, while the string fields start null.
	 */
	private int  ID;
	private String AppName;		//应用名
	private String Des;			//应用描述
	private String Type;		//应用分类
	private String AddTime;		//发布年份
	private String Icon;		//应用图标
	private String  DownLoadPath;//下载地址
	private String Version;  	//应用最新发版
	
	
	
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public int getID() {
		return ID;
	}
	public void setID(int id) {
		ID = id;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getDes() {
		return Des;
	}
	public void setDes(String des) {
		Des = des;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	/**
	 * AppListAdapter calls toString on this value, so a null icon fails when the row is drawn.
	 */
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getDownLoadPath() {
		return DownLoadPath;
	}
	public void setDownLoadPath(String downLoadPath) {
		DownLoadPath = downLoadPath;
	}
	@Override
	public String toString() {
		// Version is printed first, ahead of ID, unlike the field order.
		return "RecommendAppBean [Version=" + Version + ", ID=" + ID
				+ ", AppName=" + AppName + ", Des=" + Des + ", Type=" + Type
				+ ", AddTime=" + AddTime + ", Icon=" + Icon + ", DownLoadPath="
				+ DownLoadPath + "]";
	}
	
	
}
