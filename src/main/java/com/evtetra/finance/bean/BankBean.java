/*
 * Holds a server reply with a code, a message and one bank account record, all read through
 * getters only.
 */
package com.evtetra.finance.bean;

public class BankBean {

	private int code;
	private String msg;
	private BankAccountEntity bankAccount;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public BankAccountEntity getBankAccount() {
		return bankAccount;
	}

	/**
	 * One account record: holder name, ID number, bank name, numeric bank code, account and
	 * mobile. Only bankCode is an int; the account and ID number stay Strings, so leading zeros
	 * are kept.
	 */
	public static class BankAccountEntity {
		private String realityName;
		private String idNumber;
		private String bankName;
		private int bankCode;
		private String account;
		private String mobile;

		public String getRealityName() {
			return realityName;
		}

		public String getIdNumber() {
			return idNumber;
		}

		public String getBankName() {
			return bankName;
		}

		public int getBankCode() {
			return bankCode;
		}

		public String getAccount() {
			return account;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
