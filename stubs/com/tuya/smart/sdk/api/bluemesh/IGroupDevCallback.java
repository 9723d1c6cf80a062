// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.List;

public interface IGroupDevCallback {
    void onSuccess(List<BlueMeshSubDevBean> subDevBeans);

    void onError(String code, String error);
}
