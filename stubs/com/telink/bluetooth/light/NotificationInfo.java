// Stand-in for the Telink BLE mesh SDK (not available here): a notification sent by a light.
package com.telink.bluetooth.light;

public class NotificationInfo {
    /** Mesh address of the light that sent it. */
    public int src;
    public byte[] params;

    public NotificationInfo(int src, byte[] params) {
        this.src = src;
        this.params = params;
    }
}
