package unnamed;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.ui.interfaces.DayAndNightDataListener;
import com.tuya.smart.sdk.TuyaMeshRecords;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the day/night schedules of a cloud mesh in the cloud. The id names the owner:
 * "" the whole mesh, a group id or a device id.
 */
public class RemoteControlManager {
    private static RemoteControlManager instance;
    private final List<DayAndNightDataListener> listeners = new ArrayList<>();
    private boolean reporting;

    public static synchronized RemoteControlManager getInstance() {
        if (instance == null) {
            instance = new RemoteControlManager();
        }
        return instance;
    }

    public void addListener(DayAndNightDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DayAndNightDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Whether answers are reported to the listeners.
     */
    public void setReporting(boolean reporting) {
        this.reporting = reporting;
    }

    /**
     * An owner without a schedule in the cloud gets an empty one.
     */
    public void queryDayNight(String id) {
        TuyaMeshRecords.get(MeshAppState.getInstance().getCurrentMesh().netId, "day_night_" + id, new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String value) {
                DeviceStateBean bean = value == null ? new DeviceStateBean() : JSON.parseObject(value, DeviceStateBean.class);
                for (DayAndNightDataListener listener : activeListeners()) {
                    listener.getDataSuccess(bean);
                }
            }

            @Override
            public void onError(String code, String error) {
                for (DayAndNightDataListener listener : activeListeners()) {
                    listener.getDataFail(error);
                }
            }
        });
    }

    public void sendDayNight(String id, DeviceStateBean dayNightBean, final boolean isDay) {
        TuyaMeshRecords.put(MeshAppState.getInstance().getCurrentMesh().netId, "day_night_" + id, JSON.toJSONString(dayNightBean), new IResultCallback() {
            @Override
            public void onSuccess() {
                for (DayAndNightDataListener listener : activeListeners()) {
                    listener.saveDataSuccess(isDay);
                }
            }

            @Override
            public void onError(String code, String error) {
                for (DayAndNightDataListener listener : activeListeners()) {
                    listener.saveDataFail(error, isDay);
                }
            }
        });
    }

    /**
     * The listeners on screen: a screen left behind keeps its listener but gets no answers.
     */
    private List<DayAndNightDataListener> activeListeners() {
        List<DayAndNightDataListener> active = new ArrayList<>();
        for (DayAndNightDataListener listener : listeners) {
            if (reporting && (!(listener instanceof Fragment) || ((Fragment) listener).isResumed())) {
                active.add(listener);
            }
        }
        return active;
    }
}
