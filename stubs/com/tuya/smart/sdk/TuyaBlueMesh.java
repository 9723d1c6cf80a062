// Stands in for the vendor cloud SDK (cloud meshes): the signed-in account's meshes, their
// sub-devices and groups, kept in the in-memory TuyaCloud. Every call answers on the main thread.
package com.tuya.smart.sdk;

import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TuyaBlueMesh {
    private static final TuyaBlueMesh INSTANCE = new TuyaBlueMesh();

    public static TuyaBlueMesh getMeshInstance() {
        return INSTANCE;
    }

    public static ITuyaBlueMesh newBlueMeshInstance(String meshId) {
        return new MeshHandle(meshId);
    }

    public static ITuyaBlueMeshGroup newMeshGroupInstance(long groupId) {
        return new GroupHandle(groupId);
    }

    /**
     * Only checks that an account is signed in; the vendor SDK fetches the account's meshes from
     * its cloud here, while in this stub getBlueMeshList reads the in-memory TuyaCloud directly,
     * so nothing is refreshed.
     */
    public void queryBlueMesh(IResultCallback callback) {
        TuyaCloud.result(TuyaCloud.user == null ? "not logged in" : null, callback);
    }

    /** The signed-in account's meshes, oldest first. */
    public List<BlueMeshBean> getBlueMeshList() {
        List<BlueMeshBean> list = new ArrayList<>();
        for (TuyaCloud.Mesh mesh : TuyaCloud.meshes.values()) {
            if (mesh.owner.equals(TuyaCloud.user)) {
                list.add(new BlueMeshBean(mesh.id, mesh.name, mesh.time));
            }
        }
        return list;
    }

    public void createBlueMesh(String name, final IBlueMeshCreateCallback callback) {
        final String error = TuyaCloud.user == null ? "not logged in" : null;
        final TuyaCloud.Mesh mesh = error == null ? new TuyaCloud.Mesh(TuyaCloud.user, name) : null;
        if (mesh != null) {
            TuyaCloud.meshes.put(mesh.id, mesh);
        }
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(new BlueMeshBean(mesh.id, mesh.name, mesh.time));
                } else {
                    callback.onError(TuyaCloud.code(error), error);
                }
            }
        });
    }

    private static class MeshHandle implements ITuyaBlueMesh {
        private final String meshId;

        MeshHandle(String meshId) {
            this.meshId = meshId;
        }

        /** The mesh, when the signed-in account owns it. */
        private TuyaCloud.Mesh mesh() {
            return TuyaCloud.meshError(meshId) == null ? TuyaCloud.meshes.get(meshId) : null;
        }

        @Override
        public void registerMeshDevListener(IMeshDevListener listener) {
            TuyaCloud.Mesh mesh = TuyaCloud.meshes.get(meshId);
            if (mesh != null) {
                mesh.listener = listener;
            }
        }

        @Override
        public void unRegisterMeshDevListener() {
            registerMeshDevListener(null);
        }

        @Override
        public void getSubDevList(final IBlueMeshGetSubDevListCallback callback) {
            final String error = TuyaCloud.meshError(meshId);
            final ArrayList<BlueMeshSubDevBean> list = error == null ? new ArrayList<>(mesh().devices.values()) : null;
            TuyaCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onError(TuyaCloud.code(error), error);
                    }
                }
            });
        }

        @Override
        public void getRoomAndGroupList(final IGetMeshRoomAndGroupListCallback callback) {
            final String error = TuyaCloud.meshError(meshId);
            final List<BlueMeshGroupBean> list = new ArrayList<>();
            for (TuyaCloud.Group group : TuyaCloud.groups.values()) {
                if (group.meshId.equals(meshId)) {
                    list.add(new BlueMeshGroupBean(group.id, group.name, group.localId));
                }
            }
            TuyaCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(new ArrayList<BlueMeshRoomBean>(), list);
                    } else {
                        callback.onError(TuyaCloud.code(error), error);
                    }
                }
            });
        }

        @Override
        public void removeMesh(IResultCallback callback) {
            String error = TuyaCloud.meshError(meshId);
            if (error == null) {
                TuyaCloud.meshes.remove(meshId);
                for (Iterator<TuyaCloud.Group> it = TuyaCloud.groups.values().iterator(); it.hasNext(); ) {
                    if (it.next().meshId.equals(meshId)) {
                        it.remove();
                    }
                }
            }
            TuyaCloud.result(error, callback);
        }

        @Override
        public void renameMesh(String name, IResultCallback callback) {
            String error = TuyaCloud.meshError(meshId);
            if (error == null) {
                mesh().name = name;
            }
            TuyaCloud.result(error, callback);
        }

        @Override
        public void addSubDev(String uuid, String nodeId, String productId, String version, final IAddSubDevCallback callback) {
            final String error = TuyaCloud.meshError(meshId);
            final BlueMeshSubDevBean device = new BlueMeshSubDevBean(uuid, nodeId, productId, version);
            if (error == null) {
                mesh().devices.put(uuid, device);
            }
            TuyaCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(device);
                    } else {
                        callback.onError(TuyaCloud.code(error), error);
                    }
                }
            });
            if (error == null) {
                TuyaCloud.devicesChanged(mesh());
            }
        }

        @Override
        public void renameMeshSubDev(String devId, String name, IResultCallback callback) {
            TuyaCloud.Mesh mesh = mesh();
            String error = deviceError(devId);
            if (error == null) {
                mesh.devices.get(devId).setName(name);
            }
            TuyaCloud.result(error, callback);
            if (error == null) {
                TuyaCloud.devicesChanged(mesh);
            }
        }

        @Override
        public void removeMeshSubDev(String devId, IResultCallback callback) {
            TuyaCloud.Mesh mesh = mesh();
            String error = deviceError(devId);
            if (error == null) {
                mesh.devices.remove(devId);
                for (TuyaCloud.Group group : TuyaCloud.groups.values()) {
                    group.devIds.remove(devId);
                }
            }
            TuyaCloud.result(error, callback);
            if (error == null) {
                TuyaCloud.devicesChanged(mesh);
            }
        }

        private String deviceError(String devId) {
            String error = TuyaCloud.meshError(meshId);
            return error != null ? error : mesh().devices.containsKey(devId) ? null : "unknown device";
        }

        @Override
        public void addGroup(String name, String roomId, String localId, final IAddGroupCallback callback) {
            final String error = TuyaCloud.meshError(meshId);
            final TuyaCloud.Group group = new TuyaCloud.Group(meshId, name, localId);
            if (error == null) {
                TuyaCloud.groups.put(group.id, group);
            }
            TuyaCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(group.id);
                    } else {
                        callback.onError(TuyaCloud.code(error), error);
                    }
                }
            });
        }
    }

    private static class GroupHandle implements ITuyaBlueMeshGroup {
        private final long groupId;

        GroupHandle(long groupId) {
            this.groupId = groupId;
        }

        /** Null when the group is in a mesh of the signed-in account, else why not. */
        private String error() {
            TuyaCloud.Group group = TuyaCloud.groups.get(groupId);
            return group == null ? "unknown group" : TuyaCloud.meshError(group.meshId);
        }

        @Override
        public void getGroupDevList(final IGroupDevCallback callback) {
            final String error = error();
            final List<BlueMeshSubDevBean> list = new ArrayList<>();
            if (error == null) {
                TuyaCloud.Group group = TuyaCloud.groups.get(groupId);
                for (String devId : group.devIds) {
                    list.add(TuyaCloud.meshes.get(group.meshId).devices.get(devId));
                }
            }
            TuyaCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onError(TuyaCloud.code(error), error);
                    }
                }
            });
        }

        /** Only a device of the group's own mesh joins it. */
        @Override
        public void addDevice(String devId, IResultCallback callback) {
            String error = error();
            if (error == null) {
                TuyaCloud.Group group = TuyaCloud.groups.get(groupId);
                if (TuyaCloud.meshes.get(group.meshId).devices.containsKey(devId)) {
                    group.devIds.add(devId);
                } else {
                    error = "unknown device";
                }
            }
            TuyaCloud.result(error, callback);
        }

        @Override
        public void removeDevice(String devId, IResultCallback callback) {
            String error = error();
            if (error == null) {
                TuyaCloud.groups.get(groupId).devIds.remove(devId);
            }
            TuyaCloud.result(error, callback);
        }

        @Override
        public void dismissGroup(IResultCallback callback) {
            String error = error();
            if (error == null) {
                TuyaCloud.groups.remove(groupId);
            }
            TuyaCloud.result(error, callback);
        }
    }
}
