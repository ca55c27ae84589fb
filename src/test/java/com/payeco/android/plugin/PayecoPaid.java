package com.payeco.android.plugin;

/** Test code only: switches the payment plugin's stand-in to paid and back. */
public final class PayecoPaid {

	private PayecoPaid() {
	}

	public static void set(boolean paid) {
		PayecoPluginPayIn.paid = paid;
	}
}
