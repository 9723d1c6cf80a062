package com.braralor.Blueview.ui.fragment.morefunction;

import android.graphics.Color;
import android.view.View;

import com.braralor.Blueview.R;

/**
 * Teach baby colours: each tap shows the next colour with its name and sends it to the light.
 */
public class BabyColorFragment extends EffectFragment {
    private static final int[] COLORS = {Color.RED, Color.rgb(255, 128, 0), Color.YELLOW, Color.GREEN, Color.BLUE, Color.rgb(128, 0, 255)};
    private int mNext;

    public BabyColorFragment() {
        super(R.string.teach_baby_color, R.string.effect_next_color);
    }

    @Override
    public void onClick(View v) {
        int index = mNext++ % COLORS.length;
        mText.setText(getResources().getStringArray(R.array.baby_color_names)[index]);
        sendColor(COLORS[index]);
    }
}
