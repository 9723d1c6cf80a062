// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.android.user.api;

public interface IValidateCallback {
    void onSuccess();

    void onError(String code, String error);
}
