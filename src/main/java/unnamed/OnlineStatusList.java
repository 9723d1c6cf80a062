/*
 * Parses a notification's params into OnlineStatus entries when the list is built; after that it
 * behaves as a plain ArrayList.
 */
package unnamed;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;

import java.util.ArrayList;

/**
 * The entries of an online-status notification: 4 bytes a light (address, online, brightness,
 * reserve).
 */
public class OnlineStatusList extends ArrayList<OnlineStatusList.OnlineStatus> {

    public OnlineStatusList(NotificationInfo info) {
        // i + 3 < length keeps only whole 4-byte entries. For example, 10 bytes give two entries
        // and the last 2 bytes are ignored, while fewer than 4 bytes give an empty list.
        for (int i = 0; i + 3 < info.params.length; i += 4) {
            OnlineStatus status = new OnlineStatus();
            // Masking with 0xFF reads each byte as 0..255 rather than as a signed value.
            status.address = info.params[i] & 0xFF;
            status.online = info.params[i + 1] & 0xFF;
            status.brightness = info.params[i + 2] & 0xFF;
            status.flags = info.params[i + 3] & 0xFF;
            // Online 0 means OFFLINE. An online light with brightness 0 is OFF, and any other
            // brightness is ON. For example, {5, 1, 0, 0} gives address 5 as OFF.
            status.connectionStatus = status.online == 0 ? ConnectionStatus.OFFLINE
                    : status.brightness == 0 ? ConnectionStatus.OFF : ConnectionStatus.ON;
            add(status);
        }
    }

    public static class OnlineStatus {
        public int address;
        /** 0 when the light is offline. */
        public int online;
        /** 0..100. */
        public int brightness;
        public int flags;
        public ConnectionStatus connectionStatus;
    }
}
