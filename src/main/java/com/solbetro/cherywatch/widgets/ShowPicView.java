package com.solbetro.cherywatch.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a photo. In crop mode the photo covers the square that PhotoPreviewFragment keeps (the full
 * width, starting a tenth of the height down) and the rest is dimmed; otherwise it is shown as it is.
 */
public class ShowPicView extends ImageView {

    private Bitmap mBitmap;
    private boolean mIsCutBmp;
    private Matrix mMatrix = new Matrix();
    private Paint mMaskPaint;

    public ShowPicView(Context context) {
        this(context, null);
    }

    public ShowPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint = new Paint();
        mMaskPaint.setColor(Color.argb(150, 0, 0, 0));
    }

    public void setImageBitmap(Bitmap bm, boolean isCutBmp) {
        mBitmap = bm;
        mIsCutBmp = isCutBmp;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outside crop mode, ImageView draws as usual with its own scale type.
        if (!mIsCutBmp || mBitmap == null || mBitmap.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth();
        float top = getHeight() / 10f;
        // Scaled to cover the square and centred on it.
        float scale = Math.max(width / mBitmap.getWidth(), width / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // For example, a 1000x2000 photo in a 500 px wide view has scale 0.5 and becomes 500x1000.
        // It is moved up 250 px so its middle lies on the square.
        mMatrix.postTranslate((width - mBitmap.getWidth() * scale) / 2,
                top + (width - mBitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        canvas.drawRect(0, 0, width, top, mMaskPaint);
        canvas.drawRect(0, top + width, width, getHeight(), mMaskPaint);
    }
}
