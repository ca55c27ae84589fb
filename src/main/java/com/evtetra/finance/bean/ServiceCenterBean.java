/*
 * Holds the service contact details, the weibo and weixin accounts, phone and email, together with
 * a result code and message. All six values are stored by plain setters and returned by plain
 * getters. There is no format check on the phone or email text, so whatever was set is shown as
 * is.
 */
package com.evtetra.finance.bean;

public class ServiceCenterBean {

	private String weiboAccount;// 微博
	private String weixinAccount;// 微信
	private String customServicePhone;// 客服电话
	private String customServiceEmail;// 客服邮箱
	private int code;// 错误代码
	private String msg;// 错误消息

	public void setWeiboAccount(String weiboAccount) {
		this.weiboAccount = weiboAccount;
	}

	public void setWeixinAccount(String weixinAccount) {
		this.weixinAccount = weixinAccount;
	}

	public void setCustomServicePhone(String customServicePhone) {
		this.customServicePhone = customServicePhone;
	}

	public void setCustomServiceEmail(String customServiceEmail) {
		this.customServiceEmail = customServiceEmail;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getWeiboAccount() {
		return weiboAccount;
	}

	public String getWeixinAccount() {
		return weixinAccount;
	}

	public String getCustomServicePhone() {
		return customServicePhone;
	}

	public String getCustomServiceEmail() {
		return customServiceEmail;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
