/*
 * Edits one slot of a preset set: page_type picks the value kind (16 colour, 17 temperature, 18
 * level) and the controls. The ring or seek bar report changes through showValue, which holds the
 * current value in mValue and shows it. Save rejects an empty name and then writes name and mValue
 * into the loaded set under color_id before storing the whole set. Back finishes without saving.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.views.CustomSeekBar;
import com.braralor.Blueview.views.RingColorPicker;

import unnamed.AlarmUtils;
import unnamed.ColorPresetBean;
import unnamed.HsbConverter;
import unnamed.MeshAppState;

/**
 * Editor of one preset slot of the control screens (ThirdContentActivity page 16 colour, 17
 * temperature, 18 white level). The value is what the control screens read back: an RGB colour,
 * the cold share 0..255, or a level 0..100. Saving stores name and value under color_id in the
 * set color_lump_type; the control screen reloads the set when it resumes.
 */
public class ColorPresetEditFragment extends BaseFragment {
    /**
     * Read once in onCreateView; it picks the controls and the text format in showValue.
     */
    private int mPageType;
    /**
     * The value saved on Save; each change of the ring or seek bar replaces it through showValue.
     */
    private int mValue;
    private TextView mTvValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_preset_edit, container, false);
        Intent intent = getActivity().getIntent();
        // With no page_type extra the page edits a colour.
        mPageType = intent.getIntExtra("page_type", 16);
        final int colorId = intent.getIntExtra("color_id", 0);
        // With no color_lump_type extra set 6 is loaded and saved.
        final int lumpType = intent.getIntExtra("color_lump_type", 6);
        final SparseArray<ColorPresetBean> presets = MeshAppState.loadColorPresets(lumpType);
        ColorPresetBean preset = presets.get(colorId);
        final EditText name = (EditText) view.findViewById(R.id.preset_name);
        RingColorPicker ring = (RingColorPicker) view.findViewById(R.id.preset_ring);
        CustomSeekBar level = (CustomSeekBar) view.findViewById(R.id.preset_level);
        mTvValue = (TextView) view.findViewById(R.id.preset_value);
        ((TextView) view.findViewById(R.id.preset_title)).setText(mPageType == 16 ? R.string.color
                : mPageType == 17 ? R.string.color_temperature : R.string.brightness);
        // A slot without a preset starts at red for colour, 0 for temperature and 100 for level.
        mValue = preset != null ? preset.colorValue : mPageType == 16 ? Color.RED : mPageType == 17 ? 0 : 100;
        if (preset != null) {
            name.setText(preset.colorName);
        }
        if (mPageType == 18) {
            ring.setVisibility(View.GONE);
            // The stored level becomes a seek bar fraction, e.g. 40 gives 0.4.
            level.setPosition(mValue / 100f);
            level.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
                @Override
                public void onPositionChanged(float position, boolean fromUser) {
                    // Truncated to a whole percent, e.g. 0.456 gives 45.
                    showValue((int) (position * 100));
                }
            });
        } else {
            level.setVisibility(View.GONE);
            if (mPageType == 16) {
                // The stored RGB colour is split into channels and converted to HSB to place the
                // ring's point.
                ring.setPoint(AlarmUtils.rgbToHsb(Color.red(mValue), Color.green(mValue), Color.blue(mValue)));
            } else {
                ring.changeMode(RingColorPicker.MODE.TWO_CHANNEL_MODE);
                // The stored cold share becomes a ring fraction, e.g. 128 gives about 0.502.
                ring.setWarmPoint(mValue / 255f);
            }
            ring.setValChangeListener(new RingColorPicker.OnValChangeListener() {
                @Override
                public void onHsbChange(float[] hsb, boolean fromUser) {
                    // Each HSB change becomes an RGB integer; the colour text shows its low 24
                    // bits.
                    showValue(new HsbConverter.HsbToRgb(hsb[0], hsb[1], hsb[2]).toRgb());
                }

                // Integer arithmetic, e.g. kel 40 gives 255 * 60 / 100 = 153.
                @Override
                public void onTemperatureChange(int kel, boolean fromUser) {
                    // The cold share, as the temperature screens compute it from the ring.
                    showValue(255 * (100 - kel) / 100);
                }

                @Override
                public void onSwitchChange(boolean on) {
                }
            });
        }
        // Shows the starting value before any change, which also sets mValue.
        showValue(mValue);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.preset_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = name.getText().toString().trim();
                // Checked after trimming, so a name of only spaces is refused too.
                if (text.isEmpty()) {
                    showToast(R.string.name_can_not_null);
                    return;
                }
                ColorPresetBean bean = new ColorPresetBean();
                bean.colorValue = mValue;
                bean.colorName = text;
                // Overwrites any earlier preset in this slot of the set.
                presets.put(colorId, bean);
                // The whole set is saved, including slots this page did not change.
                MeshAppState.saveColorPresets(presets, lumpType);
                getActivity().finish();
            }
        });
        return view;
    }

    private void showValue(int value) {
        mValue = value;
        // Colour shows the low 24 bits as hex, e.g. Color.RED gives "#FF0000"; temperature shows
        // the plain number and level adds a percent sign, e.g. "45%".
        mTvValue.setText(mPageType == 16 ? String.format("#%06X", value & 0xFFFFFF)
                : mPageType == 17 ? Integer.toString(value) : value + "%");
    }
}
