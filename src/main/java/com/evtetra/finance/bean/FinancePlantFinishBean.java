/*
 * Holds one page of records, each with a name, a rate and invested and received amounts, along
 * with a reply code, message and paging counters.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class FinancePlantFinishBean {

	private int code;
	private String msg;
	private int totalPage;
	private int currPage;
	private List<InvestedRecord4AgencysEntity> investedRecord4Agencys;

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

	public List<InvestedRecord4AgencysEntity> getInvestedRecord4Agencys() {
		return investedRecord4Agencys;
	}

	/**
	 * FinanceScatFinishBean.InvestedRecord4BidsEntity extends this class, so adding, renaming or
	 * removing a field here changes both record types together.
	 */
	public static class InvestedRecord4AgencysEntity {
		private String name;
		private String apr;
		private String investAmount;
		private String receivedAmount;

		public String getName() {
			return name;
		}

		public String getApr() {
			return apr;
		}

		public String getInvestAmount() {
			return investAmount;
		}

		public String getReceivedAmount() {
			return receivedAmount;
		}
	}
}
