/*
 * A modal spinner without a title that a touch outside does not close; dismissProgress can be
 * called whether or not it is showing.
 */
package com.evtetra.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

import com.evtetra.finance.R;

/**
 * A spinner shown while a request runs.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}

	public void dismissProgress() {
		if (isShowing()) {
			dismiss();
		}
	}
}
