/*
 * Shows the alarms stored for one mesh device as a swipeable list and lets the user add, edit,
 * toggle and delete them. The device is found in MeshAppState.deviceBeans by the "mesh_address"
 * intent extra, and onResume copies its alarm SparseArray into a sorted list that the inner
 * adapter draws. When the current mesh's netId is "local_net_id", changes go straight to the
 * device through DayNightCommands. Otherwise they go through AlarmRequester, and its callbacks,
 * with this fragment as listener, apply the result. Each applied change ends in refreshData, which
 * replaces the device's alarm array, rebuilds and sorts the list, saves the device through
 * DeviceStore and redraws on the UI thread.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.ReQuestAlarmDataListener;
import com.braralor.Blueview.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AlarmBean;
import unnamed.AlarmRequester;
import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.DeviceInfo2;
import unnamed.DeviceStore;
import unnamed.MeshAppState;

public class DeviceAlarmFragment extends BaseFragment implements ReQuestAlarmDataListener {



    public View mRootView;

    private ListView mListView;

    /**
     * The alarms in display order. The adapter reads this list, and it stays null until the first
     * onResume, so getCount reports 0 before then.
     */
    private List<AlarmBean> mAlarmBeanList;

    /**
     * Looked up once in onCreateView. onResume skips loading when no device is stored under the
     * address.
     */
    private DeviceInfo2 mCurrDevice;

    private ImageView addNewAlarm;//添加闹钟

    /**
     * Comes from the "mesh_address" extra and falls back to 1 when the extra is absent. It is used
     * both as the map key and as the target of every command.
     */
    private int mMeshAddress;


    private AlarmAdapter mAlarmDataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm , container , false);
        mListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        addNewAlarm = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        //返回键
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回用户界面
                getActivity().finish();
            }
        });

        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 1);

        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);
        mCurrDevice = MeshAppState.deviceBeans.get(mMeshAddress);
        addNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击添加新闹钟，需要判断当前网络状态，在线才能添加，离线有弹框提示
                if (!MeshAppState.getInstance().getCurrentMesh().netId.equals("local_net_id") && !NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                    showToast(getString(R.string.ty_network_error));
                    return;
                }
                int index = 0;
                // Alarm ids 1 to 4 are the only slots, and 0 is never handed out. If every slot is
                // taken, index stays 0 and the max-alarm toast is shown.
                for (int i = 1; i< 5; i++ ){
                    AlarmBean alarmBean = mCurrDevice.alarmBeans.get(i);
                    if (alarmBean == null){
                        index = i;
                        break;
                    }
                }
                if (index<5 && index !=0){
                    // A new alarm opens the editor with only its slot id and a zero original time.
                    // Unlike the edit path, no hour, week, minute or event extras are passed.
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("I", index); // alarmId
                    intent.putExtra("mesh_address", mMeshAddress); // meshAddress
                    intent.putExtra("T", 0); // 原有闹钟时间
                    startActivity(intent);
                }else {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so alarms saved by the editor activity show up when
        // the user comes back.
        if (mCurrDevice != null){
            if (mAlarmBeanList == null){
                mAlarmBeanList = new ArrayList<>();
            }else {
                mAlarmBeanList.clear();
            }
            for (int i = 0; i<mCurrDevice.alarmBeans.size(); i++){
                AlarmBean alarmBean = mCurrDevice.alarmBeans.valueAt(i);
                // Only enabled one-shot alarms (repeatWeek 0) are checked here. Once their time
                // has passed they are switched off in the stored bean itself, and a disabled alarm
                // is never switched back on here.
                if (alarmBean.repeatWeek == 0 && alarmBean.enabled){
                    alarmBean.enabled = !AlarmUtils.isExpired(alarmBean);
                }
                mAlarmBeanList.add(alarmBean);
            }
            // Sorts in ascending sortKey order by subtraction. For example, keys 3 and 7 give -4,
            // so the alarm with key 3 is listed first.
            Collections.sort(mAlarmBeanList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareAlarms((AlarmBean) o1, (AlarmBean) o2);
                }
                private int compareAlarms(AlarmBean a1, AlarmBean a2) {
                    return a1.sortKey - a2.sortKey;
                }
            });
            // A non-local mesh also fetches the cloud copy. Its result replaces the list shown so
            // far when onSuccess arrives.
            if (!MeshAppState.getInstance().getCurrentMesh().netId.equals("local_net_id")) {
                getRemoteData();
            }
        }

        mAlarmDataAdapter.notifyDataSetChanged();
    }


    //云端获取闹钟定时数据
    private void getRemoteData() {
        // The listener is registered before the request so that the reply reaches this fragment.
        // onDestroy clears it again.
        AlarmRequester.getInstance().setListener(this);
        AlarmRequester.getInstance().requestAlarmData(false,mMeshAddress);
    }

    @Override
    public void onSuccess(SparseArray<AlarmBean> alarmList) {
        refreshData(alarmList);
    }

    private void refreshData(SparseArray<AlarmBean> alarmList) {
        // The given array becomes the device's alarm set. The list is then rebuilt from it with
        // the same expiry rule and sort as onResume.
        MeshAppState.deviceBeans.get(mMeshAddress).alarmBeans = alarmList;
        mAlarmBeanList.clear();
        for (int i = 0; i<alarmList.size(); i++){
            if (alarmList.valueAt(i).repeatWeek == 0 && alarmList.valueAt(i).enabled){
                alarmList.valueAt(i).enabled = !AlarmUtils.isExpired(alarmList.valueAt(i));
            }
            Log.i("Alarm_Data" , "id="+alarmList.valueAt(i).id+"isOpen=="+alarmList.valueAt(i).enabled);
            mAlarmBeanList.add(alarmList.valueAt(i));
        }

        Collections.sort(mAlarmBeanList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareAlarms((AlarmBean) o1, (AlarmBean) o2);
            }
            private int compareAlarms(AlarmBean a1, AlarmBean a2) {
                return a1.sortKey - a2.sortKey;
            }
        });
        // The refreshed device is saved before the redraw, so the stored copy matches what the
        // list will show.
        DeviceStore.getInstance().saveDevice(MeshAppState.deviceBeans.get(mMeshAddress));
        // The redraw is posted to the UI thread, so the adapter is notified there whichever thread
        // delivered the data.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFail(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void onDeleteSuccess(int localId) {
        //删除成功返回闹钟id
        deleteAlarm(localId);
        showToast(getString(R.string.success));
    }

    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean alarm) {
        if (alarm.enabled){
            //闹钟设置为开
            changeAlarmStatusOn(alarm);
        }else {
            //闹钟设置为关
            changeAlarmStatusOff(alarm);
        }
    }

    @Override
    public void onChangeAlarmStatusFail(AlarmBean alarm, String errorMsg) {
        showToast(errorMsg);
        alarm.enabled = !alarm.enabled;
        //将原闹钟定时的状态返回
        mCurrDevice.alarmBeans.put(alarm.id , alarm);
        refreshData(mCurrDevice.alarmBeans);
    }


    //关闭闹钟定时 改变闹钟状态
    private void changeAlarmStatusOff(AlarmBean alarm) {
        // The stored bean is turned off, not only the passed one. The payload uses the same first
        // byte as deleteAlarm and pads the rest with zeros.
        mCurrDevice.alarmBeans.get(alarm.id).enabled = false;
        DayNightCommands.sendCommand(mMeshAddress, (byte) -27, new byte[]{
                1, // command
                (byte) alarm.id, // alarmId
                0,
                0,
                0,
                0,
                0,
                0,
        });
        DeviceStore.getInstance().saveDevice(mCurrDevice);
        refreshData(mCurrDevice.alarmBeans);
    }

    //开启闹钟定时
    private void changeAlarmStatusOn(final AlarmBean alarm) {
        // The command queue is cleared before the enable command is posted below.
        DayNightCommands.resetQueue();
        // The stored bean is marked enabled. The date fields, however, are updated on the passed
        // alarm, and the command is built from that alarm.
        final AlarmBean alarmBean = MeshAppState.deviceBeans.get(mMeshAddress).alarmBeans.get(alarm.id);
        alarmBean.enabled = true;
        final int event;
        if (alarm.repeatWeek == 0) { //判断是否为 永不重复
            Calendar calendar = Calendar.getInstance();
            if (System.currentTimeMillis() > alarm.timeMillis) { // 当前时间超过了原闹钟时间 更新闹钟对象时间
                // Moves a passed one-shot time forward by whole days until it is in the future.
                // For example, an alarm 30 hours in the past gives 30/24 = 1, plus 1 = 2 days, so
                // 48 hours are added and the alarm fires 18 hours from now at the same hour and
                // minute.
                long add = (System.currentTimeMillis() - alarm.timeMillis) / 86400000L + 1;
                alarm.timeMillis += add * 86400000L;
                calendar.setTimeInMillis(alarm.timeMillis);
                // Calendar.MONTH is zero-based, so January is sent as 0.
                alarm.month = calendar.get(Calendar.MONTH);
                alarm.day = calendar.get(Calendar.DATE);
            } else {
                calendar.setTimeInMillis(alarm.timeMillis);
                alarm.month = calendar.get(Calendar.MONTH);
                alarm.day = calendar.get(Calendar.DATE);
            }
            // The event byte depends on whether the alarm repeats and on eventType 0, 1 or
            // anything higher. All eventType values from 2 up share the third value.
            if (alarm.eventType == 0) {
                event = -128;
            } else if (alarm.eventType == 1) {
                event = -127;
            } else {
                event = -126;
            }
        } else {
            if (alarm.eventType == 0) {
                event = -112;
            } else if (alarm.eventType == 1) {
                event = -111;
            } else {
                event = -110;
            }
        }
        // Sending waits 320 ms on the main handler, and the alarm's fields are read only when the
        // runnable runs. The save and refresh below happen at once, before the command goes out.
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DayNightCommands.sendCommand(mMeshAddress, (byte) -27, new byte[]{
                        2, // command
                        (byte) alarm.id, // alarmId
                        (byte) event, // event
                        (byte) (alarm.repeatWeek == 0 ? alarm.month : 0), // month
                        (byte) (alarm.repeatWeek != 0 ? alarm.repeatWeek : alarm.day), // day / repeat
                        (byte) alarm.hour, // time
                        (byte) alarm.minute, // minute
                        (byte) (0),
                        AlarmUtils.getMusicIndex(alarm.eventType > 1 ? alarm.eventType - 2 : -1), // music index
                });
            }
        }, 320);
        DeviceStore.getInstance().saveDevice(mCurrDevice);
        refreshData(mCurrDevice.alarmBeans);

    }

    //删除闹钟
    private void deleteAlarm(int alarmId) {
        // Removing a key that SparseArray does not hold leaves it unchanged.
        MeshAppState.deviceBeans.get(mMeshAddress).alarmBeans.remove(alarmId);
        // The delete payload is only two bytes, unlike the eight-byte payload used for switching
        // an alarm off.
        DayNightCommands.sendCommand(mMeshAddress, (byte) -27, new byte[]{
                1, // command
                (byte) alarmId, // alarmId
        });

        DeviceStore.getInstance().saveDevice(mCurrDevice);
        refreshData(mCurrDevice.alarmBeans);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the singleton's listener keeps later cloud callbacks from reaching this
        // destroyed fragment.
        AlarmRequester.getInstance().setListener(null);
    }


    /**
     * Caches the row's views so that recycled rows skip repeated findViewById calls.
     */
    static class AlarmViewHolder {
        SwitchCompat statusSwitch;
        TextView timeText;
        TextView weekText;
        TextView eventText;
        TextView editButton;
        TextView deleteButton;
        SwipeMenuLayout swipeMenu;
    }

    /**
     * Draws mAlarmBeanList row by row. Item ids are plain positions, so they change whenever the
     * list is re-sorted.
     */
    class AlarmAdapter extends BaseAdapter{
        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }
        @Override
        public int getCount() {
            return (mAlarmBeanList != null) ? mAlarmBeanList.size() : 0;
        }
        public AlarmBean getAlarmBean(int position){
            return mAlarmBeanList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlarmViewHolder holder;
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // stored in its tag is reused.
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.device_alarm_item , null );
                holder = new AlarmViewHolder();
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.statusSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.timeText = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.weekText = (TextView) convertView.findViewById(R.id.alarm_week_data);
                holder.eventText = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.editButton = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            }else {
                holder = (AlarmViewHolder) convertView.getTag();
            }
            final AlarmBean alarm = mAlarmBeanList.get(position);
            if (alarm == null){
                return  convertView;
            }
            // The old listener is detached first. Otherwise setChecked on a recycled row would
            // fire the previous row's listener and toggle another alarm.
            holder.statusSwitch.setOnCheckedChangeListener(null);
            holder.statusSwitch.setChecked(alarm.enabled);
            if (alarm.repeatWeek != 0){
                StringBuffer weekSB = new StringBuffer();
                int[] week = AlarmUtils.toWeekArray(alarm.repeatWeek);
                for (int i =0; i<week.length; i++){
                    // Indexes of toWeekArray line up with the week_data string array.
                    if (week[i] != 0){ //0 代表当前 i 所代表的星期不设置闹钟提醒
                        weekSB.append(getActivity().getResources().getStringArray(R.array.week_data)[i]);
                        weekSB.append(" ");
                    }
                }
                // eventType is used directly as an index into alarm_event_data.
                weekSB.append(",").append("  ").append(getResources().getStringArray(R.array.alarm_event_data)[alarm.eventType]);
                holder.weekText.setText(weekSB);
            }else {
                holder.weekText.setText(getString(R.string.never_repeat)+", "+getResources().getStringArray(R.array.alarm_event_data)[alarm.eventType]);
            }


            //change 闹钟定时状态 开关
            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // An offline device rejects the toggle before any state is changed.
                    if (mCurrDevice.connectionStatus == ConnectionStatus.OFFLINE){
                        showToast(getString(R.string.alarm_online_reminder));
                        return;
                    }
                    //判断存储的网关id 是否为本地网关id
                    if ("local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)){

                        // On the local mesh the toggle is applied at once over the mesh, with no
                        // network check.
                        alarm.enabled = isChecked;
                        //保存的闹钟数据可能已不存在，做一下判断
                        if (MeshAppState.deviceBeans.get(mMeshAddress).alarmBeans.get(alarm.id) == null){
                            return;
                        }
                        //蓝牙 点击开关改变闹钟状态
                        if (alarm.enabled){
                            changeAlarmStatusOn(alarm);
                        }else {
                            changeAlarmStatusOff(alarm);
                        }

                    }else {
                        alarm.enabled = isChecked;
                        //保存的闹钟数据可能已不存在，做一下判断
                        if (MeshAppState.deviceBeans.get(mMeshAddress).alarmBeans.get(alarm.id) == null){
                            return;
                        }
                        if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                            showToast(getString(R.string.ty_network_error));
                            // Nothing is sent, so the alarm and its switch go back.
                            alarm.enabled = !isChecked;
                            mAlarmDataAdapter.notifyDataSetChanged();
                            return;
                        }
                        //涂鸦 点击开关改变闹钟状态
                        AlarmRequester.getInstance().changeAlarmStatus(false, mMeshAddress,mAlarmBeanList, alarm);
                    }
                }
            });

            final AlarmViewHolder finalHolder = holder;

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swipe menu is closed first, so a recycled row does not come back still
                    // open.
                    finalHolder.swipeMenu.quickClose();
                    //判断存储的网关id 是否为本地网关id
                    if ("local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)){
                        // 编辑 闹钟
                        Intent intent = new Intent(getActivity(), FourActivity.class);
                        intent.putExtra("page_type", 1);
                        intent.putExtra("I", alarm.id); // alarmId
                        intent.putExtra("H", alarm.hour); // 原有闹钟小时
                        intent.putExtra("D", alarm.repeatWeek); // 原有闹钟星期
                        intent.putExtra("Mi", alarm.minute); // 原有闹钟分钟
                        intent.putExtra("M", alarm.eventType); // 原有闹钟动作  类型   eventType
                        intent.putExtra("mesh_address", mMeshAddress); // meshAddress
                        startActivity(intent);

                    }else {
                        // 判断是否有网络
                        if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                            showToast(getString(R.string.ty_network_error));
                            return;
                        }

                        // 编辑 闹钟
                        Intent intent = new Intent(getActivity(), FourActivity.class);
                        intent.putExtra("page_type", 1);
                        intent.putExtra("I", alarm.id); // alarmId
                        intent.putExtra("H", alarm.hour); // 原有闹钟小时
                        intent.putExtra("D", alarm.repeatWeek); // 原有闹钟星期
                        intent.putExtra("Mi", alarm.minute); // 原有闹钟分钟
                        intent.putExtra("M", alarm.eventType); // 原有闹钟动作  类型   eventType
                        intent.putExtra("mesh_address", mMeshAddress); // meshAddress
                        startActivity(intent);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.swipeMenu.quickClose();
                    // Deleting needs an online device on both the local and the cloud path.
                    if (mCurrDevice.connectionStatus == ConnectionStatus.OFFLINE) {
                        showToast(R.string.device_offline_not_set);
                        return;
                    }
                    //判断存储的网关id 是否为本地网关id
                    if ("local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)){
                        // 删除 闹钟
                        mAlarmBeanList.remove(alarm);
                        deleteAlarm(alarm.id);
                    }else {
                        if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                            showToast(getString(R.string.ty_network_error));
                            return;
                        }
                        // 删除 闹钟; the row stays until the cloud confirms the delete in onDeleteSuccess.
                        List<AlarmBean> remaining = new ArrayList<>(mAlarmBeanList);
                        remaining.remove(alarm);
                        //涂鸦删除闹钟定时
                        AlarmRequester.getInstance().deleteAlarm(false, mMeshAddress, remaining, alarm.id);
                    }
                }
            });
            // The time text is set for every row, including recycled ones, so a reused row never
            // shows an old time.
            holder.timeText.setText(AlarmUtils.formatTime(alarm.hour , alarm.minute));
            return convertView;
        }
    }


}
