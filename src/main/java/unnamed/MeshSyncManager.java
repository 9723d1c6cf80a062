/*
 * Pulls the account's Bluetooth meshes from the Tuya cloud and mirrors each new one, with its
 * devices and groups, into local storage and MeshAppState. A single handler runs the steps in
 * order. syncNextMesh starts each mesh; a new mesh then goes through device subtype sync (101),
 * net name lookup (102), the sub-device list (100), the room and group list (0), and each group's
 * members (2, then 22). Finally 222 moves on to the next mesh. Progress lives in shared fields
 * (meshIndex, currentNetId, bindBeans, groups, groupIndex), so runs must not overlap. A failure at
 * any step forgets the new mesh and reports refreshFail; reaching the end drops local meshes that
 * the cloud no longer lists and reports refreshSuccess.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.interfaces.ReQuestMeshNetNameListener;
import com.braralor.Blueview.ui.interfaces.SynDevFormListener;
import com.braralor.Blueview.ui.interfaces.SynchNetworkDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  同步Mesh
 */

public class MeshSyncManager {
    private static MeshSyncManager instance;
    private SynchNetworkDataListener syncListener;
    /**
     * Position in meshBeans of the mesh being synced; message 222 and the known-mesh path advance
     * it.
     */
    private int meshIndex;
    private List<BlueMeshBean> meshBeans;
    /**
     * Net IDs found locally but absent from the cloud list; the list is kept between runs and
     * cleared at each finish.
     */
    private List<String> staleMeshIds;
    /**
     * Set by messages 100 and 102 and read by the group steps, which get no net ID of their own.
     */
    String currentNetId = "";
    /**
     * Subtype per mesh address from the last device sync, used to build device types in
     * loadSubDevices.
     */
    private SparseArray<SubTypeBean> bindBeans;
    private int groupIndex;
    private List<BlueMeshGroupBean> groups;
    private MeshNetNameBean netNameBean;

    /**
     * Messages run on the looper of the thread that first calls getInstance, so that thread needs
     * a Looper. Callbacks post here instead of calling the next step directly.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100://设备
                    currentNetId = (String) msg.obj;
                    loadSubDevices(currentNetId);
                    break;
                case 101://同步设备
                    loadSyncDevices((Mesh) msg.obj);
                    break;
                case 102://绑定网络
                    currentNetId = (String) msg.obj;
                    bindMesh(currentNetId);
                    break;
                case 0://分组
                    loadRoomsAndGroups(currentNetId);
                    break;
                case 2:
                    // A fresh group list starts at index 0.
                    groupIndex = 0;
                    syncNextGroup();
                    break;
                case 22:
                    //添加下一个分组
                    groupIndex++;
                    syncNextGroup();
                    break;
                case 222:
                    meshIndex++;
                    syncNextMesh();
                    break;
            }
        }

    };

    public static MeshSyncManager getInstance() {
        if (instance == null) {
            synchronized (MeshSyncManager.class) {
                if (instance == null) {
                    instance = new MeshSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null listener is ignored, so the previous one stays set.
     */
    public void setSyncListener(SynchNetworkDataListener listener) {
        if (listener != null) {
            this.syncListener = listener;
        }
    }

    /**
     * 获取Mesh
     */
    public void queryBlueMeshes() {
        // Starts a run: on success the cloud list is cached in meshBeans and syncing starts at
        // index 0; on error only refreshFail is reported.
        TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                if (syncListener != null) {
                    syncListener.refreshFail(error);
                }
            }

            @Override
            public void onSuccess() {
                meshIndex = 0;
                meshBeans = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                Log.i("mesh_app", JSONArray.toJSONString(meshBeans));
                syncNextMesh();
            }
        });
    }

    /**
     * 绑定网络
     */
    public void bindMesh(final String netId) {
        // Every outcome below ends by posting 100 with this netId, so loadSubDevices follows
        // whether or not the name lookup works.
        MeshNameService.getInstance().queryNetName(netId, new ReQuestMeshNetNameListener() {
            @Override
            public void onSuccess(MeshNetNameBean meshNetNameBean) {
                netNameBean = meshNetNameBean;
                AlarmDataStore.getInstance().saveNetName(meshNetNameBean);
                // Only a 12-character local name starting with "V1" also sets and saves the mesh
                // password. Any other name triggers a second lookup, which only updates the local
                // name.
                if (meshNetNameBean.localName != null && meshNetNameBean.localName.startsWith("V1") && meshNetNameBean.localName.length() == 12) {
                    // The mesh for the returned netId must already be in MeshAppState.meshes, or
                    // this throws.
                    Mesh mesh = MeshAppState.meshes.get(meshNetNameBean.netId);
                    mesh.localName = meshNetNameBean.localName;
                    mesh.password = MeshNameGenerator.generatePassword(meshNetNameBean.localName);
                    AlarmDataStore.getInstance().savePassword(mesh.password, netId);
                    Message message = Message.obtain();
                    message.what = 100;
                    message.obj = netId;
                    handler.sendMessage(message);
                } else {
                    MeshNameService.getInstance().queryNetName(netId, new ReQuestMeshNetNameListener() {
                        @Override
                        public void onSuccess(MeshNetNameBean meshNetNameBean) {
                            if (meshNetNameBean != null) {
                                if (!TextUtils.isEmpty(meshNetNameBean.localName)) {
                                    Log.i("mesh_app", "bindMeshBean==" + JSON.toJSONString(meshNetNameBean));
                                    Mesh mesh = MeshAppState.meshes.get(meshNetNameBean.netId);
                                    mesh.localName = meshNetNameBean.localName;
                                    AlarmDataStore.getInstance().saveNetName(meshNetNameBean);
                                }
                            }
                            Message message = Message.obtain();
                            message.what = 100;
                            message.obj = netId;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFail(String s) {
                            Message message = Message.obtain();
                            message.what = 100;
                            message.obj = netId;
                            handler.sendMessage(message);
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {
                Log.i("account", "失败： " + s);
                netNameBean = new MeshNetNameBean();
                Message message = Message.obtain();
                message.what = 100;
                message.obj = netId;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 同步下一个Mesh数据
     */
    private synchronized void syncNextMesh() {
        // All meshes are handled, so the local map is compared against the cloud list.
        if (meshIndex >= meshBeans.size()) {
            if (staleMeshIds != null) {
                staleMeshIds.clear();
            }
            boolean isHasNet = false;
            for (Map.Entry<String, Mesh> entry : MeshAppState.meshes.entrySet()) {
                String netId = entry.getValue().netId;
                // The local mesh is never treated as stale. For example, local entries
                // local_net_id, A and B with a cloud list of [A] leave only B in staleMeshIds.
                if (!netId.equals("local_net_id")) {
                    for (BlueMeshBean bean : meshBeans) {
                        if (netId.equals(bean.getMeshId())) {
                            isHasNet = true;
                        }
                    }
                    if (!isHasNet) {
                        if (staleMeshIds == null) {
                            staleMeshIds = new ArrayList<>();
                            staleMeshIds.add(netId);
                        } else {
                            staleMeshIds.add(netId);
                        }
                    }
                    // Reset so that each local mesh is checked on its own.
                    isHasNet = false;
                }
            }
            // The refresh is done, so the home screen's reminder goes away.
            AccountInfoStore.setDeviceAdded(false);
            AccountInfoStore.setDeviceDeleted(false);
            if (staleMeshIds != null) {
                for (int i = 0; i < staleMeshIds.size(); i++) {
                    // Stale meshes leave the in-memory map only; the store is not touched here.
                    MeshAppState.meshes.remove(staleMeshIds.get(i));
                }
                // Both branches report the same success.
                if (syncListener != null) {
                    syncListener.refreshSuccess();
                }
            } else {
                if (syncListener != null) {
                    syncListener.refreshSuccess();
                }
            }
        } else {
            BlueMeshBean meshBean = meshBeans.get(meshIndex);
            Mesh mesh;
            // A known mesh only gets its cloud name refreshed, and saved if it changed. The next
            // index is then handled at once by recursion, so a run of known meshes nests one call
            // per mesh.
            if (MeshAppState.meshes.containsKey(meshBean.getMeshId())) {
                mesh = MeshAppState.meshes.get(meshBean.getMeshId());
                if (mesh != null) {
                    if (!mesh.netName.equals(meshBean.getName())) {
                        mesh.netName = meshBean.getName();
                        AlarmDataStore.getInstance().saveMesh(mesh);
                    }
                }
                meshIndex++;
                syncNextMesh();
            } else {
                LogUtil.log("neu_data", "name" + meshBean);
                mesh = new Mesh();
                mesh.netName = meshBean.getName();
                mesh.localName = meshBean.getName();
                // The password is derived from the cloud name, and every new mesh gets the same
                // fixed factory name and password.
                mesh.password = MeshNameGenerator.generatePassword(meshBean.getName());
                mesh.factoryName = "Fulife";
                mesh.factoryPassword = "2846";
                mesh.createTime = Long.toString(meshBean.getResptime());
                mesh.netId = meshBean.getMeshId();
                // The new mesh becomes the current net ID before its stores are loaded.
                AccountInfoStore.setCurrentNetId(mesh.netId);
                AlarmDataStore.getInstance().saveMesh(mesh);
                DeviceStore.getInstance().loadDevices(mesh.netId);
                GroupStorage.getInstance().loadGroups(mesh.netId);
                MeshAppState.meshes.put(mesh.netId, mesh);
                // loadSubDevices appends to deviceBeans, so it must exist even if no mesh was
                // initialized.
                if (MeshAppState.deviceBeans == null) {
                    MeshAppState.deviceBeans = new SparseArray<>();
                }
                if (MeshAppState.groupBeans == null) {
                    MeshAppState.groupBeans = new SparseArray<>();
                }
                // Hands off to device subtype sync; from here the run continues only through the
                // handler.
                Message message = Message.obtain();
                message.what = 101;
                message.obj = mesh;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * A new mesh whose sync failed leaves the map and the store, so a later refresh syncs it again
     * from the start instead of skipping it as known.
     */
    private void forgetMesh(String netId) {
        // remove returns null for an unknown netId, and then the store is left alone.
        Mesh mesh = MeshAppState.meshes.remove(netId);
        if (mesh != null) {
            AlarmDataStore.getInstance().removeMesh(mesh);
        }
    }

    /**
     * 同步设备
     */
    private void loadSyncDevices(final Mesh mesh) {
        // Drops the previous mesh's subtypes before this mesh's sync.
        if (bindBeans != null) {
            bindBeans = null;
        }
        DeviceSyncManager.getInstance().syncDevices(mesh.netId, new SynDevFormListener() {
            @Override
            public void onSuccess(SparseArray<SubTypeBean> subTypes) {
                // Kept both here, for loadSubDevices, and on the mesh itself.
                bindBeans = subTypes;
                mesh.mBindBeanSparseArray = subTypes;
                Message message = Message.obtain();
                message.what = 102;
                message.obj = mesh.netId;
                handler.sendMessage(message);
            }

            // A failure ends the run with no 102, after the new mesh is forgotten.
            @Override
            public void onFail(String s) {
                forgetMesh(mesh.netId);
                if (syncListener != null) {
                    syncListener.refreshFail(s);
                }
            }

            // This overload posts nothing, so the chain continues only through the overload that
            // carries subtypes.
            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * 获取设备列表
     */
    private void loadSubDevices(final String netId) {
        // Saves bluetooth-only sub-devices of netId, then requests rooms and groups. An error
        // forgets the mesh and stops the run, like every other step's error.
        TuyaBlueMesh.newBlueMeshInstance(netId).getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> subDevBeans) {
                Log.i("neu_data", "device" + JSONObject.toJSONString(subDevBeans));
                for (BlueMeshSubDevBean subDevBean : subDevBeans) {
                    // Only Bluetooth-only nodes are kept; nodes with a Wi-Fi module are skipped.
                    if (subDevBean.getModuleMap().getBluetooth() != null && subDevBean.getModuleMap().getWifi() == null) {
                        // nodeId is hex, so "1A" gives mesh address 26.
                        Integer meshAddress = Integer.parseInt(subDevBean.getNodeId(), 16);
                        Map<String, Object> reportedMap = subDevBean.getDps();
                        // Nodes without data point "1" are skipped entirely.
                        if (reportedMap != null && reportedMap.containsKey("1")) {
                            Boolean isOpen = (Boolean) subDevBean.getDps().get("1");
                            int brightness = 0;
                            // Brightness comes from data point "3" only when the device is on; a
                            // device that is off stores 0.
                            if (isOpen) {
                                brightness = (Integer) subDevBean.getDps().get("3");
                            }
                            int type;
                            if (bindBeans != null && bindBeans.size() != 0) {
                                SubTypeBean bindBean = bindBeans.get(meshAddress);
                                // Nodes missing from the subtype map fall back to productToType,
                                // as when no subtypes came back at all.
                                if (bindBean == null) {
                                    type = AlarmUtils.productToType(subDevBean.getProductId());
                                } else {
                                    // Category 193 always gives 49408, which is 193 << 8, and
                                    // ignores the subtype. Other categories combine as category <<
                                    // 8 plus subtype, so category 1 with subtype 2 gives 258.
                                    if (DeviceTypeHelper.getCategory(subDevBean.getProductId()) == 193) {
                                        type = 49408;
                                    } else {
                                        type = (DeviceTypeHelper.getCategory(subDevBean.getProductId()) << 8) + bindBeans.get(meshAddress).subType;
                                    }
                                }
                            } else {
                                type = AlarmUtils.productToType(subDevBean.getProductId());
                            }
                            DeviceInfo2 deviceInfo = new DeviceInfo2();
                            deviceInfo.connectionStatus = isOpen ? ConnectionStatus.ON : ConnectionStatus.OFF;
                            Log.i("PidData", "device==" + meshAddress + "::type==" + type + "，meshAddress" + meshAddress);
                            deviceInfo.brightness = brightness;
                            deviceInfo.groups = new SparseArray<>();
                            deviceInfo.deviceType = type;
                            deviceInfo.state = new DeviceStateBean();
                            deviceInfo.name = subDevBean.getName();
                            deviceInfo.meshAddress = meshAddress;
                            deviceInfo.devId = subDevBean.getDevId();
                            deviceInfo.productId = subDevBean.getProductId();
                            DeviceStore.getInstance().saveDevice(deviceInfo);
                            // Added to the shared map as well as saved to the store.
                            MeshAppState.deviceBeans.append(deviceInfo.meshAddress, deviceInfo);
                        }
                    }
                }
                // Posted even when no device qualified, so groups are always fetched next.
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String code, String error) {
                forgetMesh(netId);
                if (syncListener != null) {
                    syncListener.refreshFail(error);
                }
            }
        });
    }

    /**
     * 获取分组
     */
    private void loadRoomsAndGroups(final String netId) {
        // Rooms are ignored and only groups are synced. An error forgets the mesh and stops the
        // chain for this run.
        TuyaBlueMesh.newBlueMeshInstance(netId).getRoomAndGroupList(new IGetMeshRoomAndGroupListCallback() {
            @Override
            public void onError(String code, String error) {
                forgetMesh(netId);
                if (syncListener != null) {
                    syncListener.refreshFail(error);
                }
            }

            @Override
            public void onSuccess(List<BlueMeshRoomBean> rooms, List<BlueMeshGroupBean> groupBeans) {
                Log.i("neu_data", "group" + JSONObject.toJSONString(groupBeans));
                // A null or empty group list skips straight to the next mesh.
                if (groupBeans != null && groupBeans.size() != 0) {
                    if (groups != null) {
                        groups = null;
                    }
                    groups = groupBeans;
                    Message message = Message.obtain();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    //同步完成
                    Message message = Message.obtain();
                    message.what = 222;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 同步分组
     */
    private void syncNextGroup() {
        // Past the last group, 222 moves on to the next mesh.
        if (groupIndex < groups.size()) {
            BlueMeshGroupBean blueMeshGroupBean = groups.get(groupIndex);
            Log.i("neu_data", JSONObject.toJSONString(blueMeshGroupBean));
            // localId is first read as hex, and only a result above 0xFFFF is reparsed as decimal.
            // For example, "8001" stays 32769, while "100000" gives 1048576 as hex and so becomes
            // 100000.
            int localId = Integer.parseInt(blueMeshGroupBean.getLocalId(), 16);
            //如果大于此值就按10进制解析
            if (localId > 0xFFFF) {
                localId = Integer.parseInt(blueMeshGroupBean.getLocalId());
            }
            if (blueMeshGroupBean != null) {
                //本地也保存一份分组数据
                final GroupBean group = new GroupBean();
                group.deviceAddresses = new SparseArray<>();
                group.groupName = blueMeshGroupBean.getName();
                group.localId = localId;
                group.groupId = blueMeshGroupBean.getId();
                group.status = 0;
                // The group is stored before its members are fetched, so it exists with no
                // addresses even if the member call fails.
                GroupStorage.getInstance().add(group);
                //获取分组设备
                TuyaBlueMesh.newMeshGroupInstance(blueMeshGroupBean.getId()).getGroupDevList(new IGroupDevCallback() {
                    @Override
                    public void onError(String code, String error) {
                        forgetMesh(currentNetId);
                        if (syncListener != null) {
                            syncListener.refreshFail(error);
                        }
                    }

                    @Override
                    public void onSuccess(List<BlueMeshSubDevBean> blueMeshSubDevBeanList) {
                        Log.i("neu_data", "group" + "---device" + JSONObject.toJSONString(blueMeshSubDevBeanList));
                        if (blueMeshSubDevBeanList != null && blueMeshSubDevBeanList.size() != 0) {
                            SparseArray<Integer> deviceAddresses = new SparseArray<>();
                            for (BlueMeshSubDevBean blueMeshSubDevBean : blueMeshSubDevBeanList) {
                                // Members are matched by devId within the current net; devices not
                                // saved locally give an empty address and are left out.
                                String address = DeviceStore.getInstance().findDeviceAddress(blueMeshSubDevBean.getDevId(), currentNetId);
                                if (!TextUtils.isEmpty(address)) {
                                    Integer deviceAddress = Integer.parseInt(address);
                                    // Each address is both key and value.
                                    deviceAddresses.append(deviceAddress, deviceAddress);
                                }
                            }
                            group.deviceAddresses = deviceAddresses;
                            // Updated only when the group has members; an empty list keeps the
                            // empty address set.
                            GroupStorage.getInstance().updateGroup(group);
                        }
                        // Either way, the next group follows.
                        Message message = Message.obtain();
                        message.what = 22;
                        handler.sendMessage(message);
                    }
                });
            } else {
                Message message = Message.obtain();
                message.what = 22;
                handler.sendMessage(message);
            }
        } else {
            Message message = Message.obtain();
            message.what = 222;
            handler.sendMessage(message);
        }
    }

}
