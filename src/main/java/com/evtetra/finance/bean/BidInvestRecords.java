/*
 * Pairs an investment date with its amount, both kept as text exactly as set; getters return null
 * for a value that was never set.
 */
package com.evtetra.finance.bean;

public class BidInvestRecords {

	private String investDate;
	private String investAmount;

	public String getInvestDate() {
		return investDate;
	}

	public void setInvestDate(String investDate) {
		this.investDate = investDate;
	}

	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}

	public String getInvestAmount() {
		return investAmount;
	}
}
