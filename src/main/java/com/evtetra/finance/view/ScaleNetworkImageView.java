/*
 * Extends Volley's NetworkImageView so that each of the three image setters, after the parent
 * call, tells an optional PhotoViewAttacher to update. This keeps the attacher in step with
 * whatever image is now shown.
 */
package com.evtetra.finance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evtetra.finance.photoview.utlis.PhotoViewAttacher;
import com.android.volley.toolbox.NetworkImageView;

public class ScaleNetworkImageView extends NetworkImageView{

    private PhotoViewAttacher mAttacher;

    public ScaleNetworkImageView(Context context) {
        this(context, null);
    }

    public ScaleNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScaleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher attacher){
        this.mAttacher = attacher;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        attacherUpdate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        attacherUpdate();
    }

    private void attacherUpdate() {
        // The attacher stays null until setPhotoViewAttacher is called, including during
        // construction, so it hears of no image change made before then.
        if(mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        attacherUpdate();
    }
}
