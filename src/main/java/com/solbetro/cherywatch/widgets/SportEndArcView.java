/*
 * Draws a circle outline centred in the view, using a 3dp stroke when the arc type is 1 and a 1dp
 * stroke otherwise. When type 1 is set with animation, the sweep grows clockwise from the top,
 * redrawing each frame until the circle is complete.
 */
package com.solbetro.cherywatch.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solbetro.cherywatch.utils.Utils;

public class SportEndArcView extends View {

	private int mArcType = 0;
	private RectF mArcRectF;
	private Paint mPaint;
	private boolean mIsNeedAnim = false;
	private long mStartTime;

	public SportEndArcView(Context context) {
		super(context, null);
	}

	public SportEndArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setArcType(int arcType, boolean anim) {
		mArcType = arcType;
		// A call made while an animation is still running keeps the first start time, so the sweep
		// is not restarted.
		if (!mIsNeedAnim && anim) {
			mIsNeedAnim = anim;
			mStartTime = System.currentTimeMillis();
		}
		invalidate();
	}

	private Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
		}
		return mPaint;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are computed once, on the first draw; the radius is 48% of the width, so a
		// width of 200 gives a radius of 96.
		if (mArcRectF == null) {
			float r = getWidth() * 0.48F;
			float x = 0.5F * getWidth();
			float y = 0.5F * getHeight();
			mArcRectF = new RectF(x - r, y - r, x + r, y + r);
		}
		if (mArcType == 1) {
			getPaint().setStrokeWidth(Utils.dip2px(getContext(), 3.0F));
			if (mIsNeedAnim) {
				// sweep grows to a full circle over two seconds
				float fRatio = 1.0f * (System.currentTimeMillis() - mStartTime) / 2000;
				// For example, 2500 ms elapsed gives 1.25, which is clamped to a full circle and
				// ends the animation.
				if (fRatio > 1) {
					fRatio = 1;
					mIsNeedAnim = false;
				}
				// A start angle of -90 places the arc's start at the top of the circle.
				canvas.drawArc(mArcRectF, -90, fRatio * 360, false, getPaint());
				// Requesting another draw keeps the sweep advancing until the ratio reaches 1.
				invalidate();
			} else
				canvas.drawArc(mArcRectF, -90, 360, false, getPaint());
		} else {
			getPaint().setStrokeWidth(Utils.dip2px(getContext(), 1.0F));
			canvas.drawArc(mArcRectF, -90, 360, false, getPaint());
		}
	}
}
