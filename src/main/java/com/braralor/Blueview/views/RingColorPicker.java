/*
 * Keeps a hue, a warm fraction and a switch state, and draws the ring, its marker and the centre
 * switch from them in onDraw. onSizeChanged must run before drawing or touching, as it sets the
 * centre, radii and both gradient shaders. A touch that starts in the centre toggles the switch on
 * release; one that starts elsewhere inside the outer edge drags the marker through moveTo, which
 * converts the finger's angle into the stored value and the listener's units.
 */
package com.braralor.Blueview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ring picker of the device control pages with an on/off switch in the centre. The ring is a hue
 * ring (FIVE_CHANNEL_MODE), a warm to cold ring (TWO_CHANNEL_MODE) or a ring in one colour
 * (ONE_CHANNEL_MODE). Angles run clockwise from the top. On the warm ring the point's fraction is
 * 0 (warm, at the top) to 1 (cold, at the bottom), mirrored on both sides.
 * Only touches are reported; the setters are silent.
 */
public class RingColorPicker extends View {
    public enum MODE {ONE_CHANNEL_MODE, TWO_CHANNEL_MODE, FIVE_CHANNEL_MODE}

    /**
     * fromUser is false while the finger drags and true when it is lifted, so the value has to be
     * sent now.
     */
    public interface OnValChangeListener {
        /** Hue ring: {hue 0..360, 1, 1}, the convention of Color.RGBToHSV. */
        void onHsbChange(float[] hsb, boolean fromUser);

        /** Warm and one-colour rings: warm share 0..100, 100 being all warm. */
        void onTemperatureChange(int kel, boolean fromUser);

        /** The centre switch was tapped. */
        void onSwitchChange(boolean on);
    }

    private static final int WARM = 0xFFFFB921;
    private static final int COLD = 0xFF00CEFC;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MODE mMode = MODE.FIVE_CHANNEL_MODE;
    private OnValChangeListener mListener;
    private Shader mHueShader;
    private Shader mWarmShader;
    private float mHue;
    private float mWarmPoint;
    private boolean mSwitchOn = true;
    private int mOneChannelColor = WARM;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so a gesture keeps its role even when the
     * finger leaves the starting area.
     */
    private boolean mTracking;
    private boolean mDownOnSwitch;
    /**
     * All derived from the view size in onSizeChanged.
     */
    private float mCx, mCy, mRadius, mRingWidth, mSwitchRadius;

    public RingColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void changeMode(MODE mode) {
        mMode = mode;
        invalidate();
    }

    public void setValChangeListener(OnValChangeListener listener) {
        mListener = listener;
    }

    public void setPoint(float[] hsb) {
        // Wraps any hue into 0..360: -30 becomes 330 and 725 becomes 5.
        mHue = ((hsb[0] % 360) + 360) % 360;
        invalidate();
    }

    public void setWarmPoint(float fraction) {
        mWarmPoint = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    public void setSwitchChange(boolean on) {
        mSwitchOn = on;
        invalidate();
    }

    public void setOneChannelColor(int color) {
        mOneChannelColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCx = w / 2f;
        mCy = h / 2f;
        // A 400 x 300 view gives size 150, ring width 27, ring radius 123 and switch radius 45.
        float size = Math.min(w, h) / 2f;
        mRingWidth = size * 0.18f;
        mRadius = size - mRingWidth;
        mSwitchRadius = size * 0.3f;
        // SweepGradient starts at the positive x axis; rotating by -90 moves its start to the top,
        // matching the clockwise-from-top angles used for the marker.
        Matrix fromTop = new Matrix();
        fromTop.setRotate(-90, mCx, mCy);
        mHueShader = new SweepGradient(mCx, mCy, new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null);
        mHueShader.setLocalMatrix(fromTop);
        // Warm at the start and end and cold halfway, so the ring is warm at the top, cold at the
        // bottom and mirrored left and right.
        mWarmShader = new SweepGradient(mCx, mCy, new int[]{WARM, COLD, WARM}, null);
        mWarmShader.setLocalMatrix(fromTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        // The plain colour shows only in ONE_CHANNEL_MODE; in the other modes the shader set next
        // replaces it.
        mPaint.setColor(mOneChannelColor);
        mPaint.setShader(mMode == MODE.FIVE_CHANNEL_MODE ? mHueShader : mMode == MODE.TWO_CHANNEL_MODE ? mWarmShader : null);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
        // Cleared so the marker and switch are drawn in plain colours.
        mPaint.setShader(null);

        // The warm fraction maps to 0..180 degrees, so on both coloured-ring modes the marker sits
        // on the right half.
        double angle = Math.toRadians(mMode == MODE.FIVE_CHANNEL_MODE ? mHue : mWarmPoint * 180);
        // Clockwise from the top: 0 degrees lands above the centre and 90 to its right.
        float x = mCx + mRadius * (float) Math.sin(angle);
        float y = mCy - mRadius * (float) Math.cos(angle);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mRingWidth * 0.6f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth * 0.1f);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, mRingWidth * 0.6f, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSwitchOn ? 0xFF4CAF50 : 0xFF9E9E9E);
        canvas.drawCircle(mCx, mCy, mSwitchRadius, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mSwitchRadius * 0.5f);
        canvas.drawText(mSwitchOn ? "ON" : "OFF", mCx, mCy + mSwitchRadius * 0.17f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCx;
        float dy = event.getY() - mCy;
        double dist = Math.hypot(dx, dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownOnSwitch = dist < mSwitchRadius;
                // Accepts touches up to mRadius + mRingWidth, past the ring's drawn outer edge at
                // mRadius + mRingWidth / 2, and everything inside the ring except the switch.
                mTracking = !mDownOnSwitch && dist < mRadius + mRingWidth;
                if (!mDownOnSwitch && !mTracking) {
                    // Declining the gesture lets the parent handle touches outside the picker.
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mTracking) {
                    moveTo(dx, dy, false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    moveTo(dx, dy, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    moveTo(dx, dy, true);
                } else if (mDownOnSwitch && dist < mSwitchRadius && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mSwitchOn = !mSwitchOn;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSwitchChange(mSwitchOn);
                    }
                }
                mTracking = false;
                mDownOnSwitch = false;
                return true;
        }
        return true;
    }

    private void moveTo(float dx, float dy, boolean fromUser) {
        // atan2 measures from the positive x axis, clockwise on screen since y grows downward;
        // adding 450 shifts zero to the top and keeps it positive: straight up gives -90 + 450 =
        // 360, which wraps to 0, and straight right gives 90.
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360);
        if (mMode == MODE.FIVE_CHANNEL_MODE) {
            mHue = angle;
            invalidate();
            if (mListener != null) {
                mListener.onHsbChange(new float[]{angle, 1f, 1f}, fromUser);
            }
        } else {
            // Folds the left half onto the right: angle 270 becomes 90, a fraction of 0.5.
            mWarmPoint = (angle <= 180 ? angle : 360 - angle) / 180f;
            invalidate();
            if (mListener != null) {
                // Inverts the fraction so the top gives 100, all warm, and the bottom gives 0.
                mListener.onTemperatureChange(Math.round((1 - mWarmPoint) * 100), fromUser);
            }
        }
    }
}
