package unnamed;

import com.telink.bluetooth.light.NotificationInfo;

/**
 * Applies a device-type report ({type high byte, type low byte}) to the known device that sent it.
 */
public class DeviceInfoFactory {

    /** The updated device, or null when the sender is unknown or the report is short. */
    public static DeviceInfo2 updateDeviceType(NotificationInfo info) {
        DeviceInfo2 device = MeshAppState.deviceBeans.get(info.src & 0xFF);
        if (device == null || info.params == null || info.params.length < 2) {
            return null;
        }
        device.deviceType = (info.params[0] & 0xFF) << 8 | info.params[1] & 0xFF;
        device.refresh();
        DeviceStore.getInstance().saveDevice(device);
        return device;
    }
}
