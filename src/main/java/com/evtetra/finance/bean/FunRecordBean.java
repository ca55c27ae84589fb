/*
 * Holds one page of UserDetailsEntity records with a reply code, message, current page and total
 * page count.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class FunRecordBean {

	private int code;
	private String msg;
	private int totalPage;
	private int currPage;
	private List<UserDetailsEntity> userDetails;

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

	public List<UserDetailsEntity> getUserDetails() {
		return userDetails;
	}
}
