/*
 * Draws a circular progress ring: a pale full ring with a coloured arc on top that starts at the
 * top and runs clockwise in proportion to a 0 to 100 value. setCurrent animates the shown value
 * from whatever is drawn now to the new target over 800 ms. Each animation frame stores the value
 * in mShown and redraws, and onDraw turns mShown into the arc's sweep. destroy cancels a running
 * animation, and setCurrent calls it first so only one animator drives mShown at a time.
 */
package com.solbetro.cherywatch.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing the percentage of the step target; a new value sweeps from the shown one.
 */
public class CircleProgressView extends View {

    private static final int RING_COLOR = Color.parseColor("#E6E0F5");
    private static final int PROGRESS_COLOR = Color.parseColor("#AE6CF9");

    private Paint mPaint;
    private RectF mRectF = new RectF();
    /**
     * The percentage drawn right now, moved by the animator; a new sweep starts from here rather
     * than 0, so the arc does not jump back first.
     */
    private float mShown = 0;
    private ValueAnimator mAnimator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param percent share of the target; values below 0 or above 100 are shown as 0 or a full ring
     */
    public void setCurrent(int percent) {
        int current = Math.max(0, Math.min(100, percent));
        // Cancels the previous sweep first, otherwise two animators would both write mShown and
        // the arc would flicker between them.
        destroy();
        mAnimator = ValueAnimator.ofFloat(mShown, current);
        mAnimator.setDuration(800);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShown = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Stops a running sweep, so the animator does not outlive the page.
     */
    public void destroy() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is the view's shorter side, centred, and inset by half the stroke, so the thick
        // stroke centred on its edge stays inside the view.
        float half = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mRectF.set(left, top, left + size - 2 * half, top + size - 2 * half);
        mPaint.setColor(RING_COLOR);
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        // Each percent is 3.6 degrees, so 25 sweeps 90 degrees clockwise from the top, a quarter
        // ring.
        canvas.drawArc(mRectF, -90, mShown * 3.6f, false, mPaint);
    }
}
