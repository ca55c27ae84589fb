/*
 * Holds one page of members along with a reply code, message, paging counters, member counts split
 * by how members registered, and the accumulated reward.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class MemberBean {

	private int code;// 错误代码
	private String msg;// 错误消息
	private int totalPage;// 总页
	private int currPage;// 当前页
	private int totalCount;// 会员总数
	private int inviteCodeCount;// 邀请码注册人数
	private int linkSpreadCount;// 链接注册人数
	/**
	 * Unlike the int counts above it, the reward total is a String, so it must be parsed before
	 * any arithmetic.
	 */
	private String allIncome;// 累计奖励
	private List<UserCpsMembersEntity> userCpsMembers;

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

	public int getInviteCodeCount() {
		return inviteCodeCount;
	}

	public int getLinkSpreadCount() {
		return linkSpreadCount;
	}

	public String getAllIncome() {
		return allIncome;
	}

	public List<UserCpsMembersEntity> getUserCpsMembers() {
		return userCpsMembers;
	}

	/**
	 * One member row: user name, registration time, reward and source, all Strings as received.
	 */
	public static class UserCpsMembersEntity {
		private String userName;
		private String time;// 注册时间
		private String reward;// 奖励
		private String source;// 来源

		public String getUserName() {
			return userName;
		}

		public String getTime() {
			return time;
		}

		public String getReward() {
			return reward;
		}

		public String getSource() {
			return source;
		}
	}
}
