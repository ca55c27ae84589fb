/*
 * Describes one plan bid for display: apr, name, period and remaining amount as text, plus a
 * numeric id, buyer count and loanSchedule, and a sellOut flag. Values pass through setters and
 * getters unchanged.
 */
package com.evtetra.finance.bean;

public class PlanBidBean {

	private String apr; // 投资标apr
	private int buyerCount; // 竞拍人数
	private int id; // 投资标id
	/**
	 * leftAmout and leftAmoutStr are separate fields, and setting one does not update the other.
	 */
	private String leftAmout; // 剩余可购买金额
	private String leftAmoutStr; // 剩余金额描述
	/**
	 * Kept as a double here, while PlanBidEntity holds loanSchedule as a String, so moving a value
	 * between the two needs a conversion by the caller.
	 */
	private double loanSchedule; // 发标比例
	private String name; // 投资标标名
	private String period; // 投资标期限描述
	private boolean sellOut; // 是否售罄

	public void setApr(String apr) {
		this.apr = apr;
	}

	public void setBuyerCount(int buyerCount) {
		this.buyerCount = buyerCount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftAmout(String leftAmout) {
		this.leftAmout = leftAmout;
	}

	public void setLeftAmoutStr(String leftAmoutStr) {
		this.leftAmoutStr = leftAmoutStr;
	}

	public void setLoanSchedule(double loanSchedule) {
		this.loanSchedule = loanSchedule;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setSellOut(boolean sellOut) {
		this.sellOut = sellOut;
	}

	public String getApr() {
		return apr;
	}

	public int getBuyerCount() {
		return buyerCount;
	}

	public int getId() {
		return id;
	}

	public String getLeftAmout() {
		return leftAmout;
	}

	public String getLeftAmoutStr() {
		return leftAmoutStr;
	}

	public double getLoanSchedule() {
		return loanSchedule;
	}

	public String getName() {
		return name;
	}

	public String getPeriod() {
		return period;
	}

	public boolean isSellOut() {
		return sellOut;
	}
}
