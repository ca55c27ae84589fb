/*
 * Fades a view in from 30% to full opacity over 500 milliseconds, starting the animation at once.
 */
package com.evtetra.finance.view;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class MyAnimationUtils {

    public static  void setAlphaAnimation(View v){
        AlphaAnimation alphaAnimation=new AlphaAnimation(0.3f,1.0f);
        alphaAnimation.setDuration(500);
        v.startAnimation(alphaAnimation);
    }
}
