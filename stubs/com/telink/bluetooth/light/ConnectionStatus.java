// Stand-in for the Telink BLE mesh SDK (not available here): state of a light.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
