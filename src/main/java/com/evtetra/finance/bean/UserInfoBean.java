/*
 * User profile reply: contact details, ID number, avatar address, real name, and two flags for
 * real-name verification and for whether a trade password is set.
 */
package com.evtetra.finance.bean;

public class UserInfoBean {

	private int code;
	private String email;
	private String mobile;
	private String idNumber;// 身份证号
	private String photo;// 头像地址
	private String realityName;// 真实姓名
	private boolean isAuthentication;// 是否实名认证
	private boolean hasPayPassword;// 是否设置交易密码

	public int getCode() {
		return code;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getPhoto() {
		return photo;
	}

	public String getRealityName() {
		return realityName;
	}

	/**
	 * The getter name has a doubled "Is" because it was derived from the field isAuthentication;
	 * any caller or tool that expects isAuthentication() will not find it.
	 */
	public boolean isIsAuthentication() {
		return isAuthentication;
	}

	public boolean isHasPayPassword() {
		return hasPayPassword;
	}
}
