/*
 * A clickable text span, drawn in the app's blue2 color with no underline, that opens
 * AgreementActvity with the bid id passed under the "bidId" extra when tapped.
 */
package com.evtetra.finance.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evtetra.finance.R;
import com.evtetra.finance.activity.AgreementActvity;

public class AgreementSpan extends ClickableSpan {
    private Context mContext;
    private String bidId;

    public AgreementSpan(Context context, String bidId) {
        this.mContext = context;
        this.bidId = bidId;
    }

    /**
     * Replaces the default link style: the color is read from resources on each draw, and the
     * underline is turned off.
     */
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mContext.getResources().getColor(R.color.blue2));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // A span built with a null or empty id still looks like a link, but a tap on it does
        // nothing.
        if (!TextUtils.isEmpty(bidId)) {
            Intent intent = new Intent(mContext, AgreementActvity.class);
            intent.putExtra("bidId", bidId);
            mContext.startActivity(intent);
        }
    }
}
