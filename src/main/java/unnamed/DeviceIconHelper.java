/*
 * Builds a new device's default name prefix from the high byte of its type. Picks a list icon from
 * its connection status; DeviceInfo2.refresh stores that icon in iconRes.
 */
package unnamed;

import com.braralor.Blueview.R;
import com.telink.bluetooth.light.ConnectionStatus;

public class DeviceIconHelper {

    /**
     * The start of a new device's default name, from the category of its type.
     */
    public static String getDeviceNamePrefix(int meshUUID) {
        // The high byte is the category: 0xA1 << 8 | 0x05 = 0xA105 shifts to 0xA1, giving "RGBW".
        // A category not listed here, such as 0, falls back to "Light".
        switch (meshUUID >> 8) {
            case 0xA0:
                return "RGBCW";
            case 0xA1:
                return "RGBW";
            case 0xA2:
                return "RGBC";
            case 0xA3:
                return "RGB";
            case 0xA4:
                return "CW";
            case 0xA5:
                return "W";
            case 0xA6:
                return "C";
            case 0xC0:
                return "Controller";
            case 0xC1:
                return "Gateway";
            default:
                return "Light";
        }
    }

    /**
     * ON and OFF each get their own icon. OFFLINE, any other status and a null status all fall
     * through to the offline icon.
     */
    public static int getIconResId(DeviceInfo2 device) {
        if (device.connectionStatus == ConnectionStatus.ON) {
            return R.drawable.icon_device_on;
        } else if (device.connectionStatus == ConnectionStatus.OFF) {
            return R.drawable.icon_device_off;
        }
        return R.drawable.icon_device_offline;
    }
}
