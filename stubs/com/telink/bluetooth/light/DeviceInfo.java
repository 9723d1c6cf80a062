// Stand-in for the Telink BLE mesh SDK (not available here): a light found by a scan, or the
// node a status change is about.
package com.telink.bluetooth.light;

public class DeviceInfo {
    /** 0 connecting, 3 login, 4 logout, 10 update-mesh completed, 12 update-mesh failure. */
    public int status;
    public String macAddress;
    /** The MAC address without colons. */
    public String validMacAddress;
    public int meshAddress;
    public int productUUID;
    /** The light's type code. */
    public int meshUUID;
    public String firmwareRevision;
}
