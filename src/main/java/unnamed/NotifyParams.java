package unnamed;

/**
 * How often TelinkLightService.autoRefreshNotify asks the mesh for its online status.
 */
public class NotifyParams {
    public int refreshCount;
    /** Milliseconds between two rounds. */
    public int refreshInterval;

    public void setRefreshCount(int refreshCount) {
        this.refreshCount = refreshCount;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
