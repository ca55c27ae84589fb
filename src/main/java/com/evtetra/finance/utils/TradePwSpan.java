/*
 * A clickable blue, non-underlined span that opens SetTradePwActvity. When the stored PAY_PW flag
 * is true, it passes the forget-trade-password string as the "title" extra; otherwise no title
 * extra is sent.
 */
package com.evtetra.finance.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evtetra.finance.R;
import com.evtetra.finance.activity.SetTradePwActvity;
import com.evtetra.finance.bean.User;

public class TradePwSpan extends ClickableSpan {

	private Context mContext;

	public TradePwSpan(Context context) {
		this.mContext = context;
	}

	public void updateDrawState(TextPaint ds) {
		ds.setColor(mContext.getResources().getColor(R.color.blue2));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// The flag is read on each tap rather than at construction, so the span reflects the
		// stored state at click time.
		User user = new User(mContext);
		StoreHelper store = user.getStore();
		Intent intent = new Intent(mContext, SetTradePwActvity.class);
		if (store.getBoolean(Store.PAY_PW)) {
			intent.putExtra("title", mContext.getString(R.string.forget_trade_pw));
		}
		mContext.startActivity(intent);
	}
}
