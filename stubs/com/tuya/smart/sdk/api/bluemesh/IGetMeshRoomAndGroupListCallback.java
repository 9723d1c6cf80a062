// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;

import java.util.List;

public interface IGetMeshRoomAndGroupListCallback {
    void onSuccess(List<BlueMeshRoomBean> rooms, List<BlueMeshGroupBean> groups);

    void onError(String code, String error);
}
