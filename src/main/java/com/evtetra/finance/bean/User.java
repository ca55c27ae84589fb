/*
 * Gives access to the app's user storage: each User opens a StoreHelper over the private
 * "userInfo" store, returns its "cookie" entry and forwards clearUserInfo to it.
 */
package com.evtetra.finance.bean;

import android.content.Context;

import com.evtetra.finance.utils.StoreHelper;

public class User {

	private StoreHelper store;

	public User(Context context) {
		store = new StoreHelper(context, "userInfo", Context.MODE_PRIVATE);
	}

	public StoreHelper getStore() {
		return store;
	}

	public String getCookie() {
		return store.getString("cookie");
	}

	public void clearUserInfo() {
		this.store.clearUserInfo();
	}
}
