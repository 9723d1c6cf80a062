// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.bean;

public class BlueMeshGroupBean {
    private final long id;
    private final String name;
    private final String localId;

    public BlueMeshGroupBean(long id, String name, String localId) {
        this.id = id;
        this.name = name;
        this.localId = localId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The group's mesh address in hex. */
    public String getLocalId() {
        return localId;
    }
}
