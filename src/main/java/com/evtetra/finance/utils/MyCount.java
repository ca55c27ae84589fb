package com.evtetra.finance.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceApplication;

/**
 * CountDownTimer的封装类 onTick() 每个计时间隔调用一次 onFinish() 计时结束调用一次 start() 开始计时，用户入口 cancel()
 * 取消定时器
 */
public class MyCount extends CountDownTimer {

	private TextView text;

	// 初始化时间
	public MyCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	// 可以设置textview
	public MyCount(long millisInFuture, TextView tv) {
		// Ticks every 1000 ms. Integer division floors the remaining time, e.g. 59500 ms shows
		// "59秒后重发".
		super(millisInFuture, Store.COUNT_DOWN_INTERVAL);
		text = tv;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The view stays disabled while the countdown runs, so resending is blocked until onFinish
		// enables it again. A timer made without a view only counts.
		if (text == null)
			return;
		text.setEnabled(false);
		text.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		if (text == null)
			return;
		text.setEnabled(true);
		text.setText(FinanceApplication.getApplicationInstance().getString(
				R.string.again_get));
	}
}
