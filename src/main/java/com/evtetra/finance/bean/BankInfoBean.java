/*
 * Holds a reply code and a list of OpenBankBean entries, each pairing a bank code with a name.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class BankInfoBean {

	private int code;
	private List<OpenBankBean> bankInfo;

	public int getCode() {
		return code;
	}

	public List<OpenBankBean> getBankInfo() {
		return bankInfo;
	}
}
