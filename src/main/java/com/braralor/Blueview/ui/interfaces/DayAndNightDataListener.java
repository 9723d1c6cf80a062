package com.braralor.Blueview.ui.interfaces;

import unnamed.DeviceStateBean;

/**
 * Answers of RemoteControlManager about a day/night schedule.
 */
public interface DayAndNightDataListener {
    void getDataSuccess(DeviceStateBean dayNightBean);

    void getDataFail(String failMsg);

    void saveDataSuccess(boolean isDay);

    void saveDataFail(String failMsg, boolean isDay);
}
