/*
 * While the effect runs, mBreath sets the brightness and posts itself again every 200 ms on the
 * main-thread Handler. onRunning is reached through EffectFragment's start and stop and its
 * onPause.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.os.Handler;

import com.braralor.Blueview.R;

import unnamed.DayNightCommands;

/**
 * Breathing light: while started, the brightness rises from 10 to 100 and falls back, one step of
 * 10 every 200 ms.
 */
public class BreathFragment extends EffectFragment {
    private final Handler mHandler = new Handler();
    private int mStep;
    private final Runnable mBreath = new Runnable() {
        @Override
        public void run() {
            // mStep % 18 runs from 0 to 17, giving levels 10, 20 … 100 at step 9, then 90 … 20 at
            // step 17, then 10 again. mStep is never reset, so a restarted effect continues from
            // where it stopped.
            int level = 100 - 10 * Math.abs(9 - mStep++ % 18);
            DayNightCommands.setBrightness(mMeshAddress, level);
            mText.setText(level + "%");
            mHandler.postDelayed(this, 200);
        }
    };

    public BreathFragment() {
        super(0, R.string.effect_start);
    }

    @Override
    protected void onRunning(boolean running) {
        // Pending runs are removed first, so starting twice never leaves two loops running.
        mHandler.removeCallbacks(mBreath);
        if (running) {
            mHandler.post(mBreath);
        }
    }
}
