// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.api.IResultCallback;

/** One cloud mesh: its name, sub-devices, groups and change listener. */
public interface ITuyaBlueMesh {
    void registerMeshDevListener(IMeshDevListener listener);

    void unRegisterMeshDevListener();

    void getSubDevList(IBlueMeshGetSubDevListCallback callback);

    void getRoomAndGroupList(IGetMeshRoomAndGroupListCallback callback);

    void removeMesh(IResultCallback callback);

    void renameMesh(String name, IResultCallback callback);

    void addSubDev(String uuid, String nodeId, String productId, String version, IAddSubDevCallback callback);

    void renameMeshSubDev(String devId, String name, IResultCallback callback);

    void removeMeshSubDev(String devId, IResultCallback callback);

    void addGroup(String name, String roomId, String localId, IAddGroupCallback callback);
}
