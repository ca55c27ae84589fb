/*
 * Describes one bid listing for display: text apr, name, period, amounts and buyer count, a
 * numeric id and loanSchedule, and a sellOut flag. Each setter stores its argument unchanged and
 * each getter returns it.
 */
package com.evtetra.finance.bean;

public class ScatBidBean {

	private String apr; // 投资标apr
	private int id; // 投资标id
	private String leftAmout; // 剩余可购买金额
	private String leftAmoutStr; // 剩余金额描述
	private String name; // 投资标标名
	private String period; // 投资标期限描述
	private boolean sellOut; // 是否售罄
	/**
	 * loanSchedule is a double while the amounts are text, so this is the only value here that can
	 * be used in arithmetic without parsing.
	 */
	private double loanSchedule; // 进度
	/**
	 * Unlike PlanBidBean, buyerCount is a String here, so it can hold non-numeric text or null and
	 * must be parsed before any counting.
	 */
	private String buyerCount; // 竞拍人数
	private String amount;  //总金额

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBuyerCount() {
		return buyerCount;
	}

	public void setBuyerCount(String buyerCount) {
		this.buyerCount = buyerCount;
	}

	public double getLoanSchedule() {
		return loanSchedule;
	}

	public void setLoanSchedule(double loanSchedule) {
		this.loanSchedule = loanSchedule;
	}

	public void setApr(String apr) {
		this.apr = apr;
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

	public int getId() {
		return id;
	}

	public String getLeftAmout() {
		return leftAmout;
	}

	public String getLeftAmoutStr() {
		return leftAmoutStr;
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
