/*
 * Holds a reply code, a message and the newest version number as an int.
 */
package com.evtetra.finance.bean;

public class VersionsBean {

	private int code;
	private String msg;
	private int version; // 最新版本号

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getVersion() {
		return version;
	}
}
