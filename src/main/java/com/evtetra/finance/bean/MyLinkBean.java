/*
 * Bundles a spread link, its breaf text and the settleUpWay text with a result code and message.
 * Each setter stores its argument unchanged and each getter returns it; string fields read as null
 * and code reads as 0 until set.
 */
package com.evtetra.finance.bean;

public class MyLinkBean {
	
	private String spreadLink;// 推广链接
	private String breaf;// 推广说明
	private String settleUpWay;// 结算方式
	private String msg;// 错误消息
	private int code;// 错误代码
	
	public void setCode(int code) {
		this.code = code;
	}

	public void setSpreadLink(String spreadLink) {
		this.spreadLink = spreadLink;
	}

	public void setBreaf(String breaf) {
		this.breaf = breaf;
	}

	public void setSettleUpWay(String settleUpWay) {
		this.settleUpWay = settleUpWay;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getSpreadLink() {
		return spreadLink;
	}

	public String getBreaf() {
		return breaf;
	}

	public String getSettleUpWay() {
		return settleUpWay;
	}

	public String getMsg() {
		return msg;
	}
}
