package unnamed;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/**
 * A light found by a scan, or the end of the scan (no light).
 */
public class LeScanEvent extends Event<String> {
    public static final String EVENT_LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    public static final String EVENT_LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";

    private final DeviceInfo info;

    public LeScanEvent(String type, DeviceInfo info) {
        super(type);
        this.info = info;
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }
}
