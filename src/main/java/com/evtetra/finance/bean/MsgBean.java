/*
 * Holds one page of system messages with the result code, error text and page counters. The
 * SystemMessagesEntity list is kept by reference, so getSystemMessages returns the very list
 * passed to setSystemMessages, or null if none was set.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class MsgBean {

	private int code;// 请求错误
	private int totalPage;
	private int currPage;
	private String msg;// 错误信息
	private List<SystemMessagesEntity> systemMessages;

	public void setCode(int code) {
		this.code = code;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSystemMessages(List<SystemMessagesEntity> systemMessages) {
		this.systemMessages = systemMessages;
	}

	public int getCode() {
		return code;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrPage() {
		return currPage;
	}

	public String getMsg() {
		return msg;
	}

	public List<SystemMessagesEntity> getSystemMessages() {
		return systemMessages;
	}
}
