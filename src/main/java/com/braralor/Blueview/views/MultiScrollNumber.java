/*
 * Animates the shown text through the whole numbers between the stored value and a new one over
 * 300 ms.
 */
package com.braralor.Blueview.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A counter that rolls from the shown number to a new one.
 */
public class MultiScrollNumber extends AppCompatTextView {
    private int mNumber;

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matches mNumber's initial 0, so the first roll starts from what is shown.
        setText("0");
    }

    public void setNumber(int number) {
        // mNumber holds the last target, so each call rolls from that target, not from the value
        // on screen mid-animation.
        ValueAnimator animator = ValueAnimator.ofInt(mNumber, number).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mNumber = number;
        animator.start();
    }
}
