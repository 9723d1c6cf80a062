/*
 * Controls brightness and an on/off switch for a single-channel light, either one device or a mesh
 * group, chosen by the address in the launching activity's intent. onCreateView builds the views
 * and reads the address and starting brightness. onResume then picks warm or cold styling from the
 * device type, loads four stored brightness presets and places the seek bar. Seek bar moves,
 * preset taps and the ring switch become commands sent through DayNightCommands, with one shared
 * ClickThrottle gating unforced sends. Color and online-status events from the application's event
 * bus move the seek bar and label on the main handler when they concern this address.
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
import unnamed.AlarmUtils.ClickThrottle;
import unnamed.ColorBlendUtils;
import unnamed.ColorPresetBean;
import unnamed.DayNightCommands;
import unnamed.HexUtils;
import unnamed.LightEvent;
import unnamed.DeviceTypeUtils;
import unnamed.MeshAppState;
import unnamed.OnlineStatusList;

/**
 * 单路冷暖控制Fragment
 */
public class SingleCoolCtrlFragment extends ColorChangeBaseFragment implements View.OnClickListener, EventListener<String> {

    private RingColorPicker mColorView;
    private CustomSeekBar mCustomSeekBar;
    /**
     * The four button ids line up by index with the icon, label and default-value arrays below and
     * with preset keys 0 to 3.
     */
    private int[] ivResource = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4};
    private int[] tvResource = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4};
    private TextView mTvCurrentBrightness;
    private final int[] warmLevelIcons = {R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k, R.drawable.icon_temperature_4500k};
    private final int[] coldLevelIcons = {R.drawable.icon_one_channel_level1, R.drawable.icon_one_channel_level2, R.drawable.icon_one_channel_level3, R.drawable.icon_one_channel_level4};
    private final String[] levelLabels = {"100%", "75%", "50%", "25%"};
    /**
     * Default brightness percents used by onClick when a slot has no stored preset; iv_ctrl_2 with
     * no preset gives 75.
     */
    private final int[] wcVals = {100, 75, 50, 25};
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    /**
     * Rebuilt on every updateColor call, so it holds only the last payload sent.
     */
    private byte[] params;
    /**
     * Only the high byte is tested: 0xa5 selects warm styling, anything else cold.
     */
    private int mDeviceType;
    private int deviceAddress;
    private SparseArray<ColorPresetBean> mColorLumpSparseArray;
    private int mBrightness;
    private float[] mHsb;
    /**
     * Brightness percent, 0 to 100, that setBrightness sends; reset to 100 in onCreateView.
     */
    public int mLuminanceValues;
    /**
     * Set by changeMode; read by loadData for tinting and by the long-press handler as the preset
     * type.
     */
    public boolean mIsWarm = false;
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // iv_ctrl_1, and any other id, keeps slot 0; the slot goes out as color_id so the
            // editor opens that slot's preset.
            int num = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_2:
                    num = 1;
                    break;
                case R.id.iv_ctrl_3:
                    num = 2;
                    break;
                case R.id.iv_ctrl_4:
                    num = 3;
                    break;
            }
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", 18);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", num);
            // 0 for warm and 1 for cold, the same keys changeMode passes to loadColorPresets.
            intent.putExtra("color_lump_type", mIsWarm ? 0 : 1);
            startActivity(intent);
            return true;
        }
    };
    String mMeshAddress;
    /**
     * One throttle is shared by onValueChange and updateColor, so a send from either path draws on
     * the same window.
     */
    private ClickThrottle gap = new ClickThrottle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_channel_ctrl, container, false);
        // Order matters: initView fills the view arrays that changeMode and loadData index, and
        // getData sets the address and type before onResume uses them.
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;
        // Both registrations are dropped together by the single removeEventListener call in
        // onDestroy.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // Position is a 0-to-1 fraction truncated to a percent, e.g. 0.427 gives 42;
                // fromUser decides whether the send bypasses the throttle.
                mLuminanceValues = (int) (position * 100);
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
        // changeMode must run before loadData: it picks the preset map and resets each icon, which
        // loadData then tints.
        changeMode();
        loadData();
        // 组设置位置为最高
        if (deviceAddress > 0x8000) {
            // Groups always start at full position 1, applied through a 50 ms post.
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1);
                }
            }, 50);
        } else {
            // A single device starts at the intent's brightness, e.g. 80 gives position 0.8.
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    private void initView(View view) {
        mTvCurrentBrightness = (TextView) view.findViewById(R.id.current_brightness);
        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];
        mColorView = (RingColorPicker) view.findViewById(R.id.custom_view_color_picker_view);
        mColorView.setValChangeListener(new RingColorPicker.OnValChangeListener() {
            @Override
            public void onTemperatureChange(int color, boolean fromUser) {

            }

            @Override
            public void onHsbChange(float[] hsb, boolean fromUser) {
            }

            @Override
            public void onSwitchChange(boolean state) {
                // On sends 0x01 and off 0x00 as the first byte of a three-byte 0xd0 payload.
                if (state)
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xd0, new byte[]{0x01, 0x00, 0x00});
                else
                    DayNightCommands.sendCommand(deviceAddress, (byte) 0xd0, new byte[]{0x00, 0x00, 0x00});
            }
        });
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        // Every button gets both the tap handler and the long-press handler.
        for (int i = 0; i < ivResource.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(tvResource[i]);
        }
    }

    @Override
    public void changeColorMode(boolean isColor) {

    }

    @Override
    public void onClick(View v) {
        AlarmUtils.throttle(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // A stored preset's colorValue wins over the default percent for that slot.
                mLuminanceValues = mColorLumpSparseArray.get(0) == null ? wcVals[0] : mColorLumpSparseArray.get(0).colorValue;
                break;
            case R.id.iv_ctrl_2:
                mLuminanceValues = mColorLumpSparseArray.get(1) == null ? wcVals[1] : mColorLumpSparseArray.get(1).colorValue;
                break;
            case R.id.iv_ctrl_3:
                mLuminanceValues = mColorLumpSparseArray.get(2) == null ? wcVals[2] : mColorLumpSparseArray.get(2).colorValue;
                break;
            case R.id.iv_ctrl_4:
                mLuminanceValues = mColorLumpSparseArray.get(3) == null ? wcVals[3] : mColorLumpSparseArray.get(3).colorValue;
                break;
            default:
                break;
        }
        mTvCurrentBrightness.setText(Integer.toString(mLuminanceValues));
        // updateColor is forced with sync value 0 first; the brightness itself follows 300 ms
        // later as a forced onValueChange, so both sends go out whatever the throttle says.
        updateColor(true, 0x00);
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onValueChange(true);
            }
        }, 300);
    }

    private void changeMode() {
        mColorView.changeMode(RingColorPicker.MODE.ONE_CHANNEL_MODE);
        // Only a type whose high byte is 0xa5 is warm: 0xA5FF from getData's group mapping
        // qualifies, while 0xA6FF and 0xA0FF fall to cold.
        if (mDeviceType >> 8 == 0xa5) {
            mColorView.setOneChannelColor(Color.parseColor("#FFFFb921"));
            mIsWarm = true;
            // Warm presets use key 0 and cold presets key 1, matching the color_lump_type the
            // long-press handler sends.
            mColorLumpSparseArray = MeshAppState.loadColorPresets(0);
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(warmLevelIcons[i]);
                mTextViews[i].setText(levelLabels[i]);
            }
        } else {
            mColorLumpSparseArray = MeshAppState.loadColorPresets(1);
            mColorView.setOneChannelColor(Color.parseColor("#FF00CEFC"));
            mIsWarm = false;
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(coldLevelIcons[i]);
                mTextViews[i].setText(levelLabels[i]);
            }
        }
    }

    private void loadData() {
        for (int i = 0; i < mImageViews.length; i++) {
            // Empty slots keep the default icon and label; stored slots get the current icon
            // tinted and their own name.
            ColorPresetBean colorPresetBean = mColorLumpSparseArray.get(i);
            if (colorPresetBean == null) {
                mImageViews[i].setImageResource(mIsWarm ? warmLevelIcons[i] : coldLevelIcons[i]);
                mTextViews[i].setText(levelLabels[i]);
            } else {
                Drawable drawable = mImageViews[i].getDrawable();
                // Detaching first means the tinted drawable is applied even if wrap returns the
                // object the view already holds; mutate keeps the tint off other users of that
                // icon resource.
                mImageViews[i].setImageDrawable(null);
                Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
                // A colorValue of 50 gives fraction 0.5, passed to blend from white toward amber
                // for warm or cyan for cold.
                float fraction = ((float) colorPresetBean.colorValue) / 100;
                int toColor = mIsWarm ? ColorBlendUtils.blend(0xffffffff, 0xfffbb41b, fraction) : ColorBlendUtils.blend(0xffffffff, 0xff00cefc, fraction);
                DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(toColor));
                mImageViews[i].setImageDrawable(wrapDrawable);
                mTextViews[i].setText(colorPresetBean.colorName);
            }
        }
    }

    private void onValueChange(boolean force) {
        // Forced calls always send; other calls are dropped unless gap.tryAcquire() lets them
        // through.
        if (!gap.tryAcquire() && !force) return;
        gap.tryAcquire();
        DayNightCommands.setBrightness(deviceAddress, mLuminanceValues);
    }

    private void updateColor(boolean force, int syncValue) {
        if (!force && !gap.tryAcquire()) return;
        gap.tryAcquire();
        // Type high byte 0xa5 sends warm 0xff and cold 0x00; every other type sends the reverse.
        // The lightness byte is filled in only when deviceAddress is not positive, and the sync
        // value goes at index 7.
        byte warmValue = (byte) ((((mDeviceType >> 8) == 0xa5 ? 0xff : 0x00)) & 0xff);
        byte coldValue = (byte) (((mDeviceType >> 8) == 0xa5 ? 0x00 : 0xff) & 0xff);
        byte lightnessValue = (byte) (mLuminanceValues & 0xff);
        byte syncByte = (byte) (syncValue & 0xff);
        // Nine bytes: 0x09, three zero bytes, warm, cold, lightness, sync, then 0x18, sent as
        // command 0xe2.
        params = new byte[]{(byte) 0x09, (byte) 0x00, (byte) 0x00, (byte) 0x00, warmValue, coldValue, (deviceAddress > 0 ? (byte) 0x00 : lightnessValue), syncByte, (byte) 0x18};
        DayNightCommands.sendCommand(deviceAddress, (byte) 0xe2, params);
    }

    private void onCurrColorValue(LightEvent event) {
        NotificationInfo notificationInfo = event.getNotificationInfo();
        // Only the low byte of the source is compared, so a group address (0x8000 and up) never
        // matches and group screens ignore these events.
        int meshAddress = notificationInfo.src & 0xFF;
        byte[] params = notificationInfo.params;
        if (meshAddress != deviceAddress) return;
        if (params != null) {
            int red = params[0] & 0xFF;
            int green = params[1] & 0xFF;
            int blue = params[2] & 0xFF;
            // Bytes 0 to 2 are read as red, green and blue and byte 6 as lightness.
            final int lightness = params[6] & 0xFF;
            // All-equal channels at 0x00 or 0xff are ignored; any other report moves the bar, e.g.
            // lightness 60 gives position 0.6.
            if (red == green && red == blue && (red == 0xff || red == 0))
                return;
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition((float) lightness / 100);
                }
            });
        }
    }


    @Override
    public void performed(Event<String> event) {
        // Both event types are cast to LightEvent before handling.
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
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<OnlineStatusList.OnlineStatus> devices;
        // A null or empty list does nothing.
        if ((devices = (List<OnlineStatusList.OnlineStatus>) event.getData()) != null && devices.size() > 0) {
            for (OnlineStatusList.OnlineStatus status : devices) {
                int meshAddr = status.address;
                final int brightness = status.brightness;
                int state = status.online;
                // Entries with online 0 are skipped, and views are touched only inside
                // the posted runnable.
                if (state == 0) {
                    continue;
                }
                if (meshAddr == deviceAddress) {
                    MeshAppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Below 5 the bar snaps to 0 while the label still shows the raw
                            // value, e.g. 3 shows "3" with the bar empty.
                            if (brightness < 5)
                                mCustomSeekBar.setPosition(0);
                            else
                                mCustomSeekBar.setPosition((float) brightness / 100);
                            mTvCurrentBrightness.setText(Integer.toString(brightness));
                        }
                    });
                }
            }
        }
    }

    public void getData() {
        // Missing extras default to brightness 100 and address 0xffff, which takes the group
        // branch below.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        if (deviceAddress < 0x8000) {
            // Device addresses use only their low byte in the hex string, after a "00" prefix.
            mMeshAddress = "00" + HexUtils.toHex(new byte[]{(byte) deviceAddress});
            // A single device takes its type from the stored device bean at that address.
            mDeviceType = MeshAppState.deviceBeans.get(deviceAddress).deviceType;
        } else {
            // Groups use the full address in lowercase hex, e.g. 0xc001 gives "c001".
            mMeshAddress = Integer.toHexString(deviceAddress);
            // Group type 9 maps to 42751 (0xA6FF), 8 to 42495 (0xA5FF), and anything else to 41215
            // (0xA0FF).
            final int groupType = DeviceTypeUtils.getDeviceType(deviceAddress, 41215);
            if (groupType == 9) {
                mDeviceType = 42751;
            } else if (groupType == 8) {
                mDeviceType = 42495;
            } else {
                mDeviceType = 41215;
            }
        }
    }
}
