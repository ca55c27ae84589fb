package com.evtetra.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evtetra.finance.R;

/**
 * Round home-screen gauge. It draws a shadowed white disc and a coloured cap and band inside it. A
 * progress ring starts at the top, and the centre shows the integer apr with a percent sign and
 * two optional titles.
 */
public class HomeCircleBar extends View {

	private RectF mInsideArcRectF; //中空内部的矩形
	private RectF mOutArcRectF; //最外层进度圆弧的矩形
	private Paint mWhileCirclePaint;

	private int mRadius; //绘制的外部半径
	private int mCircleX; //圆心X坐标
	private int mCircleY; //圆心Y坐标

	private float startAngle; //起始角度
	private float bottomStartAngle; //底部

	private String topTitle;
	private String bottomTitle;
	private int apr; //年化

	//粉色圆图
	private Paint mPinkCirclePaint;
	private Paint mWPinkCirclePaint;
	private int borderCircleColor; //边框
	private float mStartSweepValue; //最外层进度的起始角度
	//白色文字
	private TextPaint mWhileTextPaint;
	private TextPaint mWhileTextPaint2;
	//底部灰色文字
	private TextPaint mGrayTextPaint;

	private Paint mPinkPaint; //最外层绘制器

	private float mCurrentAngle;
	private float mCurrentProgress;

	//百分号
	private TextPaint mPercentPaint;

	public HomeCircleBar(Context context) {
		this(context, null);
	}

	public HomeCircleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeCircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// A shadow layer on a filled circle is not rendered on hardware-accelerated canvases, so
		// the view draws in software to show the disc's shadow.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The starting radius of 100 only sets the preferred size in measureWidth and
		// measureHeight; onMeasure then replaces it.
		mRadius = 100;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.home_circle);
				
		//外圈对应的返回属性
		topTitle = typedArray.getString(R.styleable.home_circle_topTitle);
		// A negative progress attribute makes setProgress throw while the layout inflates; values
		// above 100 are clamped.
		float progress = typedArray.getFloat(R.styleable.home_circle_progress, 0.00f);
		setProgress(progress);

		bottomTitle = typedArray.getString(R.styleable.home_circle_bottomTitle);

		//圆圈对应的颜色
		int topCircleColor = typedArray.getColor(R.styleable.home_circle_topCircleColor, 0xffff6600);
		int midCircleColor = typedArray.getColor(R.styleable.home_circle_midCircleColor, 0xffffe0cc);
		int bottomCircleColor = typedArray.getColor(R.styleable.home_circle_bottomCircleColor, 0xFFFFFFFF);
		borderCircleColor = typedArray.getColor(R.styleable.home_circle_borderCircleColor, 0xFFdfdfdf);

		//最外圈的颜色及文字颜色等
		int progressColor = typedArray.getColor(R.styleable.home_circle_progressColor, 0xffff6600);
		int topTitleColor = typedArray.getColor(R.styleable.home_circle_topTitleColor, 0xFFFFFFFF);
		int bottomTitleColor = typedArray.getColor(R.styleable.home_circle_bottomTitleColor, 0xFF5A5755);

		typedArray.recycle();

		//默认值
		mStartSweepValue = -90;
		startAngle = 18.0f;
		bottomStartAngle = startAngle + 4.0f;
		mCurrentProgress = 0.00f;

		mPinkCirclePaint = new Paint();
		mWPinkCirclePaint= new Paint();
		mWhileCirclePaint = new Paint();

		mPinkPaint = new Paint();

		mWhileTextPaint = new TextPaint();
		mWhileTextPaint.setColor(topTitleColor);
		mWhileTextPaint.setTextAlign(Paint.Align.CENTER);

		mWhileTextPaint2 = new TextPaint();
		mWhileTextPaint2.setColor(topTitleColor);
		mWhileTextPaint2.setTextAlign(Paint.Align.CENTER);

		//百分号
		mPercentPaint = new TextPaint();
		mPercentPaint.setColor(topTitleColor);
		mPercentPaint.setTextAlign(Paint.Align.LEFT);

		mGrayTextPaint = new TextPaint();
		mGrayTextPaint.setColor(bottomTitleColor);
		mGrayTextPaint.setTextAlign(Paint.Align.CENTER);

		setFillPain(mPinkCirclePaint,topCircleColor);
		setFillPain(mWPinkCirclePaint,midCircleColor);
		setFillPain(mWhileCirclePaint,bottomCircleColor); //底部白色的


		setStrokePain(mPinkPaint,progressColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/** 设置宽度 */
		int width = measureWidth(widthMeasureSpec);
		/** 设置高度 */
		int height = measureHeight(heightMeasureSpec);
		/** 设置宽度和高度 */
		setMeasuredDimension(width, height);

		mCircleX = getMeasuredWidth() / 2; //圆心x坐标
		mCircleY = getMeasuredHeight() / 2; //圆心y坐标

		int measureW = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		int measureH = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();
		// Radius is half the shorter side, so the circle fits both ways and stays centred in the
		// measured box.
		mRadius = Math.min(measureW, measureH) / 2;

		// All ring geometry scales from space. For radius 100: space 12, progress stroke 4.8,
		// inner rect inset 12, progress ring radius 94.
		float space = (float) (mRadius * 0.12);

		// Integer math: for radius 100 the titles get size 15 and the apr number gets 60.
		mWhileTextPaint.setTextSize(mRadius * 3 / 20);
		mWhileTextPaint2.setTextSize(mRadius * 3 / 5);
		mGrayTextPaint.setTextSize(mRadius * 3 / 20);

		mWhileCirclePaint.setShadowLayer(mRadius * 0.03f, 0, 0, borderCircleColor);

		mPinkPaint.setStrokeWidth(space * 2.0f / 5.0f);

		int deviation = (int) (mRadius - space  / 2.0f);

		//默认的矩形参数
		mInsideArcRectF = new RectF(mCircleX - mRadius + space, mCircleY
				- mRadius + space, mCircleX + mRadius - space, mCircleY
				+ mRadius - space);

		//最外层的矩形参数
		mOutArcRectF = new RectF(mCircleX - deviation, mCircleY - deviation,
				mCircleX + deviation, mCircleY + deviation);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawCircle(mCircleX, mCircleY, mRadius, mWhileCirclePaint);

		// Fill-style arcs without the centre fill the segment between chord and arc. This one
		// fills from 18° to 162°.
		canvas.drawArc(mInsideArcRectF, startAngle, 180 - 2 * startAngle, false, mWPinkCirclePaint);
		// The white segment (22° to 158°) must be drawn after the one above. It leaves only a thin
		// band of the middle colour.
		canvas.drawArc(mInsideArcRectF, bottomStartAngle, 180 - 2 * bottomStartAngle, false, mWhileCirclePaint);

		// This fills the upper segment from 162° around to 378° (18°), which closes the cap above
		// the lower band.
		canvas.drawArc(mInsideArcRectF, 180 - startAngle, 180 + 2 * startAngle, false, mPinkCirclePaint); //粉色外圈

		// The ring starts at 12 o'clock and sweeps clockwise; progress 50 gives 180°.
		canvas.drawArc(mOutArcRectF, mStartSweepValue, mCurrentAngle, false, mPinkPaint); //最外圈的绘制

		//绘制文字
		if (!TextUtils.isEmpty(topTitle)) {
			// Text rows use integer fractions of the centre Y. With mCircleY 100 they sit at 60,
			// 110 and 155.
			canvas.drawText(topTitle, mCircleX, mCircleY * 12 / 20,
					mWhileTextPaint);
		}
		canvas.drawText(String.valueOf(apr), mCircleX, mCircleY * 11 / 10, mWhileTextPaint2);

		//百分比的绘制
		float aprLen = mWhileTextPaint2.measureText(String.valueOf(apr));

		// The percent sign is half the apr size. It is left-aligned from the right edge of the
		// centred apr text.
		mPercentPaint.setTextSize(mWhileTextPaint2.getTextSize() / 2);
		mPercentPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("%", mCircleX + aprLen / 2, mCircleY * 11 / 10, mPercentPaint);

		if (!TextUtils.isEmpty(bottomTitle)) {
			canvas.drawText(bottomTitle, mCircleX,
					mCircleY * 31 / 20, mGrayTextPaint);
		}
	}

	/**
	 * Determine the width of this view
	 *
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int preferred = mRadius * 2 + getPaddingLeft() + getPaddingRight();
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * Determine the height of this view
	 *
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int preferred = mRadius * 2 + getPaddingTop() + getPaddingBottom();
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * Resolve the size from the mode of the spec
	 *
	 * @param measureSpec A measureSpec packed into an int
	 * @param preferred The size the view would like to have
	 * @return The resolved size
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		// Any mode other than EXACTLY or AT_MOST (that is, UNSPECIFIED) gets the preferred size.
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY:
				// This means the width of this view has been given.
				measurement = specSize;
				break;
			case MeasureSpec.AT_MOST:
				// Take the minimum of the preferred size and what
				// we were told to be.
				measurement = Math.min(preferred, specSize);
				break;
			default:
				measurement = preferred;
				break;
		}

		return measurement;
	}




	/**
	 * 设置画笔为空心
	 * @param p 画笔
	 * @param color 颜色
	 */
	private void setStrokePain(Paint p,int color){
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
	}

	/**
	 * 设置画笔为实心
	 * @param p 画笔
	 * @param color 颜色
	 */
	private void setFillPain(Paint p,int color){
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		p.setDither(true);
	}

	/**
	 * 设置当前进度值
	 * @param progress 进度值
	 */
	public synchronized void setProgress(float progress) {
		// Negative values throw and values above 100 are clamped. Nothing is invalidated here, so
		// the caller must trigger a redraw.
		if (progress < 0f) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > 100f) {
			progress = 100f;
		}
		if (progress <= 100f) {
			mCurrentProgress = progress;
			mCurrentAngle = mCurrentProgress * 3.6f;
		}
	}

	/**
	 * 获取进度.需要同步
	 *
	 */
	public synchronized float getProgress() {
		return mCurrentProgress;
	}

	/**
	 * 设置年化
	 */
	public synchronized void setApr(int apr){
		this.apr = apr;
	}

	public int getApr(){
		return apr;
	}

}
