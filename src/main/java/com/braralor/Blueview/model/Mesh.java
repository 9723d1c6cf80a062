package com.braralor.Blueview.model;

import android.util.SparseArray;

import unnamed.AlarmBean;
import unnamed.BindGatewayBean;
import unnamed.DeviceStateBean;
import unnamed.SubTypeBean;

/**
 * One network: its names, its Telink credentials and the data kept per mesh. Stored by
 * AlarmDataStore under netId.
 */
public class Mesh {
    public String netId;
    public String netName;
    public String localName;
    public String password;
    public String factoryName;
    public String factoryPassword;
    public String createTime;
    public SparseArray<BindGatewayBean> mGateWayArray;
    /**
     * Mesh and group alarms, keyed by slot 5 to 14.
     */
    public SparseArray<AlarmBean> mAlarmBeanSparseArray;
    /**
     * Device form: mesh address to sub type.
     */
    public SparseArray<SubTypeBean> mBindBeanSparseArray;
    public DeviceStateBean mDayNightBean;
}
