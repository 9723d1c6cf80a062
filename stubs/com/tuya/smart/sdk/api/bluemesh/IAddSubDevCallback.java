// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IAddSubDevCallback {
    void onSuccess(BlueMeshSubDevBean subDevBean);

    void onError(String code, String error);
}
