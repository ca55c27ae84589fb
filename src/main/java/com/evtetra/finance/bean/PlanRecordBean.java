/*
 * Holds one page of investment records with a reply code, message and paging counters.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class PlanRecordBean {

	private int code;
	private String msg;
	private int currPage;
	private int totalPage;
	/**
	 * Inside this file the name InvestRecordsEntity refers to the nested class declared below,
	 * because it shadows the top-level class of the same name in this package; the two types
	 * cannot be assigned to each other.
	 */
	private List<InvestRecordsEntity> investRecords; // 投资记录

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getCurrPage() {
		return currPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<InvestRecordsEntity> getInvestRecords() {
		return investRecords;
	}

	public static class InvestRecordsEntity extends BidInvestRecords {
	}
}
