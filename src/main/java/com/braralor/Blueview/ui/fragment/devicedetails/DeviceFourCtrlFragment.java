/*
 * Drives one mesh light or group from a colour ring, a brightness slider and a row of preset
 * icons, in either a colour layout or a warm/cold white layout chosen through changeColorMode.
 * getData reads the target address and starting brightness from the host activity's intent and
 * works out whether the target is a cold-white type. Picker moves, preset taps and the mode button
 * build a 9-byte 0xE2 payload in updateColor, while slider moves send brightness through
 * onValueChange; both pass through the shared 80 ms throttle in gap. Status replies requested in
 * onStart come back through performed, which moves the picker and slider on the main handler when
 * they concern this address.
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
import android.widget.LinearLayout;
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
import unnamed.ColorBlendUtils;
import unnamed.ColorPresetBean;
import unnamed.DayNightCommands;
import unnamed.DelayedTaskScheduler;
import unnamed.DeviceTypeUtils;
import unnamed.HsbConverter;
import unnamed.LightEvent;
import unnamed.MeshAppState;
import unnamed.OnlineStatusList;

public class DeviceFourCtrlFragment extends ColorChangeBaseFragment implements View.OnClickListener, EventListener<String> {

    private static final String TAG = "DeviceFourCtrlFragment";
    private CustomSeekBar mCustomSeekBar;
    private float[] mHsb;
    private int mBrightness;
    /**
     * Luminance is a 0 to 100 percent value; red, green and blue are 0 to 255 channels. Warm and
     * cold are set to 0/255 by initRgb and to zero whenever an RGB colour is chosen.
     */
    public int mLuminanceValues, mRedValues, mGreenValues, mBlueValues, mWarmValues, mColdValues;
    private TextView mTvCurrentBrightness, mTvCurrentOneValues, mTvCurrentTwoValues, mTvCurrentThreeValues;
    private View mOneParamsBg, mTwoParamsBg, mThreeParamsBg;
    private LinearLayout mColorGroup, mColorGroupMode;
    private RingColorPicker mColorView;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private ImageView mIvChangeMode, mIvGroupChangeMode;
    private TextView mTvChangeMode, mTvGroupChangeMode;
    /**
     * Taken from the intent, defaulting to 0xFFFF. getData treats values below 0x8000 as single
     * devices and everything else as groups.
     */
    private int deviceAddress;
    /**
     * Holds the last payload built. When not in colour mode, the change-mode button resends
     * whatever this already holds.
     */
    private byte[] params;
    private int mDeviceType;
    private boolean isColor = true;
    boolean isCold = false;
    /**
     * Fallback colours for colour-preset slots 0 to 6 when no saved preset exists for that slot.
     */
    private static final int[] colorValues =
            new int[]{Color.RED, 0xffff8000, Color.YELLOW, Color.GREEN
                    , Color.CYAN, Color.BLUE, 0xff8000ff, 0xffffc0cb};
    /**
     * These three arrays give the white-mode defaults for the four level slots, keyed 10 to 13 in
     * the preset array.
     */
    private final int[] coldLevelIcons =
            new int[]{R.drawable.icon_one_channel_level1, R.drawable.icon_one_channel_level2,
                    R.drawable.icon_one_channel_level3, R.drawable.icon_one_channel_level4};
    private final String[] levelLabels = new String[]{"100%", "75%", "50%", "25%"};
    private final int[] wcVals = new int[]{100, 75, 50, 25};
    /**
     * Saved presets keyed 0 to 6 for colour slots and 10 and up for white levels, reloaded in
     * onResume for type 5 (cold) or 4 (warm).
     */
    private SparseArray<ColorPresetBean> mColorLumpSparseArray;
    /**
     * Long-pressing a preset icon opens the preset editor for that slot. colorPos uses the same
     * keys as mColorLumpSparseArray, so iv_ctrl_3 maps to 2 in colour mode and 12 in white mode,
     * and an unknown id falls back to 0.
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            int colorPos = 0;
            switch (id) {
                case R.id.iv_ctrl_1:
                    colorPos = isColor ? 0 : isCold ? 10 : 10;
                    break;
                case R.id.iv_ctrl_2:
                    colorPos = isColor ? 1 : 11;
                    break;
                case R.id.iv_ctrl_3:
                    colorPos = isColor ? 2 : 12;
                    break;
                case R.id.iv_ctrl_4:
                    colorPos = isColor ? 3 : 13;
                    break;
                case R.id.iv_ctrl_5:
                    colorPos = isColor ? 4 : 14;
                    break;
                case R.id.iv_ctrl_6:
                    colorPos = isColor ? 5 : 15;
                    break;
                case R.id.iv_ctrl_7:
                    colorPos = isColor ? 6 : 16;
                    break;
            }
            Intent intent1 = new Intent(getActivity(), ThirdContentActivity.class);
            intent1.putExtra("page_type", !isColor ? 18 : 16);
            intent1.putExtra("mesh_address", deviceAddress);
            intent1.putExtra("color_id", colorPos);
            // Must match the type passed to loadColorPresets in onResume, so that the edited
            // preset shows up when this fragment resumes.
            intent1.putExtra("color_lump_type", isCold ? 5 : 4);
            startActivity(intent1);
            return true;
        }
    };


    // limits how often commands are sent while values change
    private AlarmUtils.ClickThrottle gap = new AlarmUtils.ClickThrottle(80L);

    /**
     * initView has to run before initListener because the listeners are attached to the views it
     * finds. getData has to run before onResume, which relies on deviceAddress, isCold and
     * mBrightness.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_ctrl_four, container, false);
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;
        // Both registrations are undone in onDestroy; replies to them are routed by performed.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mColorView.setValChangeListener(new RingColorPicker.OnValChangeListener() {
            @Override
            public void onHsbChange(float[] hsb, boolean isFromUser) {
                mHsb = hsb;
                HsbConverter.HsbToRgb hsbToRgb = new HsbConverter.HsbToRgb(mHsb[0], mHsb[1], mHsb[2]);
                int color = hsbToRgb.toRgb();
                mRedValues = Color.red(color);
                mGreenValues = Color.green(color);
                mBlueValues = Color.blue(color);
                mColdValues = 0;
                mWarmValues = 0;
                updateColor(isFromUser, 1);
                setMode(true);
            }

            @Override
            public void onSwitchChange(boolean on) {
                if (on) {
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xD0, new byte[]{1, 0, 0});
                } else {
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xD0, new byte[]{0, 0, 0});
                }
            }

            @Override
            public void onTemperatureChange(int mode, boolean isFromUser) {

            }
        });

        mIvChangeMode.setOnClickListener(this);
        mIvGroupChangeMode.setOnClickListener(this);
        mCustomSeekBar
                .setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
                    @Override
                    public void onPositionChanged(float position, boolean fromUser) {
                        mLuminanceValues = (int) (position * 100);
                        mTvCurrentBrightness.setText(Integer.toString(mLuminanceValues));
                        onValueChange(fromUser);
                    }
                });
    }

    @Override
    public void onStart() {
        // Asks the target for its status; the reply arrives as an event handled in performed.
        super.onStart();
        DayNightCommands.requestStatus(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so presets edited in the long-press editor appear on return,
        // and changeMode then redraws the icons from them.
        mColorLumpSparseArray = MeshAppState.loadColorPresets(isCold ? 5 : 4);
        changeMode();
        // Groups (addresses above 0x8000) always start at 50%, posted 50 ms later on the main
        // handler. Single devices use the intent brightness, so 80 becomes position 0.8.
        if (deviceAddress > 0x8000) {
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.50f);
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
        mTvCurrentBrightness = view.findViewById(R.id.current_brightness);
        mTvCurrentOneValues = view.findViewById(R.id.one_params_values);
        mTvCurrentTwoValues = view.findViewById(R.id.two_params_values);
        mTvCurrentThreeValues = view.findViewById(R.id.three_params_values);
        // Both arrays follow MeshAppState.ctrlIconIds, and ctrlTextIds is indexed in step with it,
        // so it needs at least as many entries.
        mImageViews = new ImageView[MeshAppState.ctrlIconIds.length];
        mTextViews = new TextView[MeshAppState.ctrlIconIds.length];
        mColorGroup = view.findViewById(R.id.llayout_color_group);
        mColorGroupMode = view.findViewById(R.id.llayout_color_group_change_mode);
        mColorView = (RingColorPicker) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(MeshAppState.ctrlIconIds[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(MeshAppState.ctrlTextIds[i]);
        }
        mIvChangeMode = view.findViewById(R.id.change_mode);
        mIvGroupChangeMode = view.findViewById(R.id.change_group_mode);
        mTvChangeMode = view.findViewById(R.id.change_mode_text);
        mTvGroupChangeMode = view.findViewById(R.id.change_group_mode_text);
    }

    @Override
    public void onClick(View view) {
        AlarmUtils.throttle(view);
        int id = view.getId();
        switch (id) {
            // In colour mode this builds full white {0x09, FF, FF, FF, 0, 0, 0, 0, 0x07}, with
            // both the brightness byte and the sync byte at 0. The readouts are set to 255 to
            // match.
            case R.id.change_mode:
            case R.id.change_group_mode:
                if (isColor) {
                    params = new byte[]{0x09, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x07};
                }
                mBlueValues = 255;
                mRedValues = 255;
                mGreenValues = 255;
                mWarmValues = 0;
                mColdValues = 0;
                setMode(true);
                DayNightCommands.sendCommand(deviceAddress, (byte) 0xE2, params);
                break;
            case R.id.iv_ctrl_1:
                // Colour slots use the saved colour or colorValues. White slots set luminance
                // instead, so with no saved preset iv_ctrl_3 gives wcVals[2] = 50, and initRgb
                // sends it.
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValue, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(10) == null ? wcVals[0] : mColorLumpSparseArray.get(10).colorValue;
                    initRgb();
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValue, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(11) == null ? wcVals[1] : mColorLumpSparseArray.get(11).colorValue;
                    initRgb();
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValue, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(12) == null ? wcVals[2] : mColorLumpSparseArray.get(12).colorValue;
                    initRgb();
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValue, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(13) == null ? wcVals[3] : mColorLumpSparseArray.get(13).colorValue;
                    initRgb();
                }
                break;
            // Slots 5 to 7 do nothing in white mode, because changeMode sets up only four white
            // levels.
            case R.id.iv_ctrl_5:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValue, -1);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValue, -1);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValue, -1);
                }
                break;
        }
    }

    /**
     * Sets full warm (or full cold for a cold device) with RGB cleared and sends it straight away.
     * The brightness from the chosen level follows 300 ms later, sent separately through
     * onValueChange.
     */
    private void initRgb() {
        mRedValues = 0;
        mGreenValues = 0;
        mBlueValues = 0;
        if (isCold) {
            mWarmValues = 0;
            mColdValues = 255;
        } else {
            mWarmValues = 255;
            mColdValues = 0;
        }
        updateColor(true, 0);
        DelayedTaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                onValueChange(true);
            }
        }, 300);
    }

    /**
     * A w of -1 means pure RGB with warm and cold at zero. Any other w splits 255 between the two,
     * so w = 55 gives cold 55 and warm 200. Every shown caller passes -1.
     */
    private void transformColor(int color, int w) {
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        if (w == -1) {
            mColdValues = 0;
            mWarmValues = 0;
        } else {
            mColdValues = w;
            mWarmValues = 255 - w;
        }
        setMode(true);
        // Moves the ring to match the chosen colour, then forces a send with sync byte 0.
        if (isColor) {
            mColorView.setPoint(AlarmUtils.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        } else {
            mColorView.setWarmPoint(w / 7f);
        }
        updateColor(true, 0);

    }

    /**
     * Rebuilds the picker mode, the mode button and the preset icons for the current isColor and
     * isCold. It reads mColorLumpSparseArray, so it must run after presets are loaded.
     */
    private void changeMode() {
        if (!isColor) {
            mIvChangeMode.setVisibility(View.GONE);
            mTvChangeMode.setVisibility(View.GONE);
            mColorView.changeMode(RingColorPicker.MODE.ONE_CHANNEL_MODE);
            mColorView.setOneChannelColor(Color.parseColor(isCold ? "#FF00CEFC" : "#FFFFB921"));
        } else {
            mColorView.changeMode(RingColorPicker.MODE.FIVE_CHANNEL_MODE);
            mIvChangeMode.setVisibility(View.VISIBLE);
            mTvChangeMode.setVisibility(View.VISIBLE);
        }
        mIvChangeMode.setImageResource(R.drawable.icon_white_color);
        mTvChangeMode.setText(getString(R.string.pure_white));
        // Colour mode walks every icon. White mode walks only 4, matching the four entries of
        // wcVals, levelLabels and coldLevelIcons.
        for (int i = 0, len = isColor ? mImageViews.length : 4; i < len; i++) {
            if (!isColor) {
                mColorGroup.setVisibility(View.GONE);
                mColorGroupMode.setVisibility(View.GONE);
            } else {
                mColorGroup.setVisibility(View.VISIBLE);
                mColorGroupMode.setVisibility(View.GONE);
            }
            // Colour slot i uses key i; white slot i uses key i + 10.
            ColorPresetBean cpb = mColorLumpSparseArray.get(isColor ? i : i + 10);
            if (cpb == null) {
                mImageViews[i].setImageResource(isColor ? MeshAppState.colorIcons[i] : isCold ? coldLevelIcons[i] : MeshAppState.temperatureIcons[i]);
                mTextViews[i].setText(isColor ? getString(MeshAppState.colorNameIds[i]) : levelLabels[i]);
            } else {
                // A saved preset tints the icon's current drawable instead of loading the default
                // icon. Clearing the ImageView first makes it take the wrapped drawable as new
                // even when wrap returns the same object.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
                if (isColor) {
                    DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(cpb.colorValue));
                } else {
                    // For white presets the stored value is scaled by 255 into a blend fraction
                    // toward white, so 128 gives about 0.5.
                    float fraction = cpb.colorValue / 255f;
                    DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(isCold ? ColorBlendUtils.blend(0xff00cefc, 0xffffffff, fraction) : ColorBlendUtils.blend(0xFFFBB41B, 0xffffffff, fraction)));
                }
                mImageViews[i].setImageDrawable(wrapDrawable);
                mTextViews[i].setText(cpb.colorName);
            }
        }
    }

    /**
     * syncValue only fills byte 7, pos below. The isColor field
     * picks the layout: colour sends {0x09, r, g, b, 0, 0, L, pos, 0x07} and white sends {0x09, 0,
     * 0, 0, w, c, L, pos, 0x18}.
     */
    private void updateColor(boolean fromUser, int syncValue) {
        // mHsb is filled with a zero array here so later reads of it never see null.
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }
            // fromUser forces a send past the 80 ms throttle. Without it, a value is sent only
            // when the throttle allows, so rapid picker moves are dropped instead of queued.
            if (!fromUser && !gap.tryAcquire()) {
                return;
            } else {
                gap.tryAcquire();
            }
            // Values are masked into unsigned bytes, so 255 is sent as 0xFF. Red picked from the
            // ring with sync 1 gives {0x09, FF, 0, 0, 0, 0, 0, 1, 0x07} for any positive address,
            // because the brightness byte is 0 then and brightness travels through setBrightness
            // instead.
            byte r = (byte) (mRedValues & 0xFF);
            byte g = (byte) (mGreenValues & 0xFF);
            byte b = (byte) (mBlueValues & 0xFF);
            byte l = (byte) (mLuminanceValues & 0xFF);
            byte pos = (byte) syncValue;
            params = new byte[]{0x09, r, g, b, 0, 0,
                    deviceAddress > 0 ? 0 : l, pos, 0x07};
        } else {
            if (!fromUser && !gap.tryAcquire()) {
                return;
            } else {
                gap.tryAcquire();
            }
            // Same layout with RGB at zero and warm and cold in bytes 4 and 5. Warm white from
            // initRgb gives {0x09, 0, 0, 0, FF, 0, 0, 0, 0x18}.
            byte w = (byte) (mWarmValues & 0xFF);
            byte c = (byte) (mColdValues & 0xFF);
            byte l = (byte) (mLuminanceValues & 0xFF);
            byte pos = (byte) syncValue;
            params = new byte[]{0x09, 0, 0, 0, w, c,
                    deviceAddress > 0 ? 0 : l, pos, 0x18};
        }
        DayNightCommands.sendCommand(deviceAddress, (byte) 0xE2, params);
    }

    /**
     * Sends the 0 to 100 luminance through the same gap throttle as updateColor. A non-user change
     * is dropped when the throttle refuses, and a user change always goes through.
     */
    private void onValueChange(boolean fromUser) {
        if (!gap.tryAcquire() && !fromUser) {
            return;
        } else {
            gap.tryAcquire();
        }
        DayNightCommands.setBrightness(deviceAddress, mLuminanceValues);
    }

    /**
     * Only the low byte of the source address is compared with deviceAddress. The fields are read
     * from the same positions the sent payload uses: RGB in bytes 0 to 2 and brightness in byte 6.
     */
    private void onCurrColorValue(LightEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        int meshAddress = info.src & 0xFF;
        byte[] params = info.params;
        if (meshAddress != deviceAddress) {
            return;
        }
        if (params != null) {
            final int red = params[0] & 0xFF;
            final int green = params[1] & 0xFF;
            final int blue = params[2] & 0xFF;
            final int brightness = params[6] & 0xFF;
            // All-white (255,255,255) and all-off (0,0,0) reports are ignored, so the ring keeps
            // its last colour point.
            if (red == green && red == blue && (red == 255 || red == 0)) {
                return;
            }
            // View updates are posted to the main handler, and a brightness of 60 moves the slider
            // to 0.6.
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AlarmUtils.rgbToHsb(red, green, blue);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(brightness / 100f);
                    setMode(isColor);
                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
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
        // Unregisters the listener added in onCreateView, so no events reach this fragment after
        // it is destroyed.
        super.onDestroy();
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    /**
     * Only online entries for this fragment's address update the UI. Below 5 the slider is pinned
     * to 0 while the label still shows the reported value, so 3 gives slider 0 and text "3".
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        final List<OnlineStatusList.OnlineStatus> statusList = (List<OnlineStatusList.OnlineStatus>) event.getData();
        if (statusList == null || statusList.size() <= 0) return;
        for (OnlineStatusList.OnlineStatus os : statusList) {
            int meshAddress = os.address;
            final int brightness = os.brightness;
            int state = os.online;
            if (state == 0) continue;
            if (meshAddress != deviceAddress) continue;
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (brightness < 5) {
                        mCustomSeekBar.setPosition(0);
                    } else {
                        mCustomSeekBar.setPosition(brightness / 100f);
                    }
                    mTvCurrentBrightness.setText(Integer.toString(brightness));
                }
            });
        }
    }

    /**
     * Single devices take their type from MeshAppState.deviceBeans. Groups map the DeviceTypeUtils
     * result: 4 gives 0xA1FF, 5 gives 0xA2FF, and anything else gives 0xA0FF.
     */
    public void getData() {
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        if (deviceAddress < 0x8000) {
            mDeviceType = MeshAppState.deviceBeans.get(deviceAddress).deviceType;
        } else {
            int groupType = DeviceTypeUtils.getDeviceType(deviceAddress, 0xA0FF);
            if (groupType == 4) {
                mDeviceType = 0xA1FF;
            } else if (groupType == 5) {
                mDeviceType = 0xA2FF;
            } else {
                mDeviceType = 0xA0FF;
            }
        }
        // Only a high byte of 0xA2 marks a cold device, so 0xA2FF >> 8 = 0xA2 gives true and
        // 0xA1FF gives false.
        isCold = (mDeviceType >> 8) == 0xA2;
    }

    /**
     * True shows the three R, G and B readouts over red, green and blue backgrounds with the
     * current values; false hides all six views.
     */
    private void setMode(boolean isFive) {
        if (isFive) {
            mOneParamsBg.setBackgroundResource(R.drawable.icon_color_red);
            mTwoParamsBg.setBackgroundResource(R.drawable.icon_color_green);
            mThreeParamsBg.setVisibility(View.VISIBLE);
            mOneParamsBg.setVisibility(View.VISIBLE);
            mTwoParamsBg.setVisibility(View.VISIBLE);
            mTvCurrentThreeValues.setVisibility(View.VISIBLE);
            mTvCurrentOneValues.setVisibility(View.VISIBLE);
            mTvCurrentTwoValues.setVisibility(View.VISIBLE);
            mThreeParamsBg.setBackgroundResource(R.drawable.icon_color_blue);
            mTvCurrentOneValues.setText(Integer.toString(mRedValues));
            mTvCurrentTwoValues.setText(Integer.toString(mGreenValues));
            mTvCurrentThreeValues.setText(Integer.toString(mBlueValues));
        } else {
            mThreeParamsBg.setVisibility(View.GONE);
            mOneParamsBg.setVisibility(View.GONE);
            mTwoParamsBg.setVisibility(View.GONE);
            mTvCurrentThreeValues.setVisibility(View.GONE);
            mTvCurrentOneValues.setVisibility(View.GONE);
            mTvCurrentTwoValues.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeColorMode(boolean isColor) {
        this.isColor = isColor;
        if (mTvCurrentThreeValues != null) {
            setMode(isColor);
            changeMode();
        }
    }
}
