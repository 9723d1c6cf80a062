/*
 * Fills a time picker, one check box per weekday and an event spinner from the intent's extras.
 * save builds an AlarmBean from these controls and works out the next firing date for a one-shot
 * alarm. On a cloud net it hands the whole alarm list to AlarmRequester with this fragment as
 * listener; otherwise it calls onChangeAlarmStatusSuccess directly. That callback stores the
 * alarm, saves the mesh or the device, sends the 0xE5 command and closes the page. Which store
 * alarms() returns depends on isGroup, which is set once in onCreateView.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.ReQuestAlarmDataListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmBean;
import unnamed.AlarmDataStore;
import unnamed.AlarmRequester;
import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.DeviceStore;
import unnamed.MeshAppState;

/**
 * Adds or edits the alarm in slot I: FourActivity page_type 0 for the mesh or a group
 * (mesh_address), 1 for a light. H, Mi, D (week mask) and M (action) give the values to edit. Save
 * stores the alarm switched on, sends it to the lights and returns to the list; on a cloud mesh the
 * alarm list goes through AlarmRequester first.
 */
public class AlarmEditFragment extends BaseFragment implements ReQuestAlarmDataListener {
    private TimePicker mTimePicker;
    private CheckBox[] mDays;
    private Spinner mEvent;
    private boolean isGroup;
    private int mMeshAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_edit_page, container, false);
        Intent intent = getActivity().getIntent();
        // A missing page_type counts as 0, so the page edits a mesh or group alarm.
        isGroup = intent.getIntExtra("page_type", 0) == 0;
        // The default address depends on the mode: 0xffff for a mesh or group, 1 for a light.
        mMeshAddress = intent.getIntExtra("mesh_address", isGroup ? 0xffff : 1);
        Calendar now = Calendar.getInstance();
        mTimePicker = (TimePicker) view.findViewById(R.id.alarm_time_picker);
        mTimePicker.setIs24HourView(true);
        // When H or Mi is absent, the picker starts at the current time.
        mTimePicker.setCurrentHour(intent.getIntExtra("H", now.get(Calendar.HOUR_OF_DAY)));
        mTimePicker.setCurrentMinute(intent.getIntExtra("Mi", now.get(Calendar.MINUTE)));
        String[] week = getResources().getStringArray(R.array.week_data);
        // The decoded array is indexed by the same i as the week labels, so it needs at least one
        // entry per label.
        int[] repeat = AlarmUtils.toWeekArray(intent.getIntExtra("D", 0));
        ViewGroup days = (ViewGroup) view.findViewById(R.id.alarm_week_days);
        mDays = new CheckBox[week.length];
        for (int i = 0; i < week.length; i++) {
            mDays[i] = new CheckBox(getActivity());
            mDays[i].setText(week[i]);
            mDays[i].setChecked(repeat[i] != 0);
            days.addView(mDays[i]);
        }
        mEvent = (Spinner) view.findViewById(R.id.alarm_event_spinner);
        // The spinner position is the event type; save reads it back as eventType.
        mEvent.setSelection(intent.getIntExtra("M", 0));
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.save_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        AlarmBean alarm = new AlarmBean();
        alarm.id = getActivity().getIntent().getIntExtra("I", isGroup ? 5 : 1);
        alarm.hour = mTimePicker.getCurrentHour();
        alarm.minute = mTimePicker.getCurrentMinute();
        for (int i = 0; i < mDays.length; i++) {
            // Check box i sets bit i: checking the first and third boxes ORs in 1 and 4, giving 5.
            alarm.repeatWeek |= mDays[i].isChecked() ? 1 << i : 0;
        }
        alarm.eventType = mEvent.getSelectedItemPosition();
        alarm.enabled = true;
        alarm.meshAddress = mMeshAddress;
        // Minutes since midnight, e.g. 07:30 gives 450.
        alarm.sortKey = alarm.hour * 60 + alarm.minute;
        // A one-shot alarm rings the next time the clock shows its hour and minute.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, alarm.hour);
        at.set(Calendar.MINUTE, alarm.minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time that is not later than now moves to tomorrow. At 14:00, an alarm at 09:15 gets
        // tomorrow's date; so does one set for exactly the current minute.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.timeMillis = at.getTimeInMillis();
        // Calendar.MONTH counts from 0, so January is stored and sent as 0.
        alarm.month = at.get(Calendar.MONTH);
        alarm.day = at.get(Calendar.DAY_OF_MONTH);
        // The cloud gets the complete list: every stored alarm except the one in the same slot,
        // plus the new one. Editing slot 2 with slots 1, 2 and 5 stored sends 1, 5 and the new 2.
        if (MeshAppState.getInstance().isRemoteNet()) {
            List<AlarmBean> all = new ArrayList<>();
            for (int i = 0; i < alarms().size(); i++) {
                if (alarms().keyAt(i) != alarm.id) {
                    all.add(alarms().valueAt(i));
                }
            }
            all.add(alarm);
            AlarmRequester.getInstance().setListener(this);
            // The listener must be set first so the result comes back to this page. The target is
            // 0 for a mesh or group and the light's address otherwise.
            AlarmRequester.getInstance().changeAlarmStatus(isGroup, isGroup ? 0 : mMeshAddress, all, alarm);
        } else {
            onChangeAlarmStatusSuccess(alarm);
        }
    }

    /**
     * The stored alarms the edited one belongs to: the mesh's or the light's.
     */
    private SparseArray<AlarmBean> alarms() {
        return isGroup ? MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray
                : MeshAppState.deviceBeans.get(mMeshAddress).alarmBeans;
    }

    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean alarm) {
        // put replaces any alarm already stored in the same slot.
        alarms().put(alarm.id, alarm);
        if (isGroup) {
            AlarmDataStore.getInstance().saveMesh(MeshAppState.getInstance().getCurrentMesh());
        } else {
            DeviceStore.getInstance().saveDevice(MeshAppState.deviceBeans.get(mMeshAddress));
        }
        // Set: 0x02, slot, event (0x80 one-shot or 0x90 weekly, plus 0 off, 1 on, 2 scene), month
        // or 0, day or week mask, hour, minute, 0, music index.
        boolean weekly = alarm.repeatWeek != 0;
        // Worked case: slot 2, event 1, boxes 1 and 3 checked, 07:30 gives 02, 02, 0x91, 0, 5, 7,
        // 30, 0, then the music byte. eventType is capped at 2 in the event byte; only event types
        // above 1 pass eventType minus 2 to getMusicIndex, and the rest pass -1.
        DayNightCommands.sendCommand(mMeshAddress, (byte) 0xE5, new byte[]{0x02, (byte) alarm.id,
                (byte) ((weekly ? 0x90 : 0x80) + Math.min(alarm.eventType, 2)), (byte) (weekly ? 0 : alarm.month),
                (byte) (weekly ? alarm.repeatWeek : alarm.day), (byte) alarm.hour, (byte) alarm.minute, 0x00,
                AlarmUtils.getMusicIndex(alarm.eventType > 1 ? alarm.eventType - 2 : -1)});
        showToast(R.string.success);
        // The page closes only after the alarm has been stored and sent.
        getActivity().finish();
    }

    @Override
    public void onChangeAlarmStatusFail(AlarmBean alarm, String message) {
        // On failure nothing is stored or sent, and the page stays open so the user can try again.
        showToast(message);
    }

    @Override
    public void onSuccess(SparseArray<AlarmBean> alarms) {
    }

    @Override
    public void onFail(String message) {
        showToast(message);
    }

    @Override
    public void onDeleteSuccess(int index) {
    }
}
