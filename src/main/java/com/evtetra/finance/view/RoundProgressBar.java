package com.evtetra.finance.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring progress bar of the RoundProgressBar styleable, drawn by RoundProgressBar2.
 */
public class RoundProgressBar extends RoundProgressBar2 {

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
