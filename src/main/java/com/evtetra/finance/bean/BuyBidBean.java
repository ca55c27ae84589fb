/*
 * Carries the outcome of a purchase: a result code and message, plus the progress and the
 * remaining amount as text. Values go in and out through plain setters and getters with no checks.
 */
package com.evtetra.finance.bean;

public class BuyBidBean {
	
	private int code;  // 投资结果
	private String msg;  // 错误消息
	private String loanSchedule; //项目进度
	private String leftAmout; //剩余可购买金额
	public void setLoanSchedule(String loanSchedule) {
		this.loanSchedule = loanSchedule;
	}
	public void setLeftAmout(String leftAmout) {
		this.leftAmout = leftAmout;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getLoanSchedule() {
		return loanSchedule;
	}
	public String getLeftAmout() {
		return leftAmout;
	}
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
}
