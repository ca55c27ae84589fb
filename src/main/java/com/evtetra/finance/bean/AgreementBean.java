/*
 * Holds a server reply made of a code, a message and the agreement text as HTML.
 */
package com.evtetra.finance.bean;

public class AgreementBean {

	private int code;
	private String msg;
	private String dealContent; // 协议内容(HTML)

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getDealContent() {
		return dealContent;
	}
}
