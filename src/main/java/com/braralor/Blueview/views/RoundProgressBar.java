/*
 * Draws a grey full ring and a green arc from the clamped progress, with a centred text,
 * recomputing the geometry from the view size on every draw. setProgress and setText write the
 * same text field, so whichever runs last decides what is shown.
 */
package com.braralor.Blueview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring (0..100) with a text in the middle; setProgress shows "N%".
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private String mText = "";
    private int mTextColor = Color.DKGRAY;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        // Replaces any text set through setText; setText in turn leaves the progress arc as it is.
        mText = mProgress + "%";
        invalidate();
    }

    public void setText(String text, int color) {
        mText = text;
        mTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = size * 0.08f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the stroke, centred on the oval, is not clipped at the
        // view's edge.
        mOval.set(cx - size + stroke, cy - size + stroke, cx + size - stroke, cy + size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFF4CAF50);
        // Starts at the top and sweeps clockwise; progress 25 gives 90 degrees.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(size * 0.3f);
        // Shifts the baseline down so the text sits roughly in the middle.
        canvas.drawText(mText, cx, cy + size * 0.1f, mPaint);
    }
}
