package unnamed;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/**
 * A change of the link (connecting, login, logout) or of a light being moved into a mesh.
 */
public class DeviceStatusEvent extends Event<String> {
    public static final String EVENT_STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";
    public static final String EVENT_UPDATE_COMPLETED = "com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED";

    private final DeviceInfo info;

    public DeviceStatusEvent(String type, DeviceInfo info) {
        super(type);
        this.info = info;
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }
}
