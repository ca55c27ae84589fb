/*
 * Holds one page of investment records with a reply code, message, current page and total page
 * count. Its records are the top-level InvestRecordsEntity.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class BidInvestedBean {

	private int code;
	private String msg;
	private int totalPage;
	private int currPage;
	private List<InvestRecordsEntity> investRecords;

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

	public List<InvestRecordsEntity> getInvestRecords() {
		return investRecords;
	}
}
