/*
 * Draws a grey track, a blue filled part and a round thumb from one stored position, recomputing
 * the geometry from the view size on every draw. Touches map the finger's x back to a position
 * through the same formula, clamp it with setPosition and forward it to the listener.
 */
package com.braralor.Blueview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal brightness bar, position 0..1. Only touches are reported; setPosition is silent.
 */
public class CustomSeekBar extends View {

    /** fromUser is false while the finger drags and true when it is lifted. */
    public interface OnPositionChangedListener {
        void onPositionChanged(float position, boolean fromUser);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPosition;
    private OnPositionChangedListener mListener;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
    }

    /** Values outside 0..1 are clamped. */
    public void setPosition(float position) {
        mPosition = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height is the end margin, so the thumb stays inside the view: width 200 and
        // height 40 give r 20, and position 0.5 puts the thumb at 20 + 160 * 0.5 = 100.
        float r = getHeight() / 2f;
        float x = r + (getWidth() - 2 * r) * mPosition;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r * 0.4f);
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(r, r, getWidth() - r, r, mPaint);
        mPaint.setColor(0xFF2196F3);
        canvas.drawLine(r, r, x, r, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, r, r * 0.9f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r * 0.1f);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, r, r * 0.9f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = getHeight() / 2f;
        // Inverse of the draw mapping: with width 200 and height 40, x 20 gives 0 and x 180 gives
        // 1; touches past either end are clamped by setPosition.
        setPosition((event.getX() - r) / (getWidth() - 2 * r));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the drag once it has started.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mListener != null) {
            mListener.onPositionChanged(mPosition, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the move and up events coming
        // to this view.
        return true;
    }
}
