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


    private ArrayList<HeartBeatBean> mHeartBeats;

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
        // A single sample gives CNT - 1 = 0 below, so it is drawn as a flat line instead of a
        // curve.
        if (CNT == 1) {

            HeartBeatBean bean = mHeartBeats.get(0);
            // A rate of 200 maps to the top edge and 0 to the bottom; with a height of 400, a rate
            // of 100 gives y = 200.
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
            // The list is walked from its end, so the last bean is drawn at the left edge and the
            // first bean at the right edge.
            HeartBeatBean bean = mHeartBeats.get(CNT - i - 1);

            // Integer division before the float assignment truncates each x to a whole pixel; i
            // runs to CNT - 1, so the last point lands exactly at getWidth().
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
            // Rates above 200 would give a negative y, so the point is clamped to the top edge;
            // rates below 0 are not clamped.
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
        float mx = Float.NaN, my = Float.NaN, cx = Float.NaN, cy = Float.NaN, nx = Float.NaN, ny = Float.NaN;
        for (int i = 0; i < size; i++) {
            if (Float.isNaN(mx)) {
                Point current = mPointList.get(i);
                mx = current.x;
                my = current.y;
            }
            if (Float.isNaN(cx)) {
                if (i > 0) {
                    Point prev = mPointList.get(i - 1);
                    cx = prev.x;
                    cy = prev.y;
                } else {
                    cx = mx;
                    cy = my;
                }
            }
            if (Float.isNaN(nx)) {
                if (i > 1) {
                    Point prev2 = mPointList.get(i - 2);
                    nx = prev2.x;
                    ny = prev2.y;
                } else {
                    nx = cx;
                    ny = cy;
                }
            }
            float ox, oy;
            if (i < size - 1) {
                Point current = mPointList.get(i + 1);
                ox = current.x;
                oy = current.y;
            } else {
                // At the last point the next point is taken as the point itself, so the curve ends
                // flat there.
                ox = mx;
                oy = my;
            }
            if (i == 0) {
                mPath.moveTo(mx, my);
            } else {
                float ratio = 0.16f;
                // Each control point is offset by 0.16 of the neighbouring chord, which rounds the
                // corners without overshooting far.
                mPath.cubicTo(cx + (mx - nx) * ratio, cy + (my - ny) * ratio, mx - (ox - cx) * ratio, my - (oy - cy) * ratio, mx, my);
            }

            // Shift the window by one point: previous becomes before-previous, current becomes
            // previous, next becomes current.
            nx = cx;
            ny = cy;
            cx = mx;
            cy = my;
            mx = ox;
            my = oy;
        }
    }


}
