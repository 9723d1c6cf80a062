/*
 * Drives one mesh light or group from a ring color picker, a brightness seek bar, seven preset
 * buttons and a white/all-bright toggle. Picker, preset and toggle handlers write the channel
 * fields, refresh the numeric readout through setMode, and send a 9-byte 0xe2 payload through
 * DayNightCommands; brightness goes separately through setBrightness. isColor picks the RGB or
 * two-channel temperature layout, and changeColorMode flips it while changeMode redraws the picker
 * and preset icons. onCreateView must call initView before initListener and getData, since both
 * use the views. Color and online-status events update the picker and seek bar by posting to the
 * main handler.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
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
import unnamed.ColorBlendUtils;
import unnamed.ColorPresetBean;
import unnamed.DayNightCommands;
import unnamed.DeviceInfo2;
import unnamed.HsbConverter;
import unnamed.LightEvent;
import unnamed.MeshAppState;
import unnamed.OnlineStatusList;

public class DeviceCtrlFragment extends ColorChangeBaseFragment implements View.OnClickListener, EventListener<String> {
    private TextView mTvCurrentBrightness;

    /**
     * Channel values last set by a handler and shown by setMode; updateColor masks each one to a
     * single byte when it builds a payload.
     */
    public int mLuminanceValues;
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mWarmValues;
    public int mColdValues;
    /**
     * Payload of the most recent 0xe2 command, rebuilt on every send.
     */
    private byte[] params;
    /**
     * Brightness passed in the "brightness" extra (default 100); onResume divides it by 100 for
     * the seek bar position.
     */
    private int mBrightness;
    /**
     * Last hue/saturation/brightness triple, from the picker or a color report; null until one
     * arrives or updateColor in color mode allocates a zero array.
     */
    private float[] mHsb;

    private static final String TAG = "DeviceCtrlFragment";
    /**
     * True for the RGB layout, false for temperature; in temperature mode preset keys are offset
     * by 10.
     */
    private boolean isColor = true;

    /**
     * Read from the "mesh_address" extra, defaulting to 0xffff when absent.
     */
    private int deviceAddress;
    private RingColorPicker mColorView;
    private CustomSeekBar mCustomSeekBar;
    private TextView mTvCurrentOneValues;
    private TextView mTvCurrentTwoValues;
    private TextView mTvCurrentThreeValues;
    private TextView mTvChangeMode;
    private ImageView mIvChangeMode;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private View mOneParamsBg;
    private View mTwoParamsBg;
    private View mThreeParamsBg;
    /**
     * Fallback colors for the preset slots that have no saved preset; onClick reads entries 0
     * through 6.
     */
    private final int[] colorValues = new int[]{0xFFFF0000, 0xFFFF8000,
            0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFFC0CB};
    /**
     * Saved presets keyed 0 to 6 for color slots and 10 to 16 for temperature slots; reloaded in
     * onResume.
     */
    private SparseArray<ColorPresetBean> mColorLumpSparseArray;
    /**
     * Opens the preset editor for the long-pressed slot, with color_id set to the slot number,
     * plus 10 in temperature mode, and page_type 16 for color or 17 for temperature. For example,
     * a long press on iv_ctrl_3 in temperature mode sends color_id 12. An unmatched view id leaves
     * index at 0.
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int index = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    index = isColor ? 0 : 10;
                    break;
                case R.id.iv_ctrl_2:
                    index = isColor ? 1 : 11;
                    break;
                case R.id.iv_ctrl_3:
                    index = isColor ? 2 : 12;
                    break;
                case R.id.iv_ctrl_4:
                    index = isColor ? 3 : 13;
                    break;
                case R.id.iv_ctrl_5:
                    index = isColor ? 4 : 14;
                    break;
                case R.id.iv_ctrl_6:
                    index = isColor ? 5 : 15;
                    break;
                case R.id.iv_ctrl_7:
                    index = isColor ? 6 : 16;
                    break;
            }
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", isColor ? 16 : 17);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", index);
            intent.putExtra("color_lump_type", 6);
            startActivity(intent);
            return true;
        }
    };
    /**
     * Shared by updateColor and onValueChange; a send that did not come from the user goes out
     * only when tryAcquire returns true.
     */
    private AlarmUtils.ClickThrottle gap = new AlarmUtils.ClickThrottle(80L);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_ctrl, container, false);
        initView(view);
        initListener();
        getData();
        // Set after getData, so the first color payload carries a brightness byte of 100 until the
        // seek bar moves.
        mLuminanceValues = 100;
        // Both event types reach performed, which routes them by type string.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mColorView.setValChangeListener(new RingColorPicker.OnValChangeListener() {
            @Override
            public void onTemperatureChange(int kel, boolean fromUser) {
                mRedValues = 0;
                mBlueValues = 0;
                mGreenValues = 0;
                // Integer arithmetic truncates: kel 30 gives cold 255*70/100 = 178 and warm 77;
                // kel 0 gives cold 255 and warm 0.
                mColdValues = 255 * (100 - kel) / 100;
                mWarmValues = 255 - mColdValues;
                setMode(false);
                updateColor(fromUser, 1);
            }

            @Override
            public void onHsbChange(float[] hsb, boolean fromUser) {
                mHsb = hsb;
                HsbConverter.HsbToRgb hsbToRgb = new HsbConverter.HsbToRgb(mHsb[0], mHsb[1], mHsb[2]);
                int rgbColor = hsbToRgb.toRgb();
                mRedValues = Color.red(rgbColor);
                mGreenValues = Color.green(rgbColor);
                mBlueValues = Color.blue(rgbColor);
                // Picking a hue clears the white channels so the payload carries only RGB.
                mWarmValues = 0;
                mColdValues = 0;
                updateColor(fromUser, 1);
                setMode(true);
            }

            @Override
            public void onSwitchChange(boolean on) {
                // Power switch: command 0xD0 with a first byte of 1 for on and 0 for off.
                if (on) {
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xD0, new byte[]{1, 0, 0});
                } else {
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xD0, new byte[]{0, 0, 0});
                }
            }
        });
        mIvChangeMode.setOnClickListener(this);
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float value, boolean fromUser) {
                // The fraction is scaled and truncated, so a position of 0.456 becomes 45.
                mLuminanceValues = (int) (value * 100);
                mTvCurrentBrightness.setText(Integer.toString(mLuminanceValues));
                onValueChange(fromUser);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the device for its status on every start; replies come back as events handled in
        // performed.
        DayNightCommands.requestStatus(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so presets edited in the activity opened by a long press appear
        // on return.
        mColorLumpSparseArray = MeshAppState.loadColorPresets(6);
        setMode(isColor);
        changeMode();
        // Addresses above 32768 reset the seek bar to the middle and the label to 50 after 50 ms;
        // otherwise the bar follows the intent brightness, e.g. 80 gives 0.8.
        if (deviceAddress > 32768) {
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5f);
                    mTvCurrentBrightness.setText(Integer.toString(50));
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    private void initView(View view) {
        mOneParamsBg = view.findViewById(R.id.one_params_background);
        mTwoParamsBg = view.findViewById(R.id.two_params_background);
        mThreeParamsBg = view.findViewById(R.id.three_params_background);
        mTvCurrentBrightness = (TextView) view.findViewById(R.id.current_brightness);
        mTvCurrentOneValues = (TextView) view.findViewById(R.id.one_params_values);
        mTvCurrentTwoValues = (TextView) view.findViewById(R.id.two_params_values);
        mTvCurrentThreeValues = (TextView) view.findViewById(R.id.three_params_values);
        // Both arrays are sized from ctrlIconIds, so ctrlTextIds needs at least as many entries.
        mImageViews = new ImageView[MeshAppState.ctrlIconIds.length];
        mTextViews = new TextView[MeshAppState.ctrlIconIds.length];
        mColorView = (RingColorPicker) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(MeshAppState.ctrlIconIds[i]);
            // Each preset icon takes both a short click (apply) and a long click (edit).
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(MeshAppState.ctrlTextIds[i]);
        }
        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
    }

    @Override
    public void onClick(View view) {
        AlarmUtils.throttle(view);
        switch (view.getId()) {
            case R.id.change_mode:
                // The toggle sends full white in the current layout without changing isColor: RGB
                // 255,255,255 with trailing 0x07 in color mode, or warm and cold both 255 with
                // trailing 0x18 in temperature mode. These trailing bytes match updateColor.
                if (isColor) {
                    params = new byte[]{0x09, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00, 0x00, 0x00, 0x00, 0x07};
                    mRedValues = 255;
                    mBlueValues = 255;
                    mGreenValues = 255;
                    mWarmValues = 0;
                    mColdValues = 0;
                    setMode(true);
                } else {
                    params = new byte[]{0x09, 0x00, 0x00, 0x00, (byte) 0xff, (byte) 0xff, 0x00, 0x00, 0x18};
                    mRedValues = 0;
                    mBlueValues = 0;
                    mGreenValues = 0;
                    mWarmValues = 255;
                    mColdValues = 255;
                    setMode(false);
                }
                DayNightCommands.sendCommand(deviceAddress, (byte) 0xe2, params);
                break;
            // In color mode a slot applies its saved color, or the fallback color if none is
            // saved, with id -1. In temperature mode it passes color 0 and the preset key 10 plus
            // the slot.
            case R.id.iv_ctrl_1:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(0) == null
                            ? colorValues[0]
                            : mColorLumpSparseArray.get(0).colorValue, -1);
                } else {
                    transformColor(0, 10);
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(1) == null
                            ? colorValues[1]
                            : mColorLumpSparseArray.get(1).colorValue, -1);
                } else {
                    transformColor(0, 11);
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(2) == null
                            ? colorValues[2]
                            : mColorLumpSparseArray.get(2).colorValue, -1);
                } else {
                    transformColor(0, 12);
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(3) == null
                            ? colorValues[3]
                            : mColorLumpSparseArray.get(3).colorValue, -1);
                } else {
                    transformColor(0, 13);
                }
                break;
            case R.id.iv_ctrl_5:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(4) == null
                            ? colorValues[4]
                            : mColorLumpSparseArray.get(4).colorValue, -1);
                } else {
                    transformColor(0, 14);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(5) == null
                            ? colorValues[5]
                            : mColorLumpSparseArray.get(5).colorValue, -1);
                } else {
                    transformColor(0, 15);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(6) == null
                            ? colorValues[6]
                            : mColorLumpSparseArray.get(6).colorValue, -1);
                } else {
                    transformColor(0, 16);
                }
                break;
            default:
                break;
        }
    }

    /**
     * id -1 means a pure RGB color with warm and cold cleared. Otherwise cold comes from the saved
     * preset or from colorCurves[0][id-10] times 255, and warm takes the remainder: a curve value
     * of 0.5 gives cold 127 and warm 128. The payload goes out with syncValue 0, where the picker
     * handlers send 1.
     */
    private void transformColor(int color, int id) {
        int coldValue = 0;
        if (id >= 0) {
            if (mColorLumpSparseArray.get(id) == null) {
                coldValue = (int) (MeshAppState.colorCurves[0][isColor ? id : id - 10] * 255.0);
            } else {
                coldValue = mColorLumpSparseArray.get(id).colorValue;
            }
        }
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        if (id == -1) {
            mColdValues = 0;
            mWarmValues = 0;
        } else {
            mColdValues = coldValue;
            mWarmValues = 255 - coldValue;
        }
        setMode(isColor);
        if (isColor) {
            mColorView.setPoint(AlarmUtils.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        } else {
            // The temperature marker moves to (id-10)/7 along the ring; key 13 places it at about
            // 0.43.
            mColorView.setWarmPoint((id - 10) * 1f / 7);
        }
        updateColor(true, 0);
    }

    /**
     * Switches the picker between five-channel and two-channel modes, relabels the toggle, and
     * redraws the seven slots from saved presets or the default icon and name sets.
     */
    private void changeMode() {
        mColorView.changeMode(isColor ? RingColorPicker.MODE.FIVE_CHANNEL_MODE : RingColorPicker.MODE.TWO_CHANNEL_MODE);
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_white_color : R.drawable.icon_control_all_bright);
        mTvChangeMode.setText(getString(isColor ? R.string.pure_white : R.string.all_bright));
        ColorPresetBean presetBean;
        for (int i = 0; i < mImageViews.length; i++) {
            // Color slots read keys 0 to 6 and temperature slots read keys 10 to 16, matching the
            // long-press index scheme.
            presetBean = mColorLumpSparseArray.get(isColor ? i : i + 10);
            if (presetBean == null) {
                mImageViews[i].setImageResource(isColor ? MeshAppState.colorIcons[i] : MeshAppState.temperatureIcons[i]);
                mTextViews[i].setText(getString(isColor ? MeshAppState.colorNameIds[i] : MeshAppState.temperatureNameIds[i]));
            } else {
                // The current drawable is wrapped and mutated so the tint stays on this slot;
                // clearing first makes the ImageView accept the wrapped drawable as a new image.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
                Log.i("TestData", "warm" + presetBean.colorValue);
                if (isColor) {
                    DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(presetBean.colorValue));
                } else {
                    // A temperature preset's colorValue is treated as a byte and scaled to a blend
                    // ratio, so 128 gives about 0.5.
                    int warm = ColorBlendUtils.blend(0xFFFBB41B, 0xFFFFFFFF, presetBean.colorValue / 255f);
                    DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(warm));
                    Log.i("TestData", "warmColor" + warm);
                }
                mImageViews[i].setImageDrawable(wrappedDrawable);
                mTextViews[i].setText(presetBean.colorName);
            }
        }
    }

    /**
     * Builds 0x09, red, green, blue, warm, cold, brightness, syncValue and a trailing 0x07 for
     * color or 0x18 for temperature. The brightness byte is sent only when deviceAddress is zero
     * or below; otherwise it is 0x00. User changes always go out, and other changes go out only if
     * the throttle allows.
     */
    private void updateColor(boolean fromUser, int syncValue) {
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }
            if (fromUser || gap.tryAcquire()) {
                gap.tryAcquire();
                byte red = (byte) (mRedValues & 0xff);
                byte green = (byte) (mGreenValues & 0xff);
                byte blue = (byte) (mBlueValues & 0xff);
                byte warm = (byte) (mWarmValues & 0xff);
                byte cold = (byte) (mColdValues & 0xff);
                byte brightness = (byte) (mLuminanceValues & 0xff);
                params = new byte[]{0x09, red, green, blue, warm, cold,
                        (byte) (deviceAddress > 0 ? 0x00 : brightness), (byte) syncValue, 0x07};
                DayNightCommands.sendCommand(deviceAddress, (byte) 0xe2, params);
            }
        } else {
            if (fromUser || gap.tryAcquire()) {
                gap.tryAcquire();
                byte red = (byte) (mRedValues & 0xff);
                byte green = (byte) (mGreenValues & 0xff);
                byte blue = (byte) (mBlueValues & 0xff);
                byte warm = (byte) (mWarmValues & 0xff);
                byte cold = (byte) (mColdValues & 0xff);
                byte brightness = (byte) (mLuminanceValues & 0xff);
                params = new byte[]{0x09, red, green, blue, warm, cold,
                        (byte) (deviceAddress > 0 ? 0x00 : brightness), (byte) syncValue, 0x18};
                DayNightCommands.sendCommand(deviceAddress, (byte) 0xe2, params);
            }
        }
    }

    /**
     * Brightness changes go through setBrightness instead of the 0xe2 payload, gated by the same
     * throttle as color sends.
     */
    private void onValueChange(boolean fromUser) {
        if (gap.tryAcquire() || fromUser) {
            gap.tryAcquire();
            DayNightCommands.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    /**
     * Only the low byte of src is compared, so an address above 255, such as the 0xffff default,
     * never matches. The report is read as red, green and blue in bytes 0 to 2 and luminance in
     * byte 6, so it needs at least seven bytes.
     */
    private void onCurrColorValue(LightEvent lightEvent) {
        NotificationInfo notificationInfo = lightEvent.getNotificationInfo();
        int src = notificationInfo.src;
        byte[] data = notificationInfo.params;
        int meshAddress = src & 0xff;
        if (meshAddress != deviceAddress) {
            return;
        }
        if (data != null) {
            final int r = data[0] & 0xff;
            final int g = data[1] & 0xff;
            final int b = data[2] & 0xff;
            final int lum = data[6] & 0xff;
            // Reports of pure black or pure white (all three equal at 0 or 255) are ignored, so
            // the picker keeps its last hue.
            if (r == g && r == b) {
                if (r == 0xff || r == 0x00) {
                    return;
                }
            }
            // View changes are posted to the main handler instead of being made from the event
            // callback.
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AlarmUtils.rgbToHsb(r, g, b);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(lum / 100f);
                    setMode(isColor);
                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both event types are cast to LightEvent; other types fall through without effect.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    /**
     * Only entries that are online and match deviceAddress update the view. Values below 5 put the
     * bar at 0 while the label still shows the raw number: 3 gives position 0 and text "3".
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        final List<OnlineStatusList.OnlineStatus> list = (List<OnlineStatusList.OnlineStatus>) event.getData();
        if (list == null || list.size() <= 0) {
            return;
        }
        for (OnlineStatusList.OnlineStatus status : list) {
            int meshAddress = status.address;
            final int value = status.brightness;
            int online = status.online;
            if (online == 0) {
                continue;
            }
            if (meshAddress != deviceAddress) {
                continue;
            }
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (value < 5) {
                        mCustomSeekBar.setPosition(0);
                    } else {
                        mCustomSeekBar.setPosition(value / 100f);
                    }
                    mTvCurrentBrightness.setText(Integer.toString(value));
                }
            });
        }
    }

    /**
     * Addresses 1 to 254 take the switch state from the stored device's connection status; any
     * other address shows the switch as on.
     */
    public void getData() {
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        this.deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        if (deviceAddress > 0 && deviceAddress < 255) {
            DeviceInfo2 deviceInfo2 = MeshAppState.deviceBeans.get(deviceAddress);
            boolean onOff = deviceInfo2.connectionStatus == ConnectionStatus.ON;
            mColorView.setSwitchChange(onOff);
        } else {
            mColorView.setSwitchChange(true);
        }
    }

    /**
     * Before initView runs, mTvCurrentThreeValues is null, so only the flag is stored and onResume
     * applies the layout later.
     */
    @Override
    public void changeColorMode(boolean colorOrCold) {
        isColor = colorOrCold;
        if (mTvCurrentThreeValues != null) {
            setMode(isColor);
            changeMode();
        }
    }

    /**
     * true shows red, green and blue with three badges; false hides the third badge and shows warm
     * and cold in the first two.
     */
    private void setMode(boolean mode){
        if (mode) {
            mOneParamsBg.setBackgroundResource(R.drawable.icon_color_red);
            mTwoParamsBg.setBackgroundResource(R.drawable.icon_color_green);
            mThreeParamsBg.setVisibility(View.VISIBLE);
            mTvCurrentThreeValues.setVisibility(View.VISIBLE);
            mThreeParamsBg.setBackgroundResource(R.drawable.icon_color_blue);
            mTvCurrentOneValues.setText(Integer.toString(mRedValues));
            mTvCurrentTwoValues.setText(Integer.toString(mGreenValues));
            mTvCurrentThreeValues.setText(Integer.toString(mBlueValues));
        } else {
            mOneParamsBg.setBackgroundResource(R.drawable.icon_temperature_3000k);
            mTwoParamsBg.setBackgroundResource(R.drawable.icon_temperature_6000k);
            mThreeParamsBg.setVisibility(View.GONE);
            mTvCurrentOneValues.setText(Integer.toString(mWarmValues));
            mTvCurrentTwoValues.setText(Integer.toString(mColdValues));
            mTvCurrentThreeValues.setVisibility(View.GONE);
        }
    }
}
