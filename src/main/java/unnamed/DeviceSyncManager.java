package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.ui.interfaces.SynDevFormListener;
import com.tuya.smart.sdk.TuyaMeshRecords;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each cloud mesh's device form in the cloud: for every mesh address the sub type, the low
 * byte of the device type. MeshSyncManager rebuilds the types from it.
 */
public class DeviceSyncManager {
    private static final String KEY = "device_form";
    private static DeviceSyncManager instance;

    public static synchronized DeviceSyncManager getInstance() {
        if (instance == null) {
            instance = new DeviceSyncManager();
        }
        return instance;
    }

    /**
     * Downloads the form of a mesh; a mesh without one gives an empty form.
     */
    public void syncDevices(String netId, final SynDevFormListener listener) {
        TuyaMeshRecords.get(netId, KEY, new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String value) {
                SparseArray<SubTypeBean> form = new SparseArray<>();
                if (value != null) {
                    for (SubTypeBean bean : JSON.parseArray(value, SubTypeBean.class)) {
                        form.put(bean.deviceAddress, bean);
                    }
                }
                listener.onSuccess(form);
            }

            @Override
            public void onError(String code, String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * Uploads the form of the current mesh's devices.
     */
    public void syncDeviceForm(Context context, final SynDevFormListener listener) {
        List<SubTypeBean> form = new ArrayList<>();
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            SubTypeBean bean = new SubTypeBean();
            bean.deviceAddress = MeshAppState.deviceBeans.keyAt(i);
            bean.subType = MeshAppState.deviceBeans.valueAt(i).deviceType & 0xff;
            form.add(bean);
        }
        TuyaMeshRecords.put(MeshAppState.getInstance().getCurrentMesh().netId, KEY, JSON.toJSONString(form), new IResultCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(String code, String error) {
                listener.onFail(error);
            }
        });
    }
}
