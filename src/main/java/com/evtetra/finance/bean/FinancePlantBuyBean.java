/*
 * Holds one page of records, each giving a name, a rate and invested, received and
 * still-receivable amounts, along with a reply code, message and paging counters.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class FinancePlantBuyBean {

	private int code;
	private String msg;
	private int totalPage;
	private int currPage;
	private List<InvestingRecord4AgencysEntity> investingRecord4Agencys;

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

	public List<InvestingRecord4AgencysEntity> getInvestingRecord4Agencys() {
		return investingRecord4Agencys;
	}

	/**
	 * Rate and amounts are Strings as received. Against InvestedRecord4AgencysEntity in
	 * FinancePlantFinishBean, this record has one extra field, receivingAmount; it is not a
	 * subclass of that type.
	 */
	public static class InvestingRecord4AgencysEntity {
		private String name;
		private String apr;
		private String investAmount;
		private String receivedAmount;
		private String receivingAmount;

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

		public String getReceivingAmount() {
			return receivingAmount;
		}
	}
}
