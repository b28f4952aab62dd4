/*
 * Implements a horizontal scale picker. mOffset is the scroll distance in pixels from the minimum
 * tick, and the selected value comes from it as mMinValue plus the nearest tick count times
 * mPerValue. Dragging moves mOffset directly; a fast release starts a Scroller fling whose
 * positions computeScroll feeds back, and both a slow release and the end of a fling snap to the
 * nearest tick. Every change goes through scrollOffset, which clamps the offset, recomputes the
 * value and calls the listener only when the value differs from the last one reported. Until
 * setValue runs, mMaxOffset is 0, so the ruler cannot scroll.
 */
package com.solbetro.cherywatch.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Horizontal ruler scrolled with the finger: the tick under the centre line is the selected value.
 * It flings, then snaps to the nearest tick, and reports each new value.
 */
public class RulerView extends View {

    private float mSelectorValue = 0;
    private float mMinValue = 0;
    private float mMaxValue = 100;
    private float mPerValue = 1;
    // Labels show the value divided by this, so a ruler in tenths reads 1.0 for 10.
    private int mLabelDivisor = 1;

    /**
     * Pixel gap between two ticks, 8 dp.
     */
    private float mLineSpace;
    /**
     * 0 puts mMinValue under the centre line and mMaxOffset puts the last whole tick there.
     */
    private float mOffset;
    private float mMaxOffset;
    private float mLastX;
    /**
     * The last value given to the listener; a drag that stays within one tick reports nothing.
     */
    private float mReported;

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mSelectPaint;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMinVelocity;
    private OnValueChangeListener mListener;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLineSpace = 8 * density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#999999"));
        mLinePaint.setStrokeWidth(density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectPaint.setColor(Color.parseColor("#AE6CF9"));
        mSelectPaint.setStrokeWidth(3 * density);
        mScroller = new Scroller(context);
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * @param selectorValue the value shown first; one outside [minValue, maxValue] shows the nearest end
     * @param per           the value between two ticks
     */
    public void setValue(float selectorValue, float minValue, float maxValue, float per) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mPerValue = per;
        mSelectorValue = Math.max(minValue, Math.min(maxValue, selectorValue));
        mReported = mSelectorValue;
        // Counts whole ticks in the range, truncating: min 0, max 10.5 and per 1 give 10 ticks, so
        // the top is tick 10, 80 dp at 8 dp spacing.
        mMaxOffset = (int) ((maxValue - minValue) / per) * mLineSpace;
        // The start offset is rounded to a whole tick: value 65, min 30 and per 5 give tick 7, 56
        // dp along.
        mOffset = Math.round((mSelectorValue - minValue) / per) * mLineSpace;
        invalidate();
    }

    /**
     * Sets the divisor of the scale's labels, e.g. 10 for a ruler whose values are tenths.
     */
    public void setValue(int labelDivisor) {
        mLabelDivisor = labelDivisor;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastX = event.getX();
                // Keeps a parent from taking over the horizontal drag once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The ruler slides under a fixed centre line, so moving the finger left raises the
                // offset and the value.
                scrollOffset(mOffset + mLastX - event.getX());
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second and is negated for the fling, because a
                // leftward swipe has negative velocity but must raise the offset.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // The tracker is recycled on each release and obtained again on the next touch.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinVelocity) {
                    // The fling keeps the same 0 to mMaxOffset bounds as dragging, so it stops at
                    // either end.
                    mScroller.fling((int) mOffset, 0, (int) -velocity, 0, 0, (int) mMaxOffset, 0, 0);
                    // Asks for a redraw, during which the view calls computeScroll, and that
                    // drives the fling.
                    invalidate();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The frame that reaches the fling's end still returns true with isFinished set, so the
        // snap runs once; scrollOffset's invalidate asks for each next frame.
        if (mScroller.computeScrollOffset()) {
            scrollOffset(mScroller.getCurrX());
            if (mScroller.isFinished()) {
                snap();
            }
        }
    }

    private void scrollOffset(float offset) {
        mOffset = Math.max(0, Math.min(mMaxOffset, offset));
        // Value of the nearest tick: an offset of 61 px at 8 px spacing rounds to tick 8, so min
        // 30 and per 5 give 70.
        mSelectorValue = mMinValue + Math.round(mOffset / mLineSpace) * mPerValue;
        if (mSelectorValue != mReported) {
            mReported = mSelectorValue;
            if (mListener != null) {
                mListener.onValueChange(mSelectorValue);
            }
        }
        invalidate();
    }

    private void snap() {
        // Puts the nearest tick exactly under the centre line; the value already belonged to that
        // tick, so nothing is reported again.
        scrollOffset(Math.round(mOffset / mLineSpace) * mLineSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        // Only ticks within half the view's width on either side of the centre are drawn, limited
        // to the first and last tick.
        int total = Math.round(mMaxOffset / mLineSpace);
        int first = Math.max(0, (int) ((mOffset - centerX) / mLineSpace));
        int last = Math.min(total, (int) ((mOffset + centerX) / mLineSpace) + 1);
        for (int i = first; i <= last; i++) {
            // Tick i sits i spacings right of the minimum, shifted left by the offset, so the tick
            // at the offset lands on the centre.
            float x = centerX - mOffset + i * mLineSpace;
            float value = mMinValue + i * mPerValue;
            // A long tick with its label every ten ticks, a middle one at five.
            if (i % 10 == 0) {
                canvas.drawLine(x, 0, x, height * 0.4f, mLinePaint);
                // Long ticks are counted from the minimum, not from round values; with a divisor
                // of 10, value 65 is labelled 6.5.
                String label = mLabelDivisor == 1 ? String.valueOf((int) value) : String.valueOf(value / mLabelDivisor);
                canvas.drawText(label, x, height * 0.4f + mTextPaint.getTextSize() * 1.3f, mTextPaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(x, 0, x, height * 0.3f, mLinePaint);
            } else {
                canvas.drawLine(x, 0, x, height * 0.2f, mLinePaint);
            }
        }
        // The selection line is drawn last, so it lies over the tick beneath it.
        canvas.drawLine(centerX, 0, centerX, height * 0.5f, mSelectPaint);
    }
}
