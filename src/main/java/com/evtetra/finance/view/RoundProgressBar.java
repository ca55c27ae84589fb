/*
 * Draws a ring with a progress arc and, in the stroke style, the percentage as text in its middle.
 * Colours, widths, max, text visibility and style come from the RoundProgressBar XML attributes,
 * with defaults when an attribute is missing. The setters synchronize on the view, and setProgress
 * clamps the value and asks for a redraw. onDraw then centres everything in the padded area in a
 * fixed order: outer ring, percentage, arc.
 */
package com.evtetra.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evtetra.finance.R;

/** 
 * 带百分比的环形进度条 
 */ 
public class RoundProgressBar extends View {  
  
    /**
     * One Paint serves the ring, the text and the arc. Each step of onDraw sets the colour, stroke
     * width and style it needs before drawing, so these steps rely on that order.
     */
    private Paint paint;
  
    /** 
     * 外圈圆环的颜色
     */  
    private int roundColor;  
  
    /** 
     * 进度圆弧的颜色
     */  
    private int roundProgressColor;  
  
    /** 
     * 画百分比字体的颜色
     */  
    private int textColor;  
  
    /** 
     * 进度圆弧的宽度
     */  
    private float roundWidth;  
  
    /** 
     * 外圈圆环的宽度 
     */  
    private float roundBorderWidth;  
    /** 
     * 最大进度
     */  
    private int max;  
    /** 
     * 当前进度 
     */  
    private int progress;  
    /** 
     * 是否显示中间的进度 
     */  
    private boolean textIsDisplayable;  
  
    /** 
     * 进度的风格，实心或者空心 
     */  
    private int style;

    /** 
     * 定义的两个风格的变量图标 
     */  
    private static final int STROKE = 0;  
    private static final int FILL = 1;  
    /**
     * Bounds of the progress arc. They are built on the first draw from that draw's centre and
     * radius, and reused after that.
     */
    private RectF oval;

    public RoundProgressBar(Context context) {  
        this(context, null);  
    }  
  
    /**
     * This is the constructor used when the view is inflated from a layout.
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);  
    }  
  
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
  
        paint = new Paint();
  
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);  
          
        // Attribute indices are the generated constants of the RoundProgressBar styleable.
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        // getDimension hands back the default as it is, so a missing roundWidth means 5 pixels,
        // not 5 dp.
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        roundBorderWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundBorderWidth, 1);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);  
          
        // All attributes are read before recycling, because the TypedArray must not be touched
        // afterwards.
        mTypedArray.recycle();  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);

        int width = getWidth(); //控件宽度
        int height = getHeight(); //控件高度

        // This is the content box inside the padding: a 200x150 view with 10 padding on each side
        // gives 180x130.
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int maxHeight = height - getPaddingBottom() - getPaddingTop();
        int centre;  
        // centre is half the shorter content side, the largest radius that fits: for 180x130 that
        // is 65.
        if(maxWidth > maxHeight){
            centre = maxHeight / 2;
        }else{
            centre = maxWidth / 2;
        }
        /** 
         * 画最外层的大圆环 
         */
        int radius = (int) (centre - roundBorderWidth / 2); //圆环的半径  
        // The radius above subtracts half the border width because a stroke straddles its path, so
        // the ring stays inside the box. With border 1: (int)(65 - 0.5) = 64.
        paint.setColor(roundColor); //设置圆环的颜色  
        paint.setStyle(Paint.Style.STROKE); //设置空心  
        paint.setStrokeWidth(roundBorderWidth); //设置圆环的宽度  
        paint.setAntiAlias(true);  //消除锯齿  
        // The circle's centre is the middle of the content box, shifted by the left and top
        // padding: 180/2 + 10 = 100 and 130/2 + 10 = 75.
        int circleX = maxWidth/2 + getPaddingLeft();
        int circleY = maxHeight/2 + getPaddingTop();

        // The ring is drawn first so that the arc drawn later lies on top of it.
        canvas.drawCircle(circleX, circleY, radius, paint); //画出圆环 
  
        /** 
         * 画进度百分比 
         */
        paint.setStrokeWidth(0);  
        paint.setColor(textColor);  
        // radius / 2 is integer division done before the conversion to float: radius 63 gives a
        // text size of 31.
        float textSize = radius / 2;
        paint.setTextSize(textSize); //使用自定义的尺寸  
        paint.setTypeface(Typeface.DEFAULT); //设置字体  
        // Integer division: progress 1 of max 3 shows 33%. max 0 shows 0% and draws no arc.
        int percent = max == 0 ? 0 : progress * 100 / max;  //中间的进度百分比，先乘100再做整数除法
        // The width is measured after the text size is set, so the text can be centred
        // horizontally on circleX.
        float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间  
          
        // The fill style never shows the percentage, even when textIsDisplayable is true.
        if(textIsDisplayable && style == STROKE){
            // Placing the baseline half a text size below the centre roughly centres the digits
            // vertically.
            canvas.drawText(percent + "%", circleX - textWidth / 2, circleY + textSize / 2, paint); //画出进度百分比
        }  
          
        /** 
         * 画圆弧 ，画圆环的进度 
         */
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度  
        paint.setColor(roundProgressColor);  //设置进度的颜色  
        // The arc's stroke is centred on this smaller radius, so its outer edge meets the ring
        // radius: 64 - 5 / 2 = 61.5.
        float protectRadius = radius - roundWidth / 2;
        if(oval == null){
            oval = new RectF(circleX - protectRadius, circleY - protectRadius, circleX + protectRadius, circleY + protectRadius);//用于定义的圆弧的形状和大小的界限
        }
          
        switch (style) {  
            case STROKE:{
                paint.setStyle(Paint.Style.STROKE);
                // Drawing starts at 180 degrees (9 o'clock) and runs clockwise. The sweep uses
                // integer math, so progress 1 of max 3 sweeps 120 degrees.
                canvas.drawArc(oval, 180, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
                break;  
            }  
            case FILL:{
                // With useCenter set below, FILL_AND_STROKE paints a solid wedge, and roundWidth
                // thickens its edges.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(progress != 0 && max != 0){
                    // Filled style draws a pie wedge from 3 o'clock. It is skipped at 0 progress or
                    // 0 max, where nothing would show.
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                }
                break;  
            }  
        }  
          
    }
  
    /**
     * The getters and setters for max and progress share the view's lock, so a background thread
     * calling setProgress reads max consistently.
     */
    public synchronized int getMax() {  
        return max;  
    }  
  
    /** 
     * 设置进度的最大值 
     * @param max 
     */  
      
    public synchronized void setMax(int max) {  
        // Only a negative max throws. A max of 0 is accepted, and onDraw then shows 0% with no
        // arc.
        if(max < 0){  
            throw new IllegalArgumentException("max not less than 0");  
        }  
        this.max = max;  
    }  
  
    /** 
     * 获取进度.需要同步
     * @return 
     */  
      
    public synchronized int getProgress() {  
        return progress;  
    }  
  
    /** 
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     * @param progress 
     */  
    public synchronized void setProgress(int progress) {  
        if(progress < 0){  
            throw new IllegalArgumentException("progress not less than 0");  
        }  
        if(progress > max){  
            // A value above max is clamped: with max 100, setProgress(150) stores 100.
            progress = max;  
        }  
        if(progress <= max){  
            this.progress = progress;  
            // postInvalidate queues the redraw on the UI thread, so setProgress may be called from
            // any thread.
            postInvalidate();  
        }  
          
    }  
      
        
    /**
     * Colours are read only in onDraw, so a change shows at the next redraw.
     */
    public int getCricleColor() {  
        return roundColor;  
    }  
  
    public void setCricleColor(int cricleColor) {  
        this.roundColor = cricleColor;  
    }  
  
    public int getCricleProgressColor() {  
        return roundProgressColor;  
    }  
  
    public void setCricleProgressColor(int cricleProgressColor) {  
        this.roundProgressColor = cricleProgressColor;  
    }  
  
    public int getTextColor() {  
        return textColor;  
    }  
  
    public void setTextColor(int textColor) {  
        this.textColor = textColor;  
    }  
  
    public float getRoundWidth() {  
        return roundWidth;  
    }  
  
    public void setRoundWidth(float roundWidth) {  
        this.roundWidth = roundWidth;  
    }  
  
}
