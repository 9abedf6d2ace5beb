/*
 * Serializable holder for a result code and message, both kept as strings, with plain getters and
 * setters.
 */
package com.priberio.sdk.pojo;

import java.io.Serializable;

/**
 * 机型兼容检查的返回：code "1" 兼容，"40001" 不兼容
 */
public class CheckModel implements Serializable{
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
