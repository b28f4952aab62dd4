/*
 * Draws a bar that fills the view from the bottom, with its height proportional to a progress
 * value. The bar uses the selected or unselected color depending on a flag. Only setProgress
 * triggers a redraw; color and selection changes appear on the next draw.
 */
package com.solbetro.cherywatch.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StaticsView extends View {

    private boolean mIsSelect;
    /**
     * As Android color ints, -1 is opaque white.
     */
    private int mUnSelectColor = -1, mSelectColor = -1;
    
    private float mProgress = 0.0f; // 0 to 1.
    private Paint mPaint;

    public StaticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        // Only the upper bound is clamped; negative values are kept, and onDraw draws nothing for
        // them.
        if (mProgress > 1.0f) {
            mProgress = 1.0f;
        }
        invalidate();
    }

    public void setColor(int unSelectColor, int selectColor) {
        mUnSelectColor = unSelectColor;
        mSelectColor = selectColor;
    }

    public void setIsSelect(boolean isSelect) {
        mIsSelect = isSelect;
    }

    private Paint getPaint(int color) {
        // One Paint is created lazily and reused, with its color reset on every call.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        mPaint.setColor(color);
        return mPaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a height of 200 and progress 0.25, the rectangle's top is at 150, so the bottom 50
        // pixels are filled.
        if (mProgress <= 0) {
            return;
        }
        // 从底部向上填充
        canvas.drawRect(0, getHeight() * (1 - mProgress), getWidth(), getHeight(), getPaint(mIsSelect ? mSelectColor
                : mUnSelectColor));
    }

}
