/*
 * Holds one page of help entries along with a reply code, message and paging counters.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class HelpCentrBean {

	private int code;
	private String msg;
	private int currPage;
	private int totalPage;
	private List<HelpCenterEntry> helpCenters;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getCurrPage() {
		return currPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<HelpCenterEntry> getHelpCenters() {
		return helpCenters;
	}

	/**
	 * One question and its answer. The answer is HTML, so showing it as plain text would show the
	 * raw tags.
	 */
	public static class HelpCenterEntry {

		private String title; // 问题
		private String content; // 解答，HTML

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}
}
