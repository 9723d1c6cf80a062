// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;

public interface IBlueMeshGetSubDevListCallback {
    void onSuccess(ArrayList<BlueMeshSubDevBean> subDevBeans);

    void onError(String code, String error);
}
