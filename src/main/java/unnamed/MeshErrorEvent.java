package unnamed;

import com.telink.util.Event;

/**
 * The mesh link lost all lights of its mesh (EVENT_OFFLINE), or failed (EVENT_ERROR).
 */
public class MeshErrorEvent extends Event<String> {
    public static final String EVENT_OFFLINE = "com.telink.bluetooth.light.EVENT_OFFLINE";
    public static final String EVENT_ERROR = "com.telink.bluetooth.light.EVENT_ERROR";

    public MeshErrorEvent(String type) {
        super(type);
    }
}
