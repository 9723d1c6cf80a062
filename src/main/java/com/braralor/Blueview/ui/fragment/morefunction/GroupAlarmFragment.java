/*
 * Lists the current mesh's alarms, lets the user add, edit, switch and delete them, and keeps the
 * alarm store and the devices in step. The alarms live in a sparse array keyed by alarm id on
 * MeshAppState's current mesh. When the mesh's netId is "local_net_id", each change is made
 * directly: the sparse array is updated, saved through AlarmDataStore, and a command goes out
 * through DayNightCommands. For any other mesh, the AlarmRequester singleton sends the request,
 * and its callbacks into this fragment make the same local update. Each path ends in refreshData,
 * which rebuilds the sorted display list from the sparse array and redraws the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import unnamed.AlarmDataStore;
import unnamed.AlarmRequester;
import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.GroupBean;
import unnamed.MeshAppState;

/**
 * Acts as the AlarmRequester listener, so cloud results for loading, switching and deleting alarms
 * come back through the callback methods below.
 */
public class GroupAlarmFragment extends BaseFragment implements ReQuestAlarmDataListener {
    private ListView mListView;
    /**
     * Display copy of the alarms, sorted by sortKey and rebuilt from the shared sparse array by
     * refreshData; it is created only in onResume, so the adapter treats null as an empty list.
     */
    private List<AlarmBean> mAlarmBeanList;
    private AlarmAdapter mAlarmDataAdapter;
    private ImageView mAddNewAlarm;
    public View mRootView;
    /**
     * 0xffff is both the default when the extra is missing and the address this fragment treats as
     * all devices.
     */
    public int mCurrMeshAddress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        mAddNewAlarm = view.findViewById(R.id.add_new_device_alarm);
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        Log.i("Alarm_Data", "meshAddress==" + mCurrMeshAddress);
        // Registering here means callbacks can reach the fragment before getRemoteData registers
        // it again.
        AlarmRequester.getInstance().setListener(this);

        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);

        //添加新的闹钟
        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first free alarm slot in 5..14, 0 if none is free
                int index = 0;
                // Only the exact netId "local_net_id" skips the network check; every other mesh
                // needs a connection before the editor opens.
                if (!"".equals(MeshAppState.getInstance().getCurrentMesh().netId) &&
                        "local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)) {
                    for (int i = 5; i < 15; i++) {
                        AlarmBean alarmBean = MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.get(i);
                        if (alarmBean == null) {
                            index = i;
                            break;
                        }
                    }
                } else {
                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }
                    for (int i = 5; i < 15; i++) {
                        AlarmBean alarmBean = MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.get(i);
                        if (alarmBean == null) {
                            index = i;
                            break;
                        }
                    }
                }
                // When slots 5 to 14 all hold alarms, the loop never breaks and index stays 0, so
                // this range check shows the limit message instead of opening the editor.
                if (index > 14 || index < 5) {
                    showToast(getResources().getString(R.string.max_alarm_reminder));

                } else {
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 0);
                    // A new alarm passes only its free slot id under "I", while editing also
                    // passes H, D, Mi and M.
                    intent.putExtra("I", index);
                    intent.putExtra("mesh_address", mCurrMeshAddress);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when a specific group was given but no longer exists in
        // MeshAppState.groupBeans.
        if (mCurrMeshAddress != 0xffff && MeshAppState.groupBeans.get(mCurrMeshAddress) == null) {
            getActivity().finish();
        } else {
            if (mAlarmBeanList == null) {
                mAlarmBeanList = new ArrayList<>();
            } else {
                mAlarmBeanList.clear();
            }
            // The cached alarms are shown first; for a cloud mesh, a successful remote load then
            // replaces them through onSuccess.
            refreshData();
            if (!"local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)) {
                getRemoteData();
            }
        }

    }

    /**
     * Copies every alarm from the shared sparse array into the display list, sorts it and asks the
     * adapter to redraw; if the sparse array is null, the list stays empty and no redraw is
     * posted.
     */
    private void refreshData() {
        mAlarmBeanList.clear();
        if (MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray != null) {
            for (int i = 0; i < MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.size(); i++) {
                AlarmBean alarmBean = MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.valueAt(i);
                // Only one-shot alarms that are on are checked, and the shared bean itself is
                // changed, so an expired one-shot alarm is stored as off from here on; disabled
                // alarms are never switched on here.
                if (alarmBean.repeatWeek == 0 && alarmBean.enabled) {
                    alarmBean.enabled = !AlarmUtils.isExpired(alarmBean);
                }
                mAlarmBeanList.add(alarmBean);
            }

            Collections.sort(mAlarmBeanList, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareAlarms((AlarmBean) o, (AlarmBean) t1);
                }

                public int compareAlarms(AlarmBean o1, AlarmBean o2) {
                    // Ascending by sortKey: keys 3 and 7 give -4, so the alarm with key 3 comes
                    // first.
                    return o1.sortKey - o2.sortKey;
                }
            });
            // The adapter must be notified on the UI thread, and posting it there lets refreshData
            // be called from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAlarmDataAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Without a network nothing is requested, and the cached data stays on screen.
     */
    private void getRemoteData() {
        boolean connected = NetworkUtil.isNetworkAvailable(getActivity());
        if (connected) {
            AlarmRequester.getInstance().setListener(this);
            AlarmRequester.getInstance().requestAlarmData(true, 0xffff);
        }
    }

    @Override
    public void onSuccess(SparseArray<AlarmBean> alarmBeanSparseArray) {
        Log.i("Alarm_Data", "AlarmData==" + JSON.toJSONString(alarmBeanSparseArray));
        // The server result replaces the whole sparse array and is saved before the list is
        // rebuilt from it.
        MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray = alarmBeanSparseArray;
        AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        mAlarmBeanList.clear();
        refreshData();

    }

    @Override
    public void onFail(String message) {
        showToast(message);
    }

    @Override
    public void onDeleteSuccess(int index) {
        // For a cloud mesh the alarm is removed from the sparse array, and the delete command is
        // sent to its device, only after this confirmation.
        deleteLocalAlarmData(index);
    }

    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean alarmBean) {
        // Applies the confirmed state exactly as the local path in the switch listener does, so
        // the stored bean, the device command and the list agree.
        MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.put(alarmBean.id, alarmBean);
        if (alarmBean.enabled) {
            changeAlarmStatusOn(alarmBean);
        } else {
            changeAlarmStatusOff(alarmBean);
        }
        AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        refreshData();
    }

    @Override
    public void onChangeAlarmStatusFail(AlarmBean alarmBean, String message) {
        // The switch click flipped enabled before sending the request, so flipping it back here
        // restores the stored state and the switch position.
        alarmBean.enabled = !alarmBean.enabled;
        AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        refreshData();
    }

    /**
     * Binds each entry of mAlarmBeanList to a row with a group name, a time, a repeat and event
     * line, an on/off switch and swipe-menu edit and delete buttons.
     */
    class AlarmAdapter extends BaseAdapter {

        @Override
        public Object getItem(int arg0) {
            return getAlarmBean(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getCount() {
            // Returns 0 before onResume has created the list.
            if (mAlarmBeanList != null) {
                return mAlarmBeanList.size();
            }
            return 0;
        }

        public AlarmBean getAlarmBean(int position) {
            return mAlarmBeanList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
            // reused row reads them back.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.group_alarm_item, null);
                holder = new ViewHolder();
                holder.swipeMenu = convertView.findViewById(R.id.swipeMenu);
                holder.alarmStatus = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.alarmTime = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.weekData = (TextView) convertView.findViewById(R.id.alarm_week_data);
                holder.alarmEvent = convertView.findViewById(R.id.alarm_event);
                holder.groupName = convertView.findViewById(R.id.group_name);
                holder.editButton = convertView.findViewById(R.id.edit_alarm);
                holder.deleteButton = convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AlarmBean alarm = mAlarmBeanList.get(position);
            if (alarm == null) {
                return convertView;
            }
            // An address of 0x0000 leaves the group name unset, 0xFFFF shows the all-devices
            // label, and any other address shows the group's name, or the delete_group text when
            // the group is gone.
            if (alarm.meshAddress != 0x0000) {
                if (alarm.meshAddress == 0xFFFF) {
                    holder.groupName.setText(getString(R.string.all_device));
                } else {
                    GroupBean groupBean = MeshAppState.groupBeans.get(alarm.meshAddress);
                    holder.groupName.setText(groupBean == null ? getString(R.string.delete_group) : groupBean.groupName);
                }
            }
            if (alarm.repeatWeek != 0) {
                holder.alarmStatus.setChecked(alarm.enabled);
                StringBuffer sb = new StringBuffer();
                // Each non-zero entry at position i adds the i-th name from week_data, so the
                // repeating days appear in array order.
                int[] weekArray = AlarmUtils.toWeekArray(alarm.repeatWeek);
                for (int i = 0; i < weekArray.length; i++) {
                    if (weekArray[i] != 0) {
                        sb.append(getActivity().getResources().getStringArray(R.array.week_data)[i]);
                        sb.append(" ");
                    }
                }
                // Event types below 11 index alarm_event_data, while types 11 and up show no event
                // text.
                if (alarm.eventType < 11) {
                    sb.append(",  ");
                    sb.append(getResources().getStringArray(R.array.alarm_event_data)[alarm.eventType]);
                }
                holder.weekData.setText(sb);
            } else {
                if (alarm.eventType < 11) {
                    holder.weekData.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarm.eventType]);
                } else {
                    holder.weekData.setText(getString(R.string.never_repeat));
                }
                holder.alarmStatus.setChecked(alarm.enabled);
            }
            holder.alarmStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flip happens before either path so the requester receives the new state;
                    // onChangeAlarmStatusFail flips it back if the cloud rejects the change.
                    alarm.enabled = !alarm.enabled;
                    if (!"".equals(MeshAppState.getInstance().getCurrentMesh().netId) &&
                            "local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)) {
                        MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.put(alarm.id, alarm);
                        if (alarm.enabled) {
                            changeAlarmStatusOn(alarm);
                        } else {
                            changeAlarmStatusOff(alarm);
                        }
                        AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
                        refreshData();
                    } else {
                        // For a cloud mesh nothing local changes here; onChangeAlarmStatusSuccess
                        // or onChangeAlarmStatusFail applies the outcome.
                        AlarmRequester.getInstance().changeAlarmStatus(true, 0, mAlarmBeanList, alarm);
                    }
                }
            });
            // A final copy lets the click listeners below reach this row's swipe menu.
            final ViewHolder holderCopy = holder;

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderCopy.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 0);
                    // The current values go to the editor under the same keys it receives for a
                    // new alarm, plus the time, repeat mask and event type.
                    intent.putExtra("I", alarm.id);
                    intent.putExtra("H", alarm.hour);
                    intent.putExtra("D", alarm.repeatWeek);
                    intent.putExtra("Mi", alarm.minute);
                    intent.putExtra("M", alarm.eventType);
                    intent.putExtra("mesh_address", alarm.meshAddress);
                    startActivity(intent);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderCopy.swipeMenu.quickClose();
                    if (!"local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId)) {
                        if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                            showToast(getString(R.string.ty_network_error));
                            return;
                        }
                        // The list sent no longer contains the alarm; the row stays until the
                        // cloud confirms the delete in onDeleteSuccess.
                        List<AlarmBean> remaining = new ArrayList<>(mAlarmBeanList);
                        remaining.remove(alarm);
                        AlarmRequester.getInstance().deleteAlarm(true, 0, remaining, alarm.id);
                    } else {
                        // Locally the row is removed at once, and deleteLocalAlarmData then
                        // removes the stored alarm and sends the delete command.
                        mAlarmBeanList.remove(alarm);
                        deleteLocalAlarmData(alarm.id);
                    }
                }
            });
            holder.alarmTime.setText(AlarmUtils.formatTime(alarm.hour, alarm.minute));
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The requester is a singleton, so the listener is cleared to stop callbacks into a
        // destroyed fragment.
        AlarmRequester.getInstance().setListener(null);
    }

    /**
     * Caches a row's child views so getView does not search for them again on a recycled row.
     */
    static class ViewHolder {
        SwipeMenuLayout swipeMenu;
        SwitchCompat alarmStatus;
        TextView alarmTime;
        TextView weekData;
        TextView alarmEvent;
        TextView groupName;
        TextView deleteButton;
        TextView editButton;
    }

    /**
     * Expects an alarm with data.id in the sparse array, which both callers put there first; it
     * marks it off, saves, sends an eight-byte command carrying the alarm id and refreshes.
     */
    private void changeAlarmStatusOff(AlarmBean data) {
        MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.get(data.id).enabled = false;
        AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        DayNightCommands.sendCommand(data.meshAddress, (byte) -27, new byte[]{0x01, (byte) data.id, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
        refreshData();
    }

    /**
     * Builds a nine-byte command for the alarm: an event code, month and day or zero and the
     * repeat mask, hour, minute, a zero byte and a music index; the command queue is reset before
     * sending.
     */
    private void changeAlarmStatusOn(AlarmBean data) {
        byte month = 0x00, day = 0x00, minute = 0x00;
        int event = 0;
        MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.get(data.id).enabled = true;
        DayNightCommands.resetQueue();

        if (data.repeatWeek != 0) {
            // Repeating alarms use the 0x90 codes and one-shot alarms the 0x80 codes: event type 0
            // gives 0x90, 1 gives 0x91 and 2 or higher gives 0x92.
            event = data.eventType == 0 ? 0x90 : data.eventType == 1 ? 0x91 : 0x92;

        } else {
            Calendar calendar = Calendar.getInstance();
            // Only a one-shot time already in the past is moved forward; a future time keeps its
            // stored month and day.
            if (System.currentTimeMillis() > data.timeMillis) {
                long elapsed = System.currentTimeMillis() - data.timeMillis;
                // Whole days elapsed since the stored time, plus one, are added so a past one-shot
                // alarm moves to the same clock time on the next day still ahead. Example: stored
                // 2.5 days ago gives days = 2, adds 3 days and lands 0.5 day from now.
                long days = elapsed / 86400000L;
                data.timeMillis = data.timeMillis + (days + 1) * 86400000L;
                calendar.setTimeInMillis(data.timeMillis);
                // Calendar.MONTH is zero-based (0 is January), and that value is what goes into
                // the command as month.
                data.month = calendar.get(Calendar.MONTH);
                data.day = calendar.get(Calendar.DAY_OF_MONTH);

            } else {
                calendar.setTimeInMillis(data.timeMillis);
                data.month = calendar.get(Calendar.MONTH);
                data.day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            event = data.eventType == 0 ? 0x80 : data.eventType == 1 ? 0x81 : 0x82;
        }

        // For repeating alarms the month byte is 0 and the day byte carries the repeat mask, so a
        // mask wider than eight bits is cut by the byte cast.
        if (data.repeatWeek != 0) {
            month = 0;
            day = (byte) data.repeatWeek;
        } else {
            month = (byte) data.month;
            day = (byte) data.day;
        }
        byte hour = (byte) data.hour;
        minute = (byte) data.minute;

        // Types above 1 look up music slot eventType - 2, so type 3 uses getMusicIndex(1); types 0
        // and 1 use getMusicIndex(-1).
        int musicIndex = data.eventType > 1 ? AlarmUtils.getMusicIndex(data.eventType - 2) : AlarmUtils.getMusicIndex(-1);
        DayNightCommands.sendCommand(data.meshAddress, (byte) -27, new byte[]{0x02, (byte) data.id, (byte) event, month, day, hour, minute, 0x00, (byte) musicIndex});
        long saveResult = AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        // A save result of -1 counts as a failure: the command has already been sent, but the list
        // is not refreshed.
        if (saveResult == -1) {
            showToast(getString(R.string.fail));
        } else {
            showToast(getString(R.string.success));
            refreshData();
        }
    }

    /**
     * Expects an alarm with this id in the sparse array; its mesh address is read for the two-byte
     * delete command before the alarm is removed, saved and the list rebuilt.
     */
    private void deleteLocalAlarmData(int index) {
        DayNightCommands.sendCommand(MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.get(index).meshAddress, (byte) -27, new byte[]{0x01, (byte) index});
        MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.remove(index);
        AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        refreshData();
    }
}
