package com.braralor.Blueview.ui.fragment.morefunction;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.braralor.Blueview.R;

import unnamed.DayNightCommands;

/**
 * Pinch bomb: pinching the bomb sets off the explosion, the light turns red and flashes off and on
 * three times, 250 ms apart.
 */
public class PinchBombFragment extends EffectFragment {
    private final Handler mHandler = new Handler();

    public PinchBombFragment() {
        super(R.string.pinch_bomb, R.string.effect_pinch);
    }

    @Override
    public void onClick(View v) {
        mText.setText(R.string.effect_boom);
        sendColor(Color.RED);
        for (int i = 1; i <= 6; i++) {
            final boolean on = i % 2 == 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DayNightCommands.setSwitch(mMeshAddress, on);
                }
            }, i * 250);
        }
    }
}
