// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/** A Bluetooth mesh sub-device: its mesh address (nodeId, hex), product and data points. */
public class BlueMeshSubDevBean {
    private final String devId;
    private final String nodeId;
    private final String productId;
    private final ModuleMap moduleMap;
    private String name;
    /** Data point "1" is on/off, "3" the brightness. A new device is on at full brightness. */
    private final Map<String, Object> dps = new HashMap<>();

    public BlueMeshSubDevBean(String devId, String nodeId, String productId, String version) {
        this.devId = devId;
        this.name = devId;
        this.nodeId = nodeId;
        this.productId = productId;
        this.moduleMap = new ModuleMap(version);
        dps.put("1", Boolean.TRUE);
        dps.put("3", 100);
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getProductId() {
        return productId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public ModuleMap getModuleMap() {
        return moduleMap;
    }

    /** The device's modules: a Bluetooth one with its firmware version, no Wi-Fi one. */
    public static class ModuleMap {
        private final String bluetooth;

        ModuleMap(String bluetooth) {
            this.bluetooth = bluetooth;
        }

        public Object getBluetooth() {
            return bluetooth;
        }

        public Object getWifi() {
            return null;
        }
    }
}
