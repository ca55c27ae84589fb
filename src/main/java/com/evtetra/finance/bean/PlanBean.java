/*
 * Holds one page of PlanBidBean entries with a reply code, message, current page and total page
 * count.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class PlanBean {

	private int code;
	private String msg;
	private int currPage;
	private int totalPage;
	private List<PlanBidBean> bids;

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

	public List<PlanBidBean> getBids() {
		return bids;
	}
}
