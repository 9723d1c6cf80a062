package unnamed;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * The app's record of one light, kept in MeshAppState.deviceBeans under meshAddress and stored by
 * DeviceStore. iconRes follows connectionStatus after refresh().
 */
public class DeviceInfo2 {
    public int meshAddress;
    public String name;
    public ConnectionStatus connectionStatus = ConnectionStatus.OFFLINE;
    public int deviceType;
    public int brightness;
    /**
     * Cloud sub-device id, empty for a light that is only in the local mesh.
     */
    public String devId;
    public String productId;
    public String firmwareVersion;
    public String description;
    public DeviceStateBean state;
    public DeviceStateBean dayNightBean;
    /**
     * Alarms keyed by id 1 to 4.
     */
    public SparseArray<AlarmBean> alarmBeans = new SparseArray<>();
    public SparseArray<Integer> groups;
    public int iconRes;

    public void refresh() {
        iconRes = DeviceIconHelper.getIconResId(this);
    }

    public void save() {
        DeviceStore.getInstance().saveDevice(this);
    }
}
