/*
 * Holds one page of invited members with a reply code, message, paging counters and the total
 * member count.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class InviteMemberBean {

	private int code;// 错误代码
	private String msg;// 错误消息
	private int totalPage;// 总页
	private int currPage;// 当前页
	private int totalCount;// 总条数
	private List<InvitationMembersEntity> invitationMembers;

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

	public int getTotalCount() {
		return totalCount;
	}

	public List<InvitationMembersEntity> getInvitationMembers() {
		return invitationMembers;
	}

	/**
	 * One invited member. The registration time and invested total are Strings as received; parse
	 * the total before summing it.
	 */
	public static class InvitationMembersEntity {
		private String userName;
		private String time;// 注册时间
		private String investAmount;// 投资总额

		public String getUserName() {
			return userName;
		}

		public String getTime() {
			return time;
		}

		public String getInvestAmount() {
			return investAmount;
		}
	}
}
