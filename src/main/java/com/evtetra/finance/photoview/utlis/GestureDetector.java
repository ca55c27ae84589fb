/*
 * Contract for a touch detector that consumes MotionEvents, reports an active scale gesture and
 * forwards gestures to a listener.
 */
package com.evtetra.finance.photoview.utlis;

import android.view.MotionEvent;

/**
 * 手势探测器接口
 */
public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);
}
