/*
 * Holds one page of investing records: a code and message, the page counters, and a list of
 * InvestingRecord4BidsEntity rows. The list is stored and returned by reference, with no copy or
 * null check, so a caller that edits the returned list edits the bean's list too.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class FinanceScatBuyBean {

	private int code;
	private String msg;
	/**
	 * Both page counters start at 0 and are not checked against each other here.
	 */
	private int totalPage;
	private int currPage;
	private List<InvestingRecord4BidsEntity> investingRecord4Bids;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public List<InvestingRecord4BidsEntity> getInvestingRecord4Bids() {
		return investingRecord4Bids;
	}

	public void setInvestingRecord4Bids(List<InvestingRecord4BidsEntity> investingRecord4Bids) {
		this.investingRecord4Bids = investingRecord4Bids;
	}

	/**
	 * Declared as an inner, non-static class, so creating a row in Java code needs an enclosing
	 * FinanceScatBuyBean, as in bean.new InvestingRecord4BidsEntity().
	 */
	public class InvestingRecord4BidsEntity {
		/**
		 * All six row values, including id and apr, are strings and pass through unchanged.
		 */
		private String investAmount;
		private String id;
		private String receivingAmount;
		private String name;
		private String receivedAmount;
		private String apr;

		public String getInvestAmount() {
			return investAmount;
		}

		public void setInvestAmount(String investAmount) {
			this.investAmount = investAmount;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getReceivingAmount() {
			return receivingAmount;
		}

		public void setReceivingAmount(String receivingAmount) {
			this.receivingAmount = receivingAmount;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getReceivedAmount() {
			return receivedAmount;
		}

		public void setReceivedAmount(String receivedAmount) {
			this.receivedAmount = receivedAmount;
		}

		public String getApr() {
			return apr;
		}

		public void setApr(String apr) {
			this.apr = apr;
		}
	}
}
