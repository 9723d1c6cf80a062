/*
 * Drives a warm/cold white control screen for one mesh device or group. A ring picker and eight
 * preset buttons set the warm and cold levels, a seek bar sets brightness, and each change goes
 * out as a command through DayNightCommands. onCreateView reads the address and starting
 * brightness from the host activity's intent, wires the views and registers for color and
 * online-status events; onResume reloads saved presets and places the slider. Incoming events go
 * through performed, are filtered by address, and their view updates are posted to
 * MeshAppState.mainHandler. Color and brightness commands share the gap throttle, so changes not
 * made by the user can be dropped.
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
import unnamed.ColorBlendUtils;
import unnamed.ColorPresetBean;
import unnamed.DayNightCommands;
import unnamed.HexUtils;
import unnamed.LightEvent;
import unnamed.MeshAppState;
import unnamed.OnlineStatusList;

public class WarmCoolCtrlFragment extends ColorChangeBaseFragment implements View.OnClickListener, EventListener<String> {

    private RingColorPicker    mColorView;

    private SparseArray<ColorPresetBean> mColorLumpSparseArray;
    /**
     * Two rows of seven fractions in which each column sums to 1.00, for example 0.33 and 0.67.
     */
    public static final double[][] cws = new double[][]{
            {0.00, 0.16, 0.33, 0.50, 0.60, 0.82, 1.00},
            {1.00, 0.84, 0.67, 0.50, 0.40, 0.18, 0.00}
    };
    /**
     * Channel levels from 0 to 255 that updateColor packs into the 0xe2 command; this screen
     * always sets red, green and blue to 0.
     */
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mWarmValues = 0;
    public int mColdValues = 0;
    /**
     * Brightness percentage from 0 to 100, taken from the seek bar position multiplied by 100.
     */
    public int mLuminanceValues;
    /**
     * Starting brightness from the intent extra "brightness" (default 100), applied to the slider
     * in onResume for non-group addresses.
     */
    private int mBrightness;
    private float[] mHsb;
    private CustomSeekBar mCustomSeekBar;

    private boolean isColor = false;
    private TextView  mTvCurrentBrightness, mTvCurrentOneValues, mTvCurrentTwoValues, mTvCurrentThreeValues;
    private ImageView mIvChangeMode;
    private TextView  mTvChangeMode;
    private int[]     ivResource = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8,};
    private int[]       tvResource = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};
    private ImageView[] mImageViews;
    private TextView[]  mTextViews;
    private View        mOneParamsBg;
    private View        mTwoParamsBg;
    private View        mThreeParamsBg;
    private final int[] temperatureIcons   = new int[]{
            R.drawable.icon_temperature_3000k,
            R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k,
            R.drawable.icon_temperature_5000k,
            R.drawable.icon_temperature_5500k,
            R.drawable.icon_temperature_6000k,
            R.drawable.icon_control_all_bright
    };
    private final int[] temperatureNameIds = new int[]{
            R.string.temperature_3000k,
            R.string.temperature_3500k,
            R.string.temperature_4000k,
            R.string.temperature_4500k,
            R.string.temperature_5000k,
            R.string.temperature_5500k,
            R.string.temperature_6000k,
            R.string.all_bright
    };
    /**
     * Long-press on preset buttons 1 to 7 opens the preset editor page (page_type 17) for that
     * slot; color_lump_type 2 matches the type passed to loadColorPresets in onResume. Button 8
     * never gets this listener (see initView), so its branch leaves colorId at 0.
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int colorId = 0;
            switch (view.getId()) {
                case R.id.iv_ctrl_1:
                    colorId = 0;
                    break;
                case R.id.iv_ctrl_2:
                    colorId = 1;
                    break;
                case R.id.iv_ctrl_3:
                    colorId = 2;
                    break;
                case R.id.iv_ctrl_4:
                    colorId = 3;
                    break;
                case R.id.iv_ctrl_5:
                    colorId = 4;
                    break;
                case R.id.iv_ctrl_6:
                    colorId = 5;
                    break;
                case R.id.iv_ctrl_7:
                    colorId = 6;
                    break;
                case R.id.iv_ctrl_8:
                    break;
            }
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", 17);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", colorId);
            intent.putExtra("color_lump_type", 2);
            startActivity(intent);
            return true;
        }
    };
    /**
     * Shared by updateColor and onValueChange; built with 80L, so it spaces outgoing commands when
     * updates do not come from the user.
     */
    private AlarmUtils.ClickThrottle gap = new AlarmUtils.ClickThrottle(80L);
    String mMeshAddress;
    private int deviceAddress;

    @Override
    public void changeColorMode(boolean isColor) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warm_cool_ctrl, container, false);
        initView(view);
        initListener();
        getData();
        mColorView.changeMode(RingColorPicker.MODE.TWO_CHANNEL_MODE);
        mLuminanceValues = 100;

        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }


    private void initListener() {
        mColorView.setValChangeListener(new RingColorPicker.OnValChangeListener() {
            @Override
            public void onHsbChange(float[] hsb, boolean fromUser) {
            }

            @Override
            public void onTemperatureChange(int val, boolean fromUser) {
                // A temperature of val percent maps to cold = (100 - val) * 255 / 100 and warm =
                // 255 - cold. For example, val 30 gives cold 178 and warm 77, so the pair always
                // sums to 255.
                mRedValues = 0;
                mGreenValues = 0;
                mBlueValues = 0;
                mColdValues = ((100 - val) * 255) / 100;
                mWarmValues = 255 - mColdValues;
                updateColor(fromUser, 1);
                setMode(true);
            }

            @Override
            public void onSwitchChange(boolean on) {
                // Command 0xd0 carries only the on/off flag in its first byte; the other two bytes
                // are always 0.
                if (on) {
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xd0, new byte[]{1, 0, 0});
                } else {
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xd0, new byte[]{0, 0, 0});
                }
            }
        });
        mIvChangeMode.setOnClickListener(this);

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float newPos, boolean fromUser) {
                // For example, a position of 0.456 gives 45 after the int cast truncates it.
                mLuminanceValues = (int) (newPos * 100);
                mTvCurrentBrightness.setText(Integer.toString(mLuminanceValues));
                onValueChange(fromUser);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DayNightCommands.requestStatus(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presets are reloaded on every resume, so edits made on the long-press page show up
        // when the user returns.
        mColorLumpSparseArray = MeshAppState.loadColorPresets(2);
        loadData();
        // Addresses above 0x8000 are treated as groups: the slider goes to full after a 50 ms
        // delay instead of using the intent brightness.
        if (deviceAddress > 0x8000) {
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1.0f);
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
        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];

        mColorView = (RingColorPicker) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        // Each of the eight buttons gets a click listener. Only indexes 0 to 6 get the long-press
        // editor, because index 7 is the fixed "all bright" entry.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            if (i != 7) {
                mImageViews[i].setOnLongClickListener(mOnLongListener);
            }
            mTextViews[i] = (TextView) view.findViewById(tvResource[i]);
        }
        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
    }

    public void getData() {
        // If the extra is missing, deviceAddress defaults to 0xffff, which falls into the group
        // branch of onResume.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        if (deviceAddress < 0x8000) {
            // Below 0x8000 only the low byte of the address is formatted, with "00" placed in
            // front. Otherwise the full value is formatted, so 0xffff becomes "ffff".
            mMeshAddress = "00" + HexUtils.toHex(new byte[]{(byte) deviceAddress});
        } else {
            mMeshAddress = Integer.toHexString(deviceAddress);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons 1 to 7 apply preset slots 0 to 6 with a zero RGB color.
        AlarmUtils.throttle(view);
        switch (view.getId()) {
            case R.id.iv_ctrl_1:
                transformColor(0, 0);
                break;
            case R.id.iv_ctrl_2:
                transformColor(0, 1);
                break;
            case R.id.iv_ctrl_3:
                transformColor(0, 2);
                break;
            case R.id.iv_ctrl_4:
                transformColor(0, 3);
                break;
            case R.id.iv_ctrl_5:
                transformColor(0, 4);
                break;
            case R.id.iv_ctrl_6:
                transformColor(0, 5);
                break;
            case R.id.iv_ctrl_7:
                transformColor(0, 6);
                break;
            case R.id.iv_ctrl_8:
            // The "all bright" button and the mode button both set warm and cold to 255. They send
            // their own 0xE2 frame with luminance 0 and sync 0 instead of going through
            // updateColor, so this path is never throttled.
            case R.id.change_mode:
                mRedValues = 0;
                mGreenValues = 0;
                mBlueValues = 0;
                mWarmValues = 255;
                mColdValues = 255;
                setMode(true);
                DayNightCommands.sendCommand(deviceAddress, (byte) 0xE2, new byte[]{0x09, 0, 0, 0, (byte) 0xff, (byte) 0xff, 0, 0, 0x18});
                break;
        }
    }

    private void transformColor(int color, int position) {
        int coldValue;
        // A slot with no saved preset uses the default curve. For example, a curve value of 0.5
        // gives a cold level of 127 and a warm level of 128. A negative position skips both
        // lookups and uses a cold level of 0.
        if (position >= 0) {
            if (mColorLumpSparseArray.get(position) == null) {
                coldValue = (int) (MeshAppState.colorCurves[0][position] * 255);
            } else {
                coldValue = mColorLumpSparseArray.get(position).colorValue;
            }
        } else {
            coldValue = 0;
        }
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        mColdValues = coldValue;
        mWarmValues = 255 - coldValue;
        setMode(false);
        // Moves the picker's warm point to position / 7, so slot 6 lands at about 0.857 of the
        // ring.
        mColorView.setWarmPoint(position / 7f);
        updateColor(true, 0);
    }

    private void loadData() {
        // Slots without a saved preset show the fixed icon and name for that index. Saved slots
        // tint the icon the view currently holds with a blend between 0xfffbb41b and white,
        // weighted by colorValue / 255 (for example, 51 gives 0.2).
        isColor = false;
        mTvChangeMode.setText(isColor ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < mImageViews.length; i++) {
            ColorPresetBean bean = mColorLumpSparseArray.get(i);
            if (bean == null) {
                mImageViews[i].setImageResource(temperatureIcons[i]);
                mTextViews[i].setText(getString(temperatureNameIds[i]));
            } else {
                // tint a mutable copy of the current icon with the preset's colour
                Drawable originalDrawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable resource.
                Drawable drawable = DrawableCompat.wrap(originalDrawable).mutate();
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ColorBlendUtils.blend(0xfffbb41b, 0xffffffff, ((float) bean.colorValue / 255))));
                mImageViews[i].setImageDrawable(drawable);
                mTextViews[i].setText(bean.colorName);
            }
        }
    }

    private void updateColor(boolean fromUser, int syncValue) {
        // A change not made by the user is sent only when gap.tryAcquire() returns true. User
        // changes always get through.
        if (!fromUser && !gap.tryAcquire()) {
            return;
        }
        gap.tryAcquire();
        byte red = (byte) (0xFF & mRedValues);
        byte green = (byte) (0xFF & mGreenValues);
        byte blue = (byte) (0xFF & mBlueValues);
        byte warmValues = (byte) (0xFF & mWarmValues);
        byte coldValues = (byte) (0xFF & mColdValues);
        byte luminanceValues = (byte) (mLuminanceValues&0xFF);
        // Any positive address sends the luminance byte as 0. Brightness is sent separately by
        // onValueChange through setBrightness.
        if (deviceAddress > 0) {
            luminanceValues = 0;
        }
        // Frame layout: 0x09, red, green, blue, warm, cold, luminance, sync flag, 0x18.
        // updateColor is called with sync 1 from the ring picker and 0 from the presets.
        byte args[] = new byte[]{0x09, red, green, blue, warmValues, coldValues, luminanceValues, (byte) syncValue,0x18};
        DayNightCommands.sendCommand(deviceAddress, (byte) 0xe2, args);
    }

    private void onValueChange(boolean fromUser) {
        // The condition has the same effect as in updateColor, but tryAcquire is called here
        // before fromUser is checked, so user events also consume the throttle.
        if (!gap.tryAcquire() && !fromUser) {
            return;
        }
        gap.tryAcquire();
        DayNightCommands.setBrightness(deviceAddress, mLuminanceValues);
    }

    private void onCurrColorValue(LightEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        // Only the low byte of the source address is compared, so an event from a device matches
        // only when deviceAddress is below 256.
        int meshAddress = info.src & 0xff;
        byte[] params = info.params;
        if (meshAddress != deviceAddress) {
            return;
        }
        if (params == null)
            return;
        int red = params[0] & 0xff;
        int green = params[1] & 0xff;
        int blue = params[2] & 0xff;
        final int saturation = params[4] & 0xff;
        final int brightness = params[6] & 0xff;

        // Pure black or pure white reports (all three channels 0 or all 0xff) are ignored and
        // leave the picker where it is.
        if ((red == green && red == blue) && (red == 0xff || red == 0)) {
            return;
        }
        MeshAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hue is fixed at 90 and brightness at 1. Only saturation comes from params[4], so
                // 0x80 gives about 0.502. The slider uses params[6] as a percentage.
                mHsb = new float[]{90, saturation / (float) 0xff, 1};
                mColorView.setPoint(mHsb);
                mCustomSeekBar.setPosition(brightness / 100f);
            }
        });
    }

    @Override
    public void performed(Event<String> event) {
        // These type strings are the two registered in onCreateView; events of any other type are
        // ignored.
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

    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<OnlineStatusList.OnlineStatus> onlineStatusList = (List<OnlineStatusList.OnlineStatus>) event.getData();
        if (onlineStatusList == null || onlineStatusList.size() <= 0) return;
        for (final OnlineStatusList.OnlineStatus onlineStatus : onlineStatusList) {
            int mesh = onlineStatus.address;
            final int brightness = onlineStatus.brightness;
            int status = onlineStatus.online;
            // Only entries with a nonzero online flag for this exact address update the UI. A list
            // with several matching entries posts one update for each.
            if (status != 0 && mesh == deviceAddress) {
                MeshAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Brightness below 5 moves the slider to 0, but the label still shows the
                        // reported value. For example, 3 puts the slider at 0 and shows "3".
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
    }

    private void setMode(boolean isOneParams) {
        // The isOneParams argument is not read: both calls show the warm and cold levels in the
        // first two fields and hide the third field.
        mOneParamsBg.setBackgroundResource(R.drawable.icon_temperature_3000k);
        mTwoParamsBg.setBackgroundResource(R.drawable.icon_temperature_6000k);
        mThreeParamsBg.setVisibility(View.GONE);
        mTvCurrentOneValues.setText(Integer.toString(mWarmValues));
        mTvCurrentTwoValues.setText(Integer.toString(mColdValues));
        mTvCurrentThreeValues.setVisibility(View.GONE);
    }

}
