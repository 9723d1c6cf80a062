// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api;

public interface IOtaListener {
    void onSuccess(int type);

    void onFailure(int type, String code, String error);

    /** progress is the percentage done. */
    void onProgress(int type, int progress);
}
