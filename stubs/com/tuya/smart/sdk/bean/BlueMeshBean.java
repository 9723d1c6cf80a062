// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.bean;

public class BlueMeshBean {
    private final String meshId;
    private final String name;
    private final long resptime;

    public BlueMeshBean(String meshId, String name, long resptime) {
        this.meshId = meshId;
        this.name = name;
        this.resptime = resptime;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getName() {
        return name;
    }

    /** Creation time, seconds since the epoch. */
    public long getResptime() {
        return resptime;
    }
}
