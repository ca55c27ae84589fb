/*
 * Holds one account-assets result as plain values: text amounts, a numeric code with its message,
 * two flags and two float recharge limits. Every setter stores its argument as given, and every
 * getter returns it unchanged. Nothing is parsed, rounded or checked, so callers must convert the
 * amount strings themselves.
 */
package com.evtetra.finance.bean;

public class AssetsBean {

	/**
	 * The amount fields are text, so any number format passes through untouched. A field that is
	 * never set reads back as null.
	 */
	private String balance;
	private String allIncomeTotal;
	private String yestodayIncomeTotal;
	private String allAsset;
	/**
	 * Defaults to 0 until setCode runs, so an unset result cannot be told apart from a result
	 * whose code is 0.
	 */
	private int code;
	private String msg;
	private String yestoday;
	private boolean verified;
	private boolean userBankInfo;
	/**
	 * Both limits default to 0.0f when unset, and nothing here checks that the lowest stays at or
	 * below the highest.
	 */
	private float rechargeLowest;
	private float bankRechargeHighest;
	private String investingAmount;
	

	public String getInvestingAmount() {
		return investingAmount;
	}

	public void setInvestingAmount(String investingAmount) {
		this.investingAmount = investingAmount;
	}

	public float getRechargeLowest() {
		return rechargeLowest;
	}

	public void setRechargeLowest(float rechargeLowest) {
		this.rechargeLowest = rechargeLowest;
	}

	public float getBankRechargeHighest() {
		return bankRechargeHighest;
	}

	public void setBankRechargeHighest(float bankRechargeHighest) {
		this.bankRechargeHighest = bankRechargeHighest;
	}

	public boolean isUserBankInfo() {
		return userBankInfo;
	}

	public void setUserBankInfo(boolean userBankInfo) {
		this.userBankInfo = userBankInfo;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getYestoday() {
		return yestoday;
	}

	public void setYestoday(String yestoday) {
		this.yestoday = yestoday;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setAllIncomeTotal(String allIncomeTotal) {
		this.allIncomeTotal = allIncomeTotal;
	}

	public void setYestodayIncomeTotal(String yestodayIncomeTotal) {
		this.yestodayIncomeTotal = yestodayIncomeTotal;
	}

	public void setAllAsset(String allAsset) {
		this.allAsset = allAsset;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBalance() {
		return balance;
	}

	public String getAllIncomeTotal() {
		return allIncomeTotal;
	}

	public String getYestodayIncomeTotal() {
		return yestodayIncomeTotal;
	}

	public String getAllAsset() {
		return allAsset;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
