/*
 * Wraps one PlanBidEntity with a code, a message and a buyer count; getBid returns the same object
 * that was set, or null if none was.
 */
package com.evtetra.finance.bean;

public class FinancePlanBidInfo {

	private int code;
	private String msg;
	private PlanBidEntity bid;
	private int buyerCount;
	public void setCode(int code) {
		this.code = code;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * The entity is stored by reference, so later changes made through its own setters show
	 * through getBid.
	 */
	public void setBid(PlanBidEntity bid) {
		this.bid = bid;
	}
	public void setBuyerCount(int buyerCount) {
		this.buyerCount = buyerCount;
	}
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public PlanBidEntity getBid() {
		return bid;
	}
	public int getBuyerCount() {
		return buyerCount;
	}  
	
	
}
