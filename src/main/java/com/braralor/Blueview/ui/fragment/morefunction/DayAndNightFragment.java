/*
 * Shows the stored day/night schedule of the whole mesh, a group or a device, lets each half be
 * switched on or off, and opens the edit screen for either half. onResume reloads the bean from
 * MeshAppState, so a save made on the edit screen shows on return. It also queries the mesh, and
 * on a remote net the remote service as well. A toggle flips powerOn or enabled in the shared bean
 * and then either waits for saveDataSuccess or saveDataFail on a remote net, or runs saveData at
 * once. Query results and save results go through refreshData, which stores the bean into
 * MeshAppState, persists it and redraws the screen.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.DayAndNightDataListener;

import unnamed.AlarmDataStore;
import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.DeviceStateBean;
import unnamed.DeviceStore;
import unnamed.GroupStorage;
import unnamed.MeshAppState;
import unnamed.RemoteControlManager;

public class DayAndNightFragment extends BaseFragment implements DayAndNightDataListener {

    ImageView mIvDaySwitch, mIvNightSwitch;
    TextView mTvDayStartTime, mTvDayDurTime, mTvNightDurTime, mTvNightStartTime;
    View mViewDayDurtime, mViewNightDurtime;
    View mDaySet, mNightSet;


    /**
     * Without the extra the address is 0xffff, meaning the whole mesh, as in the edit screen.
     */
    int mMeshAddress;
    /**
     * initData takes the object held by MeshAppState, so a toggle changes the shared state before
     * any save completes.
     */
    DeviceStateBean mDayNightBean;
    /**
     * Remote id of the target. It is set in onResume only on a remote net and passed to every
     * remote query and send.
     */
    private String mNetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_day_and_night, viewGroup, false);
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        initView(view);
        // The mesh is queried here and again in each onResume.
        DayNightCommands.query();
        if (MeshAppState.getInstance().isRemoteNet()) {
            RemoteControlManager.getInstance().addListener(this);
            // Reporting is turned on only on a remote net; onDestroy turns it off.
            RemoteControlManager.getInstance().setReporting(true);
        }
        return view;
    }

    private void initView(View view) {
        mTvDayStartTime = (TextView) view.findViewById(R.id.day_start_time);
        mTvDayDurTime = (TextView) view.findViewById(R.id.day_dur_time);
        mIvDaySwitch = (ImageView) view.findViewById(R.id.day_switch);
        mIvNightSwitch = (ImageView) view.findViewById(R.id.night_switch);
        mTvNightDurTime = (TextView) view.findViewById(R.id.night_dur_time);
        mTvNightStartTime = (TextView) view.findViewById(R.id.night_start_time);
        mViewDayDurtime = view.findViewById(R.id.view_day_durtime);
        mViewNightDurtime = view.findViewById(R.id.view_night_durtime);
        mDaySet = view.findViewById(R.id.view_day);
        mNightSet = view.findViewById(R.id.view_night);

        mDaySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置白天,到编辑页面进行设置
                startSetDay();
            }
        });

        mNightSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置晚上，到编辑页面进行设置
                startSetNight();
            }
        });

        mIvDaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDaySwitchStatus();
            }
        });

        mIvNightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNightSwitchStatus();
            }
        });
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void loadView() {
        // With no bean nothing is drawn, so the layout keeps its default switch images and texts.
        if (mDayNightBean == null)
            return;
        mIvDaySwitch.setImageResource(mDayNightBean.powerOn ? R.drawable.icon_day_switch_open : R.drawable.icon_day_switch_close);
        mIvNightSwitch.setImageResource(mDayNightBean.enabled ? R.drawable.icon_night_switch_open : R.drawable.icon_night_switch_close);
        // A -1 start hour shows empty text. The minute comes from saturation for day and mode for
        // night.
        mTvDayStartTime.setText(mDayNightBean.hue == -1 ? "" : AlarmUtils.formatTime(mDayNightBean.hue, mDayNightBean.saturation));
        mTvNightStartTime.setText(mDayNightBean.colorTemperature == -1 ? "" : AlarmUtils.formatTime(mDayNightBean.colorTemperature, mDayNightBean.mode));
        // A duration of -1 hides the whole row instead of showing empty text.
        if (mDayNightBean.brightness == -1) {
            mViewDayDurtime.setVisibility(View.GONE);
        } else {
            mViewDayDurtime.setVisibility(View.VISIBLE);
            mTvDayDurTime.setText(Integer.toString(mDayNightBean.brightness));
        }
        if (mDayNightBean.scene == -1) {
            mViewNightDurtime.setVisibility(View.GONE);
        } else {
            mViewNightDurtime.setVisibility(View.VISIBLE);
            mTvNightDurTime.setText(Integer.toString(mDayNightBean.scene));
        }
    }


    void startSetDay() {
        Intent intent = new Intent(getActivity(), FourActivity.class);
        // Both halves open FourActivity with the same page type and address; only isDay differs,
        // and the edit screen reads mesh_address and isDay.
        intent.putExtra("page_type", 5);
        intent.putExtra("mesh_address", mMeshAddress);
        intent.putExtra("isDay", true);
        getActivity().startActivity(intent);
    }

    void startSetNight() {
        Intent intent = new Intent(getActivity(), FourActivity.class);
        intent.putExtra("page_type", 5);
        intent.putExtra("mesh_address", mMeshAddress);
        intent.putExtra("isDay", false);
        getActivity().startActivity(intent);
    }

    private void initData() {
        // Addresses above 0xffff are refused with a message and the activity closes. The return
        // skips the lookups below, leaving the bean null so loadView draws nothing.
        if (mMeshAddress > 0xffff) {
            showToast(getString(R.string.delete_group));
            getActivity().finish();
            return;
        }
        if (mMeshAddress == 0xffff) {
            mDayNightBean = MeshAppState.getInstance().getCurrentMesh().mDayNightBean;
        } else if (mMeshAddress < 0xffff && mMeshAddress >= 0x8000) {
            mDayNightBean = MeshAppState.getInstance().groupBeans.get(mMeshAddress).dayNightBean;
        } else {
            mDayNightBean = MeshAppState.getInstance().deviceBeans.get(mMeshAddress).dayNightBean;
        }
    }

    private void changeDaySwitchStatus() {
        // A half can be switched only once its start time is set. For example, a bean with hue -1
        // refuses the day switch with a message.
        if (mDayNightBean == null || mDayNightBean.saturation == -1 || mDayNightBean.hue == -1) {
            showToast(getResources().getString(R.string.please_input_reasonable));//请输入合理的范围值
            return;
        }
        // The flag is flipped before sending; saveDataFail flips it back if the remote save fails.
        mDayNightBean.powerOn = !mDayNightBean.powerOn;
        if (MeshAppState.getInstance().isRemoteNet()) {
            // The progress dialog stays up until a callback calls dismiss.
            showDialog(getActivity());
            RemoteControlManager.getInstance().sendDayNight(mNetId, mDayNightBean, true);
        } else {
            saveData(true);
        }
    }

    private void changeNightSwitchStatus() {
        if (mDayNightBean == null || mDayNightBean.mode == -1 || mDayNightBean.colorTemperature == -1) {
            showToast(getResources().getString(R.string.please_input_reasonable));//请输入合理的范围值
            return;
        }
        mDayNightBean.enabled = !mDayNightBean.enabled;
        if (MeshAppState.getInstance().isRemoteNet()) {
            showDialog(getActivity());
            RemoteControlManager.getInstance().sendDayNight(mNetId, mDayNightBean, false);
        } else {
            saveData(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        loadView();
        if (MeshAppState.getInstance().isRemoteNet()) {
            mNetId = (mMeshAddress == 0xffff ? "" :
                    mMeshAddress >= 0x8000 && mMeshAddress < 0xffff ? Long.toString(MeshAppState.groupBeans.get(mMeshAddress).groupId) :
                            MeshAppState.deviceBeans.get(mMeshAddress).devId);
            // The remote answer arrives in getDataSuccess or getDataFail.
            RemoteControlManager.getInstance().queryDayNight(mNetId);
        }
        DayNightCommands.query();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RemoteControlManager.getInstance().removeListener(this);
        RemoteControlManager.getInstance().setReporting(false);
    }

    @Override
    public void getDataSuccess(DeviceStateBean dayNightBean) {
        // A bean received from the remote side replaces the local one and is persisted.
        refreshData(dayNightBean);
        dismiss();
    }

    @Override
    public void getDataFail(String failMsg) {
        showToast(failMsg);
        dismiss();
    }

    @Override
    public void saveDataSuccess(boolean isDay) {
        saveData(isDay);
    }

    /**
     * Sends the half to the mesh: the full setting when its flag is on, a disable command when it
     * is off. It then stores and redraws the bean through refreshData.
     */
    private void saveData(boolean isDay) {
        if (isDay) {
            if (mDayNightBean.powerOn) {
                DayNightCommands.setDay(mDayNightBean.hue, mDayNightBean.saturation, mDayNightBean.brightness, mMeshAddress);
            } else {
                DayNightCommands.disableDay(mMeshAddress);
            }
        } else {
            if (mDayNightBean.enabled) {
                DayNightCommands.setNight(mDayNightBean.colorTemperature, mDayNightBean.mode, mDayNightBean.scene, mMeshAddress);
            } else {
                DayNightCommands.disableNight(mMeshAddress);
            }
        }
        dismiss();
        refreshData(mDayNightBean);
    }

    @Override
    public void saveDataFail(String failMsg, boolean isDay) {
        if (isDay) {
            // Undoes the flip made by the toggle, then stores and redraws the restored state.
            mDayNightBean.powerOn = !mDayNightBean.powerOn;
        } else {
            mDayNightBean.enabled = !mDayNightBean.enabled;
        }
        dismiss();
        refreshData(mDayNightBean);
    }

    private void refreshData(DeviceStateBean dayNightBean) {
        // Uses the same address ranges as initData to choose where the bean is stored.
        mDayNightBean = dayNightBean;
        if (mMeshAddress == 0xffff) {
            MeshAppState.getInstance().getCurrentMesh().mDayNightBean = dayNightBean;
            AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        } else if (mMeshAddress < 0xffff && mMeshAddress >= 0x8000) {
            MeshAppState.groupBeans.get(mMeshAddress).dayNightBean = dayNightBean;
            GroupStorage.getInstance().updateGroup(MeshAppState.groupBeans.get(mMeshAddress));
        } else {
            MeshAppState.deviceBeans.get(mMeshAddress).dayNightBean = dayNightBean;
            DeviceStore.getInstance().saveDevice(MeshAppState.deviceBeans.get(mMeshAddress));
        }
        loadView();
    }
}
