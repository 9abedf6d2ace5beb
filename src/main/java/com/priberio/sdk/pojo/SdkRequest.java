/*
 * Holds three settings, OS type, package name and key, as private fields behind plain getters and
 * setters.
 */
package com.priberio.sdk.pojo;

import java.io.Serializable;

/**
 * 参数设置
 * */
public class SdkRequest implements Serializable{
	/**
	 * 参数字段名
	 * ostype 0 android 1 ios
	 * packagename 包名
	 * suntechkey
	 * 
	 * */
	private String ostype;
	private String packagename;
	private String suntechkey;
	public String getOstype() {
		return ostype;
	}
	public String getPackagename() {
		return packagename;
	}
	public String getSuntechkey() {
		return suntechkey;
	}
	/**
	 * Setters store values as given; nothing checks them, so null and empty strings pass through
	 * unchanged.
	 */
	public void setOstype(String ostype) {
		this.ostype = ostype;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public void setSuntechkey(String suntechkey) {
		this.suntechkey = suntechkey;
	}
}
