package unnamed;

/**
 * What TelinkLightService.autoConnect logs in with.
 */
public class ConnectParams {
    public String meshName;
    public String password;
    /** Wait between login attempts while no light of the mesh is in range. */
    public int timeoutSeconds;
    /** Report the online status of the mesh's lights right after login. */
    public boolean autoEnableNotification;

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setAutoEnableNotification(boolean autoEnableNotification) {
        this.autoEnableNotification = autoEnableNotification;
    }
}
