package com.braralor.Blueview.ui.interfaces;

import android.util.SparseArray;

import unnamed.AlarmBean;

/**
 * Answers of AlarmRequester.
 */
public interface ReQuestAlarmDataListener {
    void onSuccess(SparseArray<AlarmBean> alarms);

    void onFail(String message);

    /** The alarm in this slot is deleted in the cloud. */
    void onDeleteSuccess(int index);

    void onChangeAlarmStatusSuccess(AlarmBean alarm);

    void onChangeAlarmStatusFail(AlarmBean alarm, String message);
}
