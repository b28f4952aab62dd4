package com.solbetro.cherywatch.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings spreading out from the centre and fading, shown while scanning for a device.
 */
public class DiffuseView extends View {

    private static final int RING_COUNT = 4;

    private Paint mPaint;
    // Each ring's radius as a share of the largest radius, from 0 to 1.
    private List<Float> mRings = new ArrayList<>();
    private boolean mIsDiffuse = false;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#AE6CF9"));
    }

    public void start() {
        mIsDiffuse = true;
        invalidate();
    }

    public void stop() {
        mIsDiffuse = false;
        mRings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsDiffuse) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // A new ring starts once the newest one has spread a share of the way out.
        if (mRings.isEmpty() || mRings.get(mRings.size() - 1) >= 1f / RING_COUNT) {
            mRings.add(0f);
        }
        // The list is walked backwards so removing a ring does not skip the next one.
        for (int i = mRings.size() - 1; i >= 0; i--) {
            float ratio = mRings.get(i);
            // Alpha fades as the ring grows, so a ratio of 0.75 gives alpha 63.
            mPaint.setAlpha((int) (255 * (1 - ratio)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ratio * maxRadius, mPaint);
            // Each frame adds 0.01, so a ring lives about 100 frames, about 1.6 s at the 16 ms
            // redraw. A new ring starts about every 25 frames, so about four are shown at once.
            if (ratio + 0.01f >= 1) {
                mRings.remove(i);
            } else {
                mRings.set(i, ratio + 0.01f);
            }
        }
        // The view redraws itself until stop clears mIsDiffuse. The next onDraw then returns
        // without posting again.
        postInvalidateDelayed(16);
    }
}
