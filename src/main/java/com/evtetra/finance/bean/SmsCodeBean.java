package com.evtetra.finance.bean;

/**
 * The plain answer of a request that only reports success (code 0) or why it failed (msg).
 */
public class SmsCodeBean {

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
