/*
 * Edits the start time and duration of either the day or the night half of a stored day/night
 * schedule, then saves it. onCreateView reads the target address and the half from the launching
 * intent. initData then copies the stored values into mHours, mMinutes and mDuration, setting all
 * three to -1 when no bean exists, and loadView shows them. The two picker dialogs write those
 * fields directly and keep a copy so cancel can restore it. On save, a remote net sends the bean
 * through RemoteControlManager and stores it only in saveDataSuccess; otherwise saveLocalData
 * stores it, sends the mesh command and closes the activity.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.DayAndNightDataListener;

import java.util.Calendar;

import unnamed.AlarmDataStore;
import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.DeviceStateBean;
import unnamed.DeviceStore;
import unnamed.GroupStorage;
import unnamed.MeshAppState;
import unnamed.RemoteControlManager;

/**
 * Edits one half (day or night) of the day/night schedule for the whole mesh (address 0xffff), a
 * group (0x8000 <= address < 0xffff) or a single device (any other address). The bean fields are
 * reused: for day, hue, saturation and brightness hold start hour, start minute and duration; for
 * night, colorTemperature, mode and scene hold them.
 */
public class DayAndNightEditFragment extends BaseFragment implements DayAndNightDataListener {

    TextView mTvStartTime, mTvDurTime, mTvTitle;
    private View mStartTime, mDurTime;
    private View mCancel, mSave;


    /**
     * Working values for the half being edited. -1 means not set: loadView shows it as empty text
     * and saveChange refuses to save.
     */
    int mHours, mMinutes, mDuration, mMeshAddress;
    /**
     * Bean read by initData from the mesh, group or device in MeshAppState. saveChange replaces it
     * with a copy or a new bean, and saveLocalData writes that one back.
     */
    private DeviceStateBean mDayNightBean;
    /**
     * true保存白天，false保存晚上数据
     */
    boolean isDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_and_night_edit, container, false);
        getActivity().setTheme(R.style.Theme_Design_Light_NoActionBar);
        // Without the extra the address is 0xffff, so the edit targets the whole mesh.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        // Without the extra the night half is edited.
        isDay = getActivity().getIntent().getBooleanExtra("isDay", false);
        // The listener is added only on a remote net; saveDataSuccess and saveDataFail reach this
        // fragment through it after sendDayNight.
        if (MeshAppState.getInstance().isRemoteNet()) {
            RemoteControlManager.getInstance().addListener(this);
        }

        // Order matters: initView binds the views that initListener and the title use, and
        // initData fills the fields before loadView shows them.
        initView(view);
        initListener();

        mTvTitle.setText(getString(isDay ? R.string.edit_day : R.string.edit_night));
        initData();
        loadView();
        return view;
    }

    private void initListener() {
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDialog(getString(R.string.day_start_time));
            }
        });

        mDurTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurTimeDialog(getString(R.string.day_durtime_time));
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChange();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSave();
            }
        });
    }

    private void initView(View view) {
        mTvStartTime = (TextView) view.findViewById(R.id.start_time);
        mTvDurTime = (TextView) view.findViewById(R.id.dur_time);
        mTvTitle = (TextView) view.findViewById(R.id.frag_title);
        mStartTime = view.findViewById(R.id.view_set_start_time);
        mDurTime = view.findViewById(R.id.view_set_dur_time);
        mCancel = view.findViewById(R.id.cancel_day_night_change);
        mSave = view.findViewById(R.id.save_day_night_save);
    }

    void cancelSave() {
        getActivity().finish();
    }

    void saveChange() {
        // A value still at -1 was neither stored nor chosen in a dialog. For example, a new
        // schedule with only the start time picked keeps mDuration at -1 and is refused.
        if (mHours == -1 || mDuration == -1 || mMinutes == -1) {
            showToast(getResources().getString(R.string.please_input_reasonable));//请输入合理的范围值
            return;
        }
        // With no stored bean, a new one is created and only the half being edited is filled in.
        // A stored bean is copied, so it stays as it is until the save is confirmed.
        if (mDayNightBean == null) {
            mDayNightBean = new DeviceStateBean();
        } else {
            mDayNightBean = JSON.parseObject(JSON.toJSONString(mDayNightBean), DeviceStateBean.class);
        }
        if (isDay) {
            mDayNightBean.hue = mHours == -1 ? 0 : mHours;
            mDayNightBean.saturation = mMinutes == -1 ? 0 : mMinutes;
            mDayNightBean.brightness = mDuration;
            // Saving a half always switches it on. saveLocalData sends the mesh command only while
            // this flag is set.
            mDayNightBean.powerOn = true;
        } else {
            mDayNightBean.colorTemperature = mHours == -1 ? 0 : mHours;
            mDayNightBean.mode = mMinutes == -1 ? 0 : mMinutes;
            mDayNightBean.scene = mDuration;
            mDayNightBean.enabled = true;
        }
        // Remote id: empty for the whole mesh, the group id as text for a group, otherwise the
        // device devId. The address ranges match initData.
        String netId = (mMeshAddress == 0xffff ? "" :
                mMeshAddress >= 0x8000 && mMeshAddress < 0xffff ? Long.toString(MeshAppState.groupBeans.get(mMeshAddress).groupId) :
                        MeshAppState.deviceBeans.get(mMeshAddress).devId);
        // On a remote net nothing is stored yet: saveDataSuccess stores and sends the bean, while
        // saveDataFail only shows the message and leaves the screen open.
        if (MeshAppState.getInstance().isRemoteNet()) {
            RemoteControlManager.getInstance().sendDayNight(netId, mDayNightBean, isDay);
        } else {
            saveLocalData(isDay);
        }
    }

    private void initData() {
        if (mMeshAddress == 0xffff) {
            mDayNightBean = MeshAppState.getInstance().getCurrentMesh().mDayNightBean;
        } else if (mMeshAddress < 0xffff && mMeshAddress >= 0x8000) {
            mDayNightBean = MeshAppState.getInstance().groupBeans.get(mMeshAddress).dayNightBean;
        } else {
            mDayNightBean = MeshAppState.getInstance().deviceBeans.get(mMeshAddress).dayNightBean;
        }
        // With no bean all three fields become -1, so saving is refused until both dialogs have
        // been saved.
        if (mDayNightBean == null) {
            mHours = -1;
            mMinutes = -1;
            mDuration = -1;
        } else {
            if (isDay) {
                mHours = mDayNightBean.hue;
                mMinutes = mDayNightBean.saturation;
                mDuration = mDayNightBean.brightness;
            } else {
                mHours = mDayNightBean.colorTemperature;
                mMinutes = mDayNightBean.mode;
                mDuration = mDayNightBean.scene;
            }
        }
    }

    private void loadView() {
        // A -1 value is shown as empty text.
        mTvStartTime.setText(mHours == -1 ? "" : AlarmUtils.formatTime(mHours, mMinutes));
        mTvDurTime.setText(mDuration == -1 ? "" : mDuration + getString(R.string.minute));
    }

    /**
     * Each time it opens, this reloads hour and minute from the stored bean if that half is set. A
     * -1 value falls back to the current time in the picker. Cancel brings back the values shown.
     */
    public void showStartDialog(final String title) {
        // The current time is read once per dialog and used for any -1 field. For example, opened
        // at 21:05 with no stored start, the picker shows 21:05.
        final int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        final int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
        final int shownHours = mHours, shownMinutes = mMinutes;
        if (mDayNightBean != null) {
            if (isDay) {
                if (mDayNightBean.hue != -1) {
                    mHours = mDayNightBean.hue;
                    mMinutes = mDayNightBean.saturation;
                }
            } else {
                if (mDayNightBean.mode != -1) {
                    mHours = mDayNightBean.colorTemperature;
                    mMinutes = mDayNightBean.mode;
                }
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its window content is replaced by the custom layout, whose
        // views are then looked up in that window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_start_time);
        // Clearing these flags lets the picker's text fields take focus and raise the keyboard
        // that the next line requests.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final TimePicker timePicker = (TimePicker) window.findViewById(R.id.day_night_start_time);//时间选择器
        TextView name = (TextView) window.findViewById(R.id.tv_day_night_name);//设定名称
        name.setText(title);
        timePicker.setCurrentHour(mHours == -1 ? nowHour : mHours);//设置开始时间
        timePicker.setCurrentMinute(mMinutes == -1 ? nowMinute : mMinutes);
        final Button cancel = (Button) window.findViewById(R.id.cancel_day_night_change);//取消
        final Button save = (Button) window.findViewById(R.id.save_day_night_change);//保存
        timePicker.setIs24HourView(true);//设置24小时制
        // Picker changes go straight into the fields. Cancel rolls them back.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hours, int minutes) {
                // Only a real change in the picker fires this listener, so an untouched picker
                // leaves the fields as they were.
                mHours = hours;
                mMinutes = minutes;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHours = shownHours;
                mMinutes = shownMinutes;
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the picker was never moved and a field was -1, the picker showed the current
                // time, and that time is stored. For example, at 07:30 with no stored time, saving
                // without touching the picker gives 7 and 30.
                if (isDay) {
                    if (mHours == -1 || mMinutes == -1) {
                        mHours = nowHour;
                        mMinutes = nowMinute;
                    }
                } else {
                    if (mHours == -1 || mMinutes == -1) {
                        mHours = nowHour;
                        mMinutes = nowMinute;
                    }
                }
                // Only the text on the screen is updated; nothing is stored until the fragment's
                // own save button is pressed.
                loadView();
                dialog.dismiss();
            }
        });
    }

    public void showDurTimeDialog(String title) {
        int number;
        // The duration defaults to 1 when there is no bean. Cancel brings back the duration shown.
        final int shownDuration = mDuration;
        number = mDayNightBean != null ? (isDay ? mDayNightBean.brightness : mDayNightBean.scene) : 1;
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_dur_time);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView name = (TextView) window.findViewById(R.id.tv_day_night_name);//设定名称
        name.setText(title);
        final NumberPicker numberPicker = (NumberPicker) window.findViewById(R.id.day_night_dur_time);//时间选择器
        // Durations run from 1 to 30, and loadView shows them with the minute suffix.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(30);
        // 0 and -1 lie outside the picker range and are shown as 1.
        numberPicker.setValue(number == 0 || number == -1 ? 1 : number);
        // mDuration takes the stored value rather than the picker's value. For a stored -1 the
        // picker shows 1 while mDuration stays -1 until the picker changes or save runs.
        mDuration = number;
        final Button cancel = (Button) window.findViewById(R.id.cancel_day_night_change);//取消
        final Button save = (Button) window.findViewById(R.id.save_day_night_change);//保存

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mDuration = newVal;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDuration = shownDuration;
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns an untouched 0 or -1 into 1, the value the picker showed. For example, a
                // stored -1 saved unchanged becomes 1.
                mDuration = mDuration == 0 || mDuration == -1 ? 1 : mDuration;
                loadView();
                dialog.dismiss();
            }
        });
    }

    /**
     * Left empty: this screen reads its values in initData and does not use query results.
     */
    @Override
    public void getDataSuccess(DeviceStateBean bean) {
    }

    @Override
    public void getDataFail(String failMsg) {
    }

    @Override
    public void saveDataSuccess(boolean isDay) {
        // Once the remote save is confirmed, the bean is stored and sent the same way as a local
        // save.
        saveLocalData(isDay);
    }

    /**
     * Writes the bean into the mesh, group or device object in MeshAppState and persists it
     * through the matching store, using the same address ranges as initData.
     */
    private void saveLocalData(boolean isDay) {
        if (mMeshAddress == 0xffff) {
            MeshAppState.getInstance().getCurrentMesh().mDayNightBean = mDayNightBean;
            AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        } else if (mMeshAddress < 0xffff && mMeshAddress >= 0x8000) {
            MeshAppState.getInstance().groupBeans.get(mMeshAddress).dayNightBean = mDayNightBean;
            GroupStorage.getInstance().updateGroup(MeshAppState.getInstance().groupBeans.get(mMeshAddress));
        } else {
            MeshAppState.getInstance().deviceBeans.get(mMeshAddress).dayNightBean = mDayNightBean;
            DeviceStore.getInstance().saveDevice(MeshAppState.getInstance().deviceBeans.get(mMeshAddress));
        }
        // The edited half is sent to the mesh only when its flag is on, and saveChange always sets
        // that flag.
        if (isDay) {
            if (mDayNightBean.powerOn) {
                DayNightCommands.setDay(mDayNightBean.hue, mDayNightBean.saturation, mDayNightBean.brightness, mMeshAddress);
            }
        } else {
            if (mDayNightBean.enabled) {
                DayNightCommands.setNight(mDayNightBean.colorTemperature, mDayNightBean.mode, mDayNightBean.scene, mMeshAddress);
            }
        }
        showToast(R.string.success);
        // Closes the edit screen. The list screen reloads the bean in its onResume.
        getActivity().finish();
    }

    @Override
    public void saveDataFail(String failMsg, boolean isDay) {
        // The activity stays open, so the user can retry or cancel.
        showToast(failMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed in every case, also when onCreateView added none because the net
        // was not remote.
        RemoteControlManager.getInstance().removeListener(this);
    }
}
