/*
 * Holds one page of invitation records together with account figures: available amount, poorMoney,
 * the user's own invite code and the investment total. Pagination uses totalPage and currPage,
 * while totalCount is a separate value that is not derived from the list size here. The list of
 * WealthcircleInvites is stored and returned by reference.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class UserWealthBean {
	private int code;// 错误代码
	private String msg;// 错误消息
	private int totalPage;// 总页
	private int currPage;// 当前页
	private List<WealthcircleInvites> wealthcircleInvites;
	private String amount;// 可用余额

	private String poorMoney;// 穷人宝

	/**
	 * The user's own code is an int here, while each WealthcircleInvites row keeps inviteCode as a
	 * String, so comparing them needs a conversion.
	 */
	private int codeNum;// 我的邀请码

	private String investmentTotal;// 投资总额
	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setInvestmentTotal(String investmentTotal) {
		this.investmentTotal = investmentTotal;
	}

	public void setCodeNum(int codeNum) {
		this.codeNum = codeNum;
	}

	public void setPoorMoney(String poorMoney) {
		this.poorMoney = poorMoney;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setWealthcircleInvites(List<WealthcircleInvites> wealthcircleInvites) {
		this.wealthcircleInvites = wealthcircleInvites;
	}

	public String getInvestmentTotal() {
		return investmentTotal;
	}

	public int getCodeNum() {
		return codeNum;
	}

	public String getPoorMoney() {
		return poorMoney;
	}

	public String getAmount() {
		return amount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrPage() {
		return currPage;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<WealthcircleInvites> getWealthcircleInvites() {
		return wealthcircleInvites;
	}

	/**
	 * Inner, non-static class, so Java code must create rows from an enclosing bean, as in
	 * bean.new WealthcircleInvites().
	 */
	public class WealthcircleInvites {
		private String activeDate;
		private String inviteCode;
		private String status;
		/**
		 * Defaults to false until set; status is separate text and is not kept in step with this
		 * flag.
		 */
		private boolean statsFlag; // 存款标识

		public boolean isStatsFlag() {
			return statsFlag;
		}

		public void setStatsFlag(boolean statsFlag) {
			this.statsFlag = statsFlag;
		}

		public String getActiveDate() {
			return activeDate;
		}

		public void setActiveDate(String activeDate) {
			this.activeDate = activeDate;
		}

		public String getInviteCode() {
			return inviteCode;
		}

		public void setInviteCode(String inviteCode) {
			this.inviteCode = inviteCode;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
