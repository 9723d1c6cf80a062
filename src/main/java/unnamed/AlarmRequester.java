/*
 * Reads and writes alarm lists as JSON text through TuyaMeshRecords, under the current mesh's
 * netId and a key chosen by key(). Every change uploads the whole list the caller passes. The
 * result goes to the one listener set by setListener, whichever is registered when the answer
 * arrives, so a screen should set itself before calling. The listener is null-checked each time,
 * so answers that arrive after it is cleared are dropped.
 */
package unnamed;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.ui.interfaces.ReQuestAlarmDataListener;
import com.tuya.smart.sdk.TuyaMeshRecords;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

/**
 * Keeps alarm lists in the cloud: one list for the whole current mesh (isGroup) and one per
 * device mesh address. Changes upload the whole list.
 */
public class AlarmRequester {
    private static AlarmRequester instance;
    /**
     * Only one listener is kept: setting a new one replaces the previous one for requests still in
     * flight.
     */
    private ReQuestAlarmDataListener listener;

    public static synchronized AlarmRequester getInstance() {
        if (instance == null) {
            instance = new AlarmRequester();
        }
        return instance;
    }

    public void setListener(ReQuestAlarmDataListener listener) {
        this.listener = listener;
    }

    /**
     * The owner's alarms by slot; none stored gives an empty list.
     */
    public void requestAlarmData(boolean isGroup, int meshAddress) {
        TuyaMeshRecords.get(netId(), key(isGroup, meshAddress), new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String value) {
                // Alarms are placed by their id, so a duplicate id in the stored list keeps only
                // the later entry.
                SparseArray<AlarmBean> alarms = new SparseArray<>();
                // A null value, when nothing is stored yet, still reaches the listener, as an
                // empty array.
                if (value != null) {
                    for (AlarmBean alarm : JSON.parseArray(value, AlarmBean.class)) {
                        alarms.put(alarm.id, alarm);
                    }
                }
                if (listener != null) {
                    listener.onSuccess(alarms);
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    // Only the message is passed on; the error code is dropped.
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * Uploads all alarms, of which changed has its new state.
     */
    public void changeAlarmStatus(boolean isGroup, int meshAddress, List<AlarmBean> all, final AlarmBean changed) {
        // changed is not serialized by itself. Its new state is uploaded only as far as it is part
        // of all; it is handed back to tell the listener which alarm the result is for.
        TuyaMeshRecords.put(netId(), key(isGroup, meshAddress), JSON.toJSONString(all), new IResultCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onChangeAlarmStatusSuccess(changed);
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onChangeAlarmStatusFail(changed, error);
                }
            }
        });
    }

    /**
     * Uploads the remaining alarms, without the one in this slot.
     */
    public void deleteAlarm(boolean isGroup, int meshAddress, List<AlarmBean> remaining, final int index) {
        // On failure the listener hears onFail rather than a delete-specific callback, so it
        // cannot tell which slot failed.
        TuyaMeshRecords.put(netId(), key(isGroup, meshAddress), JSON.toJSONString(remaining), new IResultCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onDeleteSuccess(index);
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    private static String netId() {
        // Read at call time, so a mesh switch between two calls sends them to different records.
        return MeshAppState.getInstance().getCurrentMesh().netId;
    }

    private static String key(boolean isGroup, int meshAddress) {
        // Example: the group list is "alarms" whatever the address; a device with mesh address 3
        // uses "alarms_3".
        return isGroup ? "alarms" : "alarms_" + meshAddress;
    }
}
