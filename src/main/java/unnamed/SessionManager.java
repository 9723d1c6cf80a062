package unnamed;

import com.braralor.Blueview.service.TelinkLightService;

/**
 * The mesh session of the signed-in user. clear() ends it when the home screen closes or the
 * user logs out: the BLE link is dropped.
 */
public class SessionManager {
    private static SessionManager instance;
    private final MeshSettings settings;

    private SessionManager(MeshSettings settings) {
        this.settings = settings;
    }

    public static void init(MeshSettings settings) {
        instance = new SessionManager(settings);
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(null);
        }
        return instance;
    }

    public void clear() {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().disconnect();
        }
    }
}
