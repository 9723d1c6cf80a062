// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api.bluemesh;

/** Told when the sub-devices of the cloud mesh it is registered on change. */
public interface IMeshDevListener {
    void onDevicesChanged();
}
