/*
 * Carries a single RID string, readable directly or through its accessors.
 */
package com.garlaria.banyuetannews.bean;

public class Extra {
	public String RID;

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		RID = rID;
	}

}
