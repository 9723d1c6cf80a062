/*
 * A mutable holder of scan settings: create() returns a blank instance, and the setters fill its
 * public fields one at a time before it is handed to a scan.
 */
package unnamed;

/**
 * What TelinkLightService.startScan looks for: lights advertising either mesh name.
 */
public class ScanParameters {
    public String meshName;
    public String outOfMeshName;
    public int timeoutSeconds;
    public boolean activeScan;

    /**
     * No defaults are set, so an unset name stays null, the timeout stays 0 and activeScan stays
     * false until a setter runs.
     */
    public static ScanParameters create() {
        return new ScanParameters();
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setOutOfMeshName(String outOfMeshName) {
        this.outOfMeshName = outOfMeshName;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setActiveScan(boolean activeScan) {
        this.activeScan = activeScan;
    }
}
