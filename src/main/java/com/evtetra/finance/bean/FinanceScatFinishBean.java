/*
 * Holds one page of records with a reply code, message and paging counters. Its records reuse the
 * record shape from FinancePlantFinishBean.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class FinanceScatFinishBean {

	private int code;
	private String msg;
	private int totalPage;
	private int currPage;
	private List<InvestedRecord4BidsEntity> investedRecord4Bid;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrPage() {
		return currPage;
	}

	public List<InvestedRecord4BidsEntity> getInvestedRecord4Bid() {
		return investedRecord4Bid;
	}

	/**
	 * Adds no fields of its own; it inherits name, apr, investAmount and receivedAmount.
	 */
	public static class InvestedRecord4BidsEntity extends FinancePlantFinishBean.InvestedRecord4AgencysEntity {
	}
}
