/*
 * A telink Event whose type string goes straight to the superclass; the two public constants name
 * the connected and disconnected types.
 */
package unnamed;

import com.telink.util.Event;

/**
 * The light service has started or stopped.
 */
public class ServiceEvent extends Event<String> {
    public static final String EVENT_SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    public static final String EVENT_SERVICE_DISCONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED";

    public ServiceEvent(String type) {
        super(type);
    }
}
