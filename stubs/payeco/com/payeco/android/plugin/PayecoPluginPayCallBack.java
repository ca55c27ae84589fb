/*
 * Stand-in for the payment plugin's callback (stubs/payeco): no real plugin is shipped with this
 * project. See PayecoPluginPayIn.
 */
package com.payeco.android.plugin;

public interface PayecoPluginPayCallBack {

	/**
	 * result is the plugin's result JSON; errCode and errMsg are set only when the plugin failed.
	 */
	void callBack(String result, String errCode, String errMsg);
}
