/*
 * Keeps one pixel offset for the wheel and turns it into rows: drags change it directly, a fast
 * release starts a Scroller fling that computeScroll copies into it each frame, and a slow release
 * or the fling's end snaps it to the nearest row. Every change passes through clampScroll, which
 * bounds it only on a non-cyclic wheel, and onDraw wraps row numbers by modulo on a cyclic one.
 */
package com.solbetro.cherywatch.widgets.wheelview.view;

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

import com.solbetro.cherywatch.widgets.wheelview.adapter.WheelAdapter;

/**
 * Vertical picker wheel: the item between the two centre lines is the current one. It is dragged
 * and flung, then snaps to an item; a cyclic wheel runs round from the last item to the first.
 */
public class WheelView extends View {

    /**
     * Measured height is five rows; onDraw paints 5 / 2 + 1 = 3 rows on each side of the centre,
     * so rows entering at the edges are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    private boolean mIsCyclic = true;
    // Scroll position in pixels; item i is centred at i * mItemHeight.
    private float mScrollY = 0;
    /**
     * 40 dp in pixels: 80 px at density 2.
     */
    private float mItemHeight;
    private float mLastY;

    private Paint mTextPaint;
    private Paint mCenterPaint;
    private Paint mLinePaint;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMinVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        mItemHeight = 40 * density;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Copies the side-item paint's anti-aliasing and centred alignment, then darkens the
        // centre text and enlarges it 1.2 times.
        mCenterPaint = new Paint(mTextPaint);
        mCenterPaint.setColor(Color.parseColor("#333333"));
        mCenterPaint.setTextSize(textSize * 1.2f);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStrokeWidth(density);
        mScroller = new Scroller(context);
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setCyclic(boolean cyclic) {
        mIsCyclic = cyclic;
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A new adapter may have fewer items, so a non-cyclic offset is pulled back into its
        // range.
        mScrollY = clampScroll(mScrollY);
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        // Stops a fling, or computeScroll would overwrite the new offset on the next frame.
        mScroller.forceFinished(true);
        mScrollY = clampScroll(currentItem * mItemHeight);
        invalidate();
    }

    public int getCurrentItem() {
        // Rounds to the nearest row; cyclic with 5 items, row -1 gives (-1 % 5 + 5) % 5 = 4, the
        // last item. Without an adapter or items the raw row comes back.
        int index = Math.round(mScrollY / mItemHeight);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return index;
        }
        int count = mAdapter.getItemsCount();
        if (mIsCyclic) {
            return (index % count + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private float clampScroll(float scrollY) {
        if (mIsCyclic || mAdapter == null) {
            return scrollY;
        }
        // Bounds the offset to 0..(count - 1) rows; with no items the upper bound is negative and
        // the result is 0.
        return Math.max(0, Math.min((mAdapter.getItemsCount() - 1) * mItemHeight, scrollY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Catches a running fling under the finger and keeps the parent from intercepting
                // the rest of the gesture.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset: from Y 500 to 470 it grows by 30 px,
                // bringing later items to the centre.
                mScrollY = clampScroll(mScrollY + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinVelocity) {
                    // A cyclic wheel gets half the int range as bounds, leaving the fling
                    // practically unlimited; the velocity is negated because a downward swipe must
                    // lower the offset.
                    int min = mIsCyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = mIsCyclic ? Integer.MAX_VALUE / 2 : (int) ((mAdapter.getItemsCount() - 1) * mItemHeight);
                    mScroller.fling(0, (int) mScrollY, 0, (int) -velocity, 0, 0, min, max);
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
        // True while the fling runs; on its last step the wheel snaps to a row, and each
        // invalidate brings another call with the next frame.
        if (mScroller.computeScrollOffset()) {
            mScrollY = clampScroll(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                snap();
            }
            invalidate();
        }
    }

    private void snap() {
        // With 80 px rows an offset of 130 is 1.625 rows, rounded to 2, so 160.
        mScrollY = clampScroll(Math.round(mScrollY / mItemHeight) * mItemHeight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        int center = Math.round(mScrollY / mItemHeight);
        int half = VISIBLE_ITEMS / 2 + 1;
        // Rows center - 3 to center + 3 are drawn; a non-cyclic wheel skips those outside
        // 0..count-1, and only the unwrapped centre row gets the centre paint.
        for (int i = center - half; i <= center + half; i++) {
            int index = i;
            if (mIsCyclic) {
                index = (i % count + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            Paint paint = i == center ? mCenterPaint : mTextPaint;
            float y = centerY + i * mItemHeight - mScrollY;
            // Ascent is negative, so this shift centres the glyphs vertically on the row's y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), getWidth() / 2f, baseline, paint);
        }
    }
}
