/*
 * Draws a list of heart-rate samples as a white line graph, scaled so a rate of 200 reaches the
 * top edge. setHeartBeats stores the list and requests a redraw. onDraw maps the samples to
 * points, thinning crowded ones, and measurePath turns those points into a smoothed curve in the
 * reused path. A single sample becomes a flat line across the full width, and a null or empty list
 * draws nothing.
 */
package com.solbetro.cherywatch.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.utils.Utils;

import java.util.ArrayList;

public class HeartView extends View {


    /**
     * The caller's list reference is kept rather than copied.
     */
    private ArrayList<HeartBeatBean> mHeartBeats;

    /**
     * Path and point buffers are reused across draws; onDraw clears both before refilling them.
     */
    private Path mPath;
    private Paint mPaint;
    private ArrayList<Point> mPointList;


    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setHeartBeats(ArrayList<HeartBeatBean> heartBeats) {
        this.mHeartBeats = heartBeats;
        invalidate();
    }


    /**
     * Builds the 1dp white antialiased stroke paint on first use, then returns the same instance.
     */
    private Paint getPaint() {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.dip2px(getContext(), 1f));
        }
        return mPaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mHeartBeats == null || mHeartBeats.isEmpty()) {
            return;
        }

        int CNT = mHeartBeats.size();
        if (CNT == 1) {

            HeartBeatBean bean = mHeartBeats.get(0);
            // Rate maps linearly from the bottom: with height 400, a rate of 100 gives y = 400 -
            // 0.5 * 400 = 200. Unlike the loop below, this branch doesn't clamp.
            float realY = getHeight() - (bean.getRate() * 1f / 200) * getHeight();

            canvas.drawLine(0, realY, getWidth(), realY, getPaint());
            return;
        }

        if (mPath == null) {
            mPath = new Path();
        }

        if (mPointList == null) {
            mPointList = new ArrayList<>();
        }

        mPointList.clear();
        mPath.reset();
        float lastX = 0;
        for (int i = 0; i < CNT; i++) {
            // Walks the list backwards, so the last sample sits at the left edge.
            HeartBeatBean bean = mHeartBeats.get(CNT - i - 1);

            // Integer math happens before the float conversion: width 300 with 4 samples gives x =
            // 0, 100, 200, 300.
            float realX = getWidth() * i / (CNT - 1);
            if (realX > getWidth()) {
                realX = getWidth();
            }

            // Skip inner points that are too close to the previously kept one
            if (i > 0 && i < CNT - 1 && realX - lastX < getWidth() * 0.01) {
                continue;
            }
            lastX = realX;

            float realY = getHeight() - (bean.getRate() * 1f / 200) * getHeight();
            // Rates above 200 would give a negative y, so they are pinned to the top edge.
            if (realY < 0) {
                realY = 0;
            }

            mPointList.add(new Point((int) realX, (int) realY));
        }

        measurePath();
        canvas.drawPath(mPath, getPaint());

    }

    // Builds a smoothed cubic curve through the collected points
    private void measurePath() {
        int size = mPointList.size();
        // NaN marks an unknown neighbour. Only the first pass fills these, copying the first point
        // for the missing earlier neighbours.
        float curX = Float.NaN, curY = Float.NaN, prevX = Float.NaN, prevY = Float.NaN, prevPrevX = Float.NaN, prevPrevY = Float.NaN;
        for (int i = 0; i < size; i++) {
            if (Float.isNaN(curX)) {
                Point current = mPointList.get(i);
                curX = current.x;
                curY = current.y;
            }
            if (Float.isNaN(prevX)) {
                if (i > 0) {
                    Point prev = mPointList.get(i - 1);
                    prevX = prev.x;
                    prevY = prev.y;
                } else {
                    prevX = curX;
                    prevY = curY;
                }
            }
            if (Float.isNaN(prevPrevX)) {
                if (i > 1) {
                    Point prev2 = mPointList.get(i - 2);
                    prevPrevX = prev2.x;
                    prevPrevY = prev2.y;
                } else {
                    prevPrevX = prevX;
                    prevPrevY = prevY;
                }
            }
            float nextX, nextY;
            if (i < size - 1) {
                Point current = mPointList.get(i + 1);
                nextX = current.x;
                nextY = current.y;
            } else {
                nextX = curX;
                nextY = curY;
            }
            if (i == 0) {
                mPath.moveTo(curX, curY);
            } else {
                float ratio = 0.16f;
                // Control points use a 0.16 tension. The first leaves prev along (cur - prevPrev),
                // and the second enters cur against (next - prev). At the last point, next repeats
                // cur.
                mPath.cubicTo(prevX + (curX - prevPrevX) * ratio, prevY + (curY - prevPrevY) * ratio, curX - (nextX - prevX) * ratio, curY - (nextY - prevY) * ratio, curX, curY);
            }

            prevPrevX = prevX;
            prevPrevY = prevY;
            prevX = curX;
            prevY = curY;
            curX = nextX;
            curY = nextY;
        }
    }


}
