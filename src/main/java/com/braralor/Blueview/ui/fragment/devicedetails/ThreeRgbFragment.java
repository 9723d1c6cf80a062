/*
 * Shows a colour-control screen for one mesh address: a ring picker, a brightness seek bar and
 * eight colour slots, and turns each change into a command sent through DayNightCommands. Picker
 * moves, slot taps and the full-value eighth slot send a nine-byte colour payload. Brightness
 * changes go out through a separate brightness call. The arguments are read from the activity
 * intent before anything is sent. Colour and online-status events from the application bus flow
 * back into the picker and seek bar. The listener is registered in onCreateView and removed in
 * onDestroy.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.braralor.Blueview.ui.fragment.ColorChangeBaseFragment;
import com.braralor.Blueview.views.CustomSeekBar;
import com.braralor.Blueview.views.RingColorPicker;

import java.util.List;

import unnamed.AlarmUtils;
import unnamed.ColorPresetBean;
import unnamed.DayNightCommands;
import unnamed.HsbConverter;
import unnamed.LightEvent;
import unnamed.MeshAppState;
import unnamed.OnlineStatusList;

public class ThreeRgbFragment extends ColorChangeBaseFragment implements View.OnClickListener, EventListener<String> {


    private final static String TAG = "ThreeRgbFragment";
    private TextView mTvChangeMode, mTvGroupChangeMode;
    private RingColorPicker mColorView;
    private CustomSeekBar mCustomSeekBar;
    /**
     * Last colour state, with each channel from 0 to 255 and luminance from 0 to 100. updateColor
     * and setMode read these fields, so they must be set before either is called.
     */
    public int mRedValues, mGreenValues, mBlueValues, mColdValues, mWarmValues, mLuminanceValues;
    /**
     * Brightness from the intent, used only to place the seek bar in onResume.
     */
    private int mBrightness;
    private float[] mHsb;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private int deviceAddress;
    private TextView mTvCurrentBrightness, mTvCurrentOneValues, mTvCurrentTwoValues, mTvCurrentThreeValues;
    private View mOneParamsBg, mTwoParamsBg, mThreeParamsBg;
    /**
     * Saved presets for the eight slots, keyed by slot index. A missing key means the slot uses
     * its entry in colorValues, colorResource and colorStrings.
     */
    private SparseArray<ColorPresetBean> mColorLumpSparseArray;
    /**
     * Holds the most recently built colour payload.
     */
    private byte[] params;

    /**
     * Default ARGB colours for slots 0 to 7, read per channel with Color.red, green and blue. The
     * index lines up with colorResource and colorStrings.
     */
    private final int[] colorValues = new int[]{
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFFC0CB,
    };


    /**
     * Icon for each slot that has no saved preset, at the same index as colorValues.
     */
    public final int[] colorResource = new int[]{
            R.drawable.icon_color_red, R.drawable.icon_color_orange, R.drawable.icon_color_yellow, R.drawable.icon_color_green,
            R.drawable.icon_color_cyan, R.drawable.icon_color_blue, R.drawable.icon_color_purple, R.drawable.icon_white_color
    };

    /**
     * Label for each slot that has no saved preset, at the same index as colorValues.
     */
    public final int[] colorStrings = {
            R.string.color_red, R.string.color_orange, R.string.color_yellow,
            R.string.color_green, R.string.color_cyan, R.string.color_blue,
            R.string.color_purple, R.string.pure_white
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_three_ctrl, container, false);
        initView(view);
        initListener();
        // getData must run before any command, because it sets deviceAddress. The luminance
        // default below does not take the intent brightness.
        getData();
        mLuminanceValues = 100;
        // Both event types are handled in performed. Without these registrations, the picker and
        // seek bar never follow the device.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mColorView.setValChangeListener(new RingColorPicker.OnValChangeListener() {
            @Override
            public void onTemperatureChange(int value, boolean fromUser) {

            }

            @Override
            public void onHsbChange(float[] hsb, boolean fromUser) {
                // Storing the HSB lets updateColor reuse it. The RGB channels are rebuilt from it,
                // and warm and cold are cleared, so the payload carries colour only.
                mHsb = hsb;
                int rgb = new HsbConverter.HsbToRgb(mHsb[0], mHsb[1], mHsb[2]).toRgb();
                mRedValues = Color.red(rgb);
                mGreenValues = Color.green(rgb);
                mBlueValues = Color.blue(rgb);
                mColdValues = 0;
                mWarmValues = 0;
                setMode(true);
                // A colour type of 1 marks picker changes, while preset taps send 0. Changes not
                // made by the user still pass through the throttle in updateColor.
                updateColor(fromUser, 1);
            }

            @Override
            public void onSwitchChange(boolean isOn) {
                // The switch sends the same command with a first byte of 1 for on and 0 for off.
                if(isOn){
                    DayNightCommands.sendCommand(deviceAddress, (byte) -48, new byte[]{1, 0, 0});
                }else{
                    DayNightCommands.sendCommand(deviceAddress, (byte) -48, new byte[]{0, 0, 0});
                }
            }
        });

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float currentScale, boolean fromUser) {
                // Converts the scale to a whole percentage by truncation, so 0.456 becomes 45.
                mLuminanceValues = (int) (currentScale * 100f);
                mTvCurrentBrightness.setText(Integer.toString(mLuminanceValues));
                onValueChange(fromUser);
                onValueChange(fromUser);
            }
        });

    }

    /**
     * Always shows three channel indicators with red, green and blue backgrounds, then writes the
     * current channel values into them.
     */
    private void setMode(boolean isRgbType) {
        mOneParamsBg.setBackgroundResource(R.drawable.icon_color_red);
        mTwoParamsBg.setBackgroundResource(R.drawable.icon_color_green);
        mThreeParamsBg.setVisibility(View.VISIBLE);
        mTvCurrentThreeValues.setVisibility(View.VISIBLE);
        mThreeParamsBg.setBackgroundResource(R.drawable.icon_color_blue);
        mTvCurrentOneValues.setText(Integer.toString(mRedValues));
        mTvCurrentTwoValues.setText(Integer.toString(mGreenValues));
        mTvCurrentThreeValues.setText(Integer.toString(mBlueValues));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Asks the device for its state on each start. The answers arrive as the events registered
        // in onCreateView.
        DayNightCommands.requestStatus(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Presets are reloaded on every resume, so a slot edited in ThirdContentActivity shows its
        // new colour on return.
        mColorLumpSparseArray = MeshAppState.loadColorPresets(3);
        loadData();
        // Above 0x8000, the bar is set to full after a 50 ms post instead of using the intent
        // brightness.
        if (deviceAddress > 0x8000) {
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1.0f);
                }
            }, 50L);

        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    private void initView(View view) {
        mOneParamsBg = view.findViewById(R.id.one_params_background);
        mTwoParamsBg = view.findViewById(R.id.two_params_background);
        mThreeParamsBg = view.findViewById(R.id.three_params_background);
        mTvCurrentBrightness = view.findViewById(R.id.current_brightness);
        mTvCurrentOneValues = view.findViewById(R.id.one_params_values);
        mTvCurrentTwoValues = view.findViewById(R.id.two_params_values);
        mTvCurrentThreeValues = view.findViewById(R.id.three_params_values);

        // The loop uses the image-id array length for both arrays, so the text-id array must be at
        // least as long.
        mImageViews = new ImageView[MeshAppState.ctrlIconIdsExtended.length];
        mTextViews = new TextView[MeshAppState.ctrlTextIdsExtended.length];
        mColorView = view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = view.findViewById(MeshAppState.ctrlIconIdsExtended[i]);
            mImageViews[i].setOnClickListener(this);
            // Index 7, the full-value slot, gets no long-click listener, so it cannot be edited as
            // a preset.
            if (i != 7) {
                mImageViews[i].setOnLongClickListener(mOnLongListener);
            }
            mTextViews[i] = view.findViewById(MeshAppState.ctrlTextIdsExtended[i]);
        }
    }

    private void loadData() {
        for (int i = 0; i < mImageViews.length; i++) {
            ColorPresetBean bean = mColorLumpSparseArray.get(i);
            if (bean == null) {
                mImageViews[i].setImageResource(colorResource[i]);
                mTextViews[i].setText(getString(colorStrings[i]));
            } else {
                // Tints the drawable the view already holds. mutate keeps the tint from reaching
                // other users of the same resource. Clearing the view first makes ImageView
                // refresh even if the wrapper is the same instance.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(bean.colorValue));
                mImageViews[i].setImageDrawable(wrapDrawable);
                mTextViews[i].setText(bean.colorName);

            }
        }
    }

    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Views iv_ctrl_2 to iv_ctrl_7 map to preset ids 1 to 6. Any other view, including
            // iv_ctrl_1, falls through to 0.
            int selectColorId = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_2:
                    selectColorId = 1;
                    break;
                case R.id.iv_ctrl_3:
                    selectColorId = 2;
                    break;
                case R.id.iv_ctrl_4:
                    selectColorId = 3;
                    break;
                case R.id.iv_ctrl_5:
                    selectColorId = 4;
                    break;
                case R.id.iv_ctrl_6:
                    selectColorId = 5;
                    break;
                case R.id.iv_ctrl_7:
                    selectColorId = 6;
                    break;
            }
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", 16);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", selectColorId);
            // A lump type of 3 matches the loadColorPresets(3) call in onResume, so an edited
            // preset is read back into this screen.
            intent.putExtra("color_lump_type", 3);
            startActivity(intent);
            return true;
        }
    };


    @Override
    public void onClick(View v) {
        AlarmUtils.throttle(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // Each slot sends its saved preset colour when one exists, otherwise the default
                // at the same index. A value of -1 means warm and cold are cleared.
                transformColor(mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValue, -1);
                break;
            case R.id.iv_ctrl_2:
                transformColor(mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValue, -1);
                break;
            case R.id.iv_ctrl_3:
                transformColor(mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValue, -1);
                break;
            case R.id.iv_ctrl_4:
                transformColor(mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValue, -1);
                break;
            case R.id.iv_ctrl_5:
                transformColor(mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValue, -1);
                break;
            case R.id.iv_ctrl_6:
                transformColor(mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValue, -1);
                break;
            case R.id.iv_ctrl_7:
                transformColor(mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValue, -1);
                break;
            case R.id.iv_ctrl_8:
                // The eighth slot sets every channel to 255 and sends the payload directly. It
                // skips the throttle, leaves the picker where it is and puts 0 in the brightness
                // and type bytes.
                mBlueValues = mRedValues = mGreenValues = 0xFF;
                mWarmValues = mColdValues = 0;
                setMode(true);
                params = new byte[]{9, (byte) mRedValues, (byte) mGreenValues, (byte) mBlueValues, 0, 0, 0, 0, 7};
                DayNightCommands.sendCommand(deviceAddress, (byte) -30, params);
                break;
            default:
                break;
        }
    }

    /**
     * coldValue -1 clears warm and cold; any other value sets cold to it and warm to its
     * complement, e.g. 200 gives cold 200 and warm 55. Only -1 is passed in this class.
     */
    private void transformColor(int colorLumpValues, int coldValue) {
        mRedValues = Color.red(colorLumpValues);
        mGreenValues = Color.green(colorLumpValues);
        mBlueValues = Color.blue(colorLumpValues);
        if (coldValue == -1) {
            mWarmValues = mColdValues = 0;
        } else {
            mColdValues = coldValue;
            mWarmValues = 0xFF - mColdValues;
        }
        setMode(true);
            // Moves the picker to the preset so the ring matches what was sent. Presets go out as
            // user actions with a colour type of 0.
            mColorView.setPoint(AlarmUtils.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
            updateColor(true, 0);

    }

    private void updateColor(boolean isFromUser, int colorType) {
        // Fills in an empty HSB array when the picker has not reported one yet.
        if (mHsb == null) {
            mHsb = new float[3];
        }
        // User changes always send. Other changes send only if the shared throttle grants a slot;
        // otherwise the update is dropped.
        if (isFromUser || gap.tryAcquire()) {
            gap.tryAcquire();
        } else {
            return;
        }
        byte red = (byte) (mRedValues & 0xFF);
        byte green = (byte) (mGreenValues & 0xFF);
        byte blue = (byte) (mBlueValues & 0xFF);
        byte warm = (byte) (mWarmValues & 0xFF);
        byte cold = (byte) (mColdValues & 0xFF);
        // Luminance becomes the seventh byte, but it is replaced by 0 for any positive address.
        // With the default address 0xFFFF, the byte sent is 0.
        byte brightness = (byte) (mLuminanceValues & 0xFF);
        if (deviceAddress > 0) {
            brightness = 0;
        }
        // The payload layout is marker, red, green, blue, warm, cold, brightness, colour type, end
        // marker.
        params = new byte[]{9, red, green, blue, warm, cold, brightness, (byte) colorType, 7};
        DayNightCommands.sendCommand(deviceAddress, (byte) -30, params);

    }

    /**
     * One throttle is shared by colour and brightness sends, so both paths draw from the same
     * instance.
     */
    private AlarmUtils.ClickThrottle gap = new AlarmUtils.ClickThrottle(80L);

    /**
     * 值改变监听
     */
    private void onValueChange(boolean isFromUser) {
        // Same rule as updateColor: user moves always pass, others need the throttle.
        if (gap.tryAcquire() || isFromUser) {
            gap.tryAcquire();
        } else {
            return;
        }
        DayNightCommands.setBrightness(deviceAddress, mLuminanceValues);
    }


    @Override
    public void changeColorMode(boolean isColor) {

    }

    private void onCurrColorValue(final LightEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        // Only the low byte of the source is kept, so a source of 0x0103 matches device address 3.
        int devAddress = info.src & 0xFF;
        byte[] params = info.params;
        if (devAddress != deviceAddress) {
            return;
        }
        if (params != null) {
            final int red = params[0] & 0xFF;
            final int green = params[1] & 0xFF;
            final int blue = params[2] & 0xFF;
            final int bright = params[6] & 0xFF;
            // Pure white and black reports are ignored, so the picker is not moved to a point with
            // no hue.
            if (red == green && red == blue && (red == 0xFF || red == 0)) {
                return;
            }
            // The report is applied inside a Runnable posted to mainHandler. The picker and bar
            // change there, not on the calling thread.
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AlarmUtils.rgbToHsb(red, green, blue);
                    mColorView.setPoint(mHsb);
                    // The seventh report byte is read as a percentage, so 80 places the bar at
                    // 0.8.
                    mCustomSeekBar.setPosition(bright / 100f);
                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Casts to LightEvent on the assumption that both registered types carry one.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this listener from the bus, the other half of the registration in onCreateView.
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<OnlineStatusList.OnlineStatus> onlineStatusList = (List<OnlineStatusList.OnlineStatus>) event.getData();
        if (onlineStatusList == null || onlineStatusList.size() <= 0) {
            return;
        }
        for (OnlineStatusList.OnlineStatus status : onlineStatusList) {
            int devAddr = status.address;
            final int brightness = status.brightness;
            int online = status.online;
            // Offline entries and other addresses are skipped. Only the entry matching this
            // fragment's address moves the bar.
            if (online == 0) {
                continue;
            }
            if (devAddr != deviceAddress) {
                continue;
            }
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Values below 5 put the bar at 0. Higher values map straight through, so 50
                    // becomes 0.5.
                    if (brightness < 0x05) {
                        mCustomSeekBar.setPosition(0);
                    } else {
                        mCustomSeekBar.setPosition(brightness / 100f);
                    }
                }
            });
        }
    }

    public void getData() {
        Intent intent = getActivity().getIntent();
        // Defaults are 100 for brightness and 0xFFFF for the address when the extras are absent.
        mBrightness = intent.getIntExtra("brightness", 100);
        deviceAddress = intent.getIntExtra("mesh_address", 0x0FFFF);
    }


}
