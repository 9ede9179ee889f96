/*
 * Draws a square ring gauge: a grey base ring with a shadow, a light ring on top of it, and a
 * progress arc. The current step count and a description are centred inside it. onMeasure sizes
 * the view to the smaller side and scales stroke widths, the ring rectangle and text sizes from a
 * 500-unit baseline. update stores the step and target counts and starts BarAnimation.
 * BarAnimation writes the percent, sweep angle and displayed count back into the outer view's
 * fields, and onDraw reads those fields.
 */
package com.dalradex.mpcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CircleProgressBar extends View {
    private float mCircleStrokeWidth;                                       // 画笔宽度
    private Paint mFinishWheelPaint;                                        // 空心圈画笔
    private Paint mCenterWheelPaint;                                        // 空心圈画笔
    private Paint mDefaultWheelPaint;                                       // 空心圈画笔
    private Paint mTitlePaint;                                              // 中间字体画笔
    private Paint mStepPaint;                                               // 当前步数
    private Paint mTargetPaint;                                             // 目标步数
    private float mSweepAnglePer;                                            // 饼角度
    /**
     * Created once in init and reused by every update call; its duration is reset to 1000 ms on
     * each update.
     */
    private BarAnimation mAnim;                                             // 动画类
    /**
     * Percent of the target reached, rounded to two decimals and capped at 100; only read through
     * getPercent.
     */
    private float mPercent;                                                 // 百分比
    private float mStepY;
    private float pressExtraStrokeWidth;
    private int mStepNum;
    private int mMaxStepNum;
    /**
     * Displayed count, advanced towards mStepNum by the animation, so the text changes only once an
     * animation frame runs.
     */
    private int mCurrStepNum;
    private String description;
    private float   mTargetY;
    /**
     * Recomputed in every onMeasure and shared by all three arcs and the text centring, so drawing
     * uses the last measured size.
     */
    private RectF mWheelRect = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
        // Set before init so onDraw can measure and draw the description before update supplies
        // one.
        description = "";
        init(null, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        description = "";
        init(attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        description = "";
        init(attrs, defStyle);
    }

    /**
     * 初始化参数
     *
     * @param attrs
     */
    private void init(AttributeSet attrs, int defStyle) {
        mFinishWheelPaint = new Paint();
        mFinishWheelPaint.setColor(Color.rgb(100,113,205));
        mFinishWheelPaint.setStyle(Paint.Style.STROKE);
        mFinishWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mFinishWheelPaint.setAntiAlias(true);

        mCenterWheelPaint = new Paint();
        mCenterWheelPaint.setColor(Color.rgb(243,243,243));
        mCenterWheelPaint.setStyle(Paint.Style.STROKE);
        mCenterWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mCenterWheelPaint.setAntiAlias(true);

        mDefaultWheelPaint = new Paint();
        mDefaultWheelPaint.setColor(Color.rgb(127,127,127) );
        mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
        mDefaultWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mDefaultWheelPaint.setAntiAlias(true);

        mTitlePaint = new Paint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(Color.WHITE);

        mStepPaint = new Paint();
        mStepPaint.setAntiAlias(true);
        mStepPaint.setColor(Color.WHITE);

        mTargetPaint = new Paint();
        mTargetPaint.setAntiAlias(true);
        mTargetPaint.setColor(Color.WHITE);

        mAnim = new BarAnimation();
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 画圈
        canvas.drawArc(mWheelRect, 0, 359, false, mDefaultWheelPaint);
        // The light ring is drawn over the thinner shadowed grey ring, so only the shadow shows
        // around it. The progress arc then starts at 90 degrees, which on an Android canvas is the
        // bottom of the circle, and sweeps clockwise.
        canvas.drawArc(mWheelRect, 0, 359, false, mCenterWheelPaint);
        // 画圆弧
        canvas.drawArc(mWheelRect, 90, mSweepAnglePer, false, mFinishWheelPaint);

        String centerStep = mCurrStepNum+"";
        // Subtracting half the measured text width from the ring's centre x centres each string
        // horizontally; the y values are baselines set in onMeasure.
        canvas.drawText(centerStep, mWheelRect.centerX() - mStepPaint.measureText(String.valueOf
                (mCurrStepNum)) / 2, mStepY, mStepPaint);
        canvas.drawText(description, mWheelRect.centerX() - mTargetPaint.measureText(description) / 2, mTargetY, mTargetPaint);
        //渐变色着色器
        int[] arcColors = new int[]{Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.BLUE, Color.CYAN};
        // The gradient is centred on the ring so its colours run around the circle. It is attached
        // after the arcs are drawn, so it shows from the next draw onward.
        SweepGradient sweepGradient = new SweepGradient(mWheelRect.centerX(), mWheelRect.centerY(), arcColors, null);
        mFinishWheelPaint.setShader(sweepGradient);
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int realWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // 只允许以最小边为正方形的内切圆
        int size = (realWidth > realHeight ? realHeight : realWidth);
        // Square on the smaller side: a 600×400 measure gives a 400×400 view.
        setMeasuredDimension(size, size);

        // Stroke plus the extra inset is 25/500 of the size on each edge, so at size 500 the ring
        // rectangle runs from 25 to 475. This keeps the stroke and the grey ring's shadow inside
        // the view.
        mCircleStrokeWidth = getTextScale(15f,size);
        pressExtraStrokeWidth = getTextScale(10f,size);
        mWheelRect.set(mCircleStrokeWidth+pressExtraStrokeWidth, mCircleStrokeWidth+pressExtraStrokeWidth, size
                -mCircleStrokeWidth-pressExtraStrokeWidth, size-mCircleStrokeWidth-pressExtraStrokeWidth);
        // 修改参数
        mTitlePaint.setTextSize(getTextScale(60f,size));
        mStepPaint.setTextSize(getTextScale(120f,size));
        mTargetPaint.setTextSize(getTextScale(40f,size));

        float mTitleY = getTextScale(170f,size);
        // Baselines sit at 300/500 and 380/500 of the size, placing the count below the centre and
        // the description under it.
        mStepY = getTextScale(300f,size);
        mTargetY = getTextScale(380f,size);

        mFinishWheelPaint.setStrokeWidth(mCircleStrokeWidth);
        mCenterWheelPaint.setStrokeWidth(mCircleStrokeWidth);
        // The grey ring is 2/500 of the size thinner than the others, and its shadow radius is
        // 10/500 of the size.
        mDefaultWheelPaint.setStrokeWidth(mCircleStrokeWidth - getTextScale(2f,size));
        mDefaultWheelPaint.setShadowLayer(getTextScale(10f,size), 0, 0, Color.rgb(127,127,127));
    }

    /**
     * 获取百分比
     *
     * @return
     */
    public float getPercent() {
        return mPercent;
    }


    /**
     * 设置步数
     *
     * @param step    当前步数
     * @param maxStep 目标步数
     */
    public void update(int step, int maxStep,String descriptxt) {
        // Only the values are stored here; the arc and the text change when the animation applies
        // them.
        this.mStepNum = step;
        this.mMaxStepNum = maxStep;
        this.description = descriptxt;
        mAnim.setDuration(1000);
        startAnimation(mAnim);
    }

    public void setColor(int color){
        // Once onDraw has set the sweep shader on the finish paint, the shader rather than this
        // colour fills the arc, so the colour then shows only on the step text.
        this.mFinishWheelPaint.setColor(color);
        this.mStepPaint.setColor(color);
    }

    /**
     * 设置圆弧速度
     * @param time
     */
    public void setAnimationTime(int time){
        // Integer arithmetic on the counts stored by the last update: time 2000, step 3000, target
        // 10000 gives 600 ms.
        if (mMaxStepNum == 0) {
            return;
        }
        mAnim.setDuration(time*mStepNum/mMaxStepNum);
    }

    /**
     * 动画类
     */
    public class BarAnimation extends Animation {

        public BarAnimation() {
        }

        /**
         * 重写，随着时间改变
         *
         * @param interpolatedTime
         * @param t
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // 保留两位小数
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Step 3000 of 10000 gives 30.00 percent here, and later a sweep of 360*3000/10000 =
            // 108 degrees in integer arithmetic. Each frame scales these final values by
            // interpolatedTime.
            mPercent = Float.parseFloat(df.format(interpolatedTime * mStepNum * 100.0f / mMaxStepNum));
            // A step count above the target would give a percent over 100, so it is capped.
            if (mPercent > 100) {
                mPercent = 100;
            }
            // 计算弧形的度数
            mSweepAnglePer = interpolatedTime * (360 * mStepNum / mMaxStepNum);
            // 当前步数
            mCurrStepNum = (int) (interpolatedTime * mStepNum);
            // Asks for a new layout pass so the view measures and draws again with the new values.
            requestLayout();
        }
    }


    /**
     * Scales a value given against a 500-unit baseline to the actual size: 15 at size 1000 gives
     * 30.
     */
    public float getTextScale(float testdp, float max) {
        // 按500为基准尺寸等比缩放
        float textpx = testdp / 500 * max;
        return  textpx;
    }

}
