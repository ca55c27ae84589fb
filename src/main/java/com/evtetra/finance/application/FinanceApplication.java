/*
 * Keeps the running Application in a static field and initializes RequestManager with it at
 * process start; getApplicationInstance returns null until onCreate has run.
 */
package com.evtetra.finance.application;

import android.app.Application;

import com.evtetra.finance.tool.RequestManager;

public class FinanceApplication extends Application {

	private static FinanceApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestManager.init(this);
	}

	public static FinanceApplication getApplicationInstance() {
		return instance;
	}
}
