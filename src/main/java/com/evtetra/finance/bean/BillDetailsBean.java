/*
 * Holds one page of bill entries together with a reply code, message, current page and total page
 * count.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class BillDetailsBean {

	private int code;
	private String msg;
	private int totalPage;
	private int currPage;
	private List<InvestBillsBean> investBills;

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

	public List<InvestBillsBean> getInvestBills() {
		return investBills;
	}

	/**
	 * One bill entry: period, date, amount and status. Every field, even the date and amount, is a
	 * String, so parse it before doing arithmetic, comparing or sorting.
	 */
	public static class InvestBillsBean {
		private String period;
		private String receiveDate;
		private String receiveAmount;
		private String status;

		public String getPeriod() {
			return period;
		}

		public String getReceiveDate() {
			return receiveDate;
		}

		public String getReceiveAmount() {
			return receiveAmount;
		}

		public String getStatus() {
			return status;
		}
	}
}
