/*
 * Describes one column by id, name and sort order; the sort order can be set but has no getter, so
 * it is never read through this class.
 */
package com.garlaria.banyuetannews.bean;

/**
 * 栏目
 */
public class ColumnItem {
	private int nodeid;
	private String nodename;
	// 排序
	private int taxis;

	public int getNodeid() {
		return nodeid;
	}

	public void setNodeid(int nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public void setTaxis(int taxis) {
		this.taxis = taxis;
	}

}
