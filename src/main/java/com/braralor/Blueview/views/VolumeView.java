/*
 * Draws a pale circle sized by the clamped volume around a fixed solid inner circle, and only
 * while started. stop also resets the volume, so the next start begins at the smallest size.
 */
package com.braralor.Blueview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Listening indicator: while started, a circle whose size follows the volume (0..100).
 */
public class VolumeView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private int mVolume;

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
        mVolume = 0;
        invalidate();
    }

    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while stopped, which clears the view after stop.
        if (!mRunning) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(0x6600CEFC);
        // The outer radius runs from 0.4 to 1.0 of half the shorter side; volume 50 gives 0.7.
        canvas.drawCircle(cx, cy, size * (0.4f + 0.6f * mVolume / 100), mPaint);
        mPaint.setColor(0xFF00CEFC);
        canvas.drawCircle(cx, cy, size * 0.3f, mPaint);
    }
}
