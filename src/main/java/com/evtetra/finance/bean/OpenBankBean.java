/*
 * Pairs a numeric bank code with a bank name.
 */
package com.evtetra.finance.bean;

public class OpenBankBean {

	private int bankCode;
	private String bankName;

	public int getBankCode() {
		return bankCode;
	}

	public String getBankName() {
		return bankName;
	}
}
