/*
 * Represents one line of account detail: time, amount change, available balance and a description,
 * all as text. Values are kept exactly as set, so the sign and formatting of moneyChange are
 * whatever the source supplied.
 */
package com.evtetra.finance.bean;

public class UserDetailsEntity {

	private String time;// 时间
	private String moneyChange;// 金额变化
	private String balance;// 可用余额
	private String detail;// 描述

	public void setTime(String time) {
		this.time = time;
	}

	public void setMoneyChange(String moneyChange) {
		this.moneyChange = moneyChange;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTime() {
		return time;
	}

	public String getMoneyChange() {
		return moneyChange;
	}

	public String getBalance() {
		return balance;
	}

	public String getDetail() {
		return detail;
	}
}
