/*
 * Serializable holder for a callback's code, message, and erpip and point strings.
 */
package com.priberio.sdk.pojo;

import java.io.Serializable;

public class CallbackData implements Serializable{
	public int code;
	public String msg;
	public String erpip;
	public String point;
}
