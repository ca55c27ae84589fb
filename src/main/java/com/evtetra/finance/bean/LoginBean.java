/*
 * Login reply holding a code and a message. The cookie is the only field with a setter, so it can
 * be filled in after parsing; its comment says this happens from the Set-Cookie header.
 */
package com.evtetra.finance.bean;

public class LoginBean {

	private int code;
	private String msg;
	private String cookie;// PostRequest fills it from Set-Cookie

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
