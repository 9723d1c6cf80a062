package unnamed;

import com.braralor.Blueview.ui.interfaces.RefreshDataInterface;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Links the app to the current cloud mesh (MeshAppState.blueMesh): listens to its device changes
 * and pushes the devices' cloud state to the registered screen.
 */
public class BlueMeshManager implements IMeshDevListener {
    private static BlueMeshManager instance;
    private RefreshDataInterface listener;

    public static synchronized BlueMeshManager getInstance() {
        if (instance == null) {
            instance = new BlueMeshManager();
        }
        return instance;
    }

    public void register(RefreshDataInterface listener) {
        this.listener = listener;
    }

    /**
     * Listens to the current cloud mesh. The local mesh has none.
     */
    public void connect() {
        if (MeshAppState.blueMesh != null) {
            MeshAppState.blueMesh.registerMeshDevListener(this);
        }
    }

    /**
     * Reads the current cloud mesh's devices and hands on/off and brightness (data points "1" and
     * "3", as MeshSyncManager reads them) to the devices known here.
     */
    public void refresh() {
        if (MeshAppState.blueMesh == null) {
            return;
        }
        MeshAppState.blueMesh.getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> subDevBeans) {
                for (BlueMeshSubDevBean subDevBean : subDevBeans) {
                    Map<String, Object> dps = subDevBean.getDps();
                    DeviceInfo2 device = MeshAppState.deviceBeans == null ? null : MeshAppState.deviceBeans.get(Integer.parseInt(subDevBean.getNodeId(), 16));
                    if (device != null && dps != null && dps.containsKey("1")) {
                        boolean isOpen = (Boolean) dps.get("1");
                        device.connectionStatus = isOpen ? ConnectionStatus.ON : ConnectionStatus.OFF;
                        device.brightness = isOpen ? (Integer) dps.get("3") : 0;
                        if (listener != null) {
                            listener.refreshData(device);
                        }
                    }
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.refreshError(error);
                }
            }
        });
    }

    /**
     * A firmware upgrade through the cloud is done: read the devices' state again.
     */
    public void finishOta() {
        refresh();
    }

    @Override
    public void onDevicesChanged() {
        if (listener != null) {
            listener.refreshData();
        }
    }
}
