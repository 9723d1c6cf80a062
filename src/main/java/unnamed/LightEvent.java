/*
 * Carries one mesh notification under one of five type strings, along with the raw
 * NotificationInfo for handlers to decode. getData reads the params as online-status entries
 * whatever the event's type.
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;

import java.util.List;

/**
 * A notification from the mesh: online status, groups, firmware, colour state or device type.
 */
public class LightEvent extends Event<String> {
    public static final String EVENT_ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String EVENT_GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String EVENT_GET_FIRMWARE = "com.telink.bluetooth.light.EVENT_GET_FIRMWARE";
    public static final String EVENT_GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";
    public static final String GET_DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";

    private final NotificationInfo info;

    public LightEvent(String type, NotificationInfo info) {
        super(type);
        this.info = info;
    }

    public NotificationInfo getNotificationInfo() {
        return info;
    }

    /** The entries of an online-status notification. */
    public List<OnlineStatusList.OnlineStatus> getData() {
        // Each call parses the params again into a new list; nothing is cached between calls.
        return new OnlineStatusList(info);
    }
}
