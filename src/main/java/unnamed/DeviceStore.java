/*
 * Loads one mesh's device rows, each a JSON copy of a DeviceInfo2 stored under netId, into a
 * SparseArray keyed by mesh address, and writes later changes to both the map and the table.
 * loadDevices sets netId, which every later save, delete and name check uses, so calls made before
 * it work on the empty netId. Each load replaces the map rather than clearing it, so a caller
 * still holding the old map keeps its old entries.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The devices of one mesh (the netId last loaded), in SmartMesh.db and in the map that
 * getDeviceMap returns.
 */
public class DeviceStore {
    private static DeviceStore instance;
    private String netId = "";
    private SparseArray<DeviceInfo2> devices = new SparseArray<>();

    public static synchronized DeviceStore getInstance() {
        if (instance == null) {
            instance = new DeviceStore();
        }
        return instance;
    }

    public void loadDevices(String netId) {
        this.netId = netId;
        devices = new SparseArray<>();
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT data FROM device WHERE netId = ?", new String[]{netId});
        try {
            while (cursor.moveToNext()) {
                JSONObject json = JSON.parseObject(cursor.getString(0));
                // The two SparseArray fields are read through takeArray before the bean is built,
                // then set on it, overriding whatever toJavaObject gave them.
                SparseArray<AlarmBean> alarms = SmartMeshDatabase.takeArray(json, "alarmBeans", AlarmBean.class);
                SparseArray<Integer> groups = SmartMeshDatabase.takeArray(json, "groups", Integer.class);
                DeviceInfo2 device = json.toJavaObject(DeviceInfo2.class);
                device.alarmBeans = alarms;
                device.groups = groups;
                // Recomputes iconRes from the stored connectionStatus, since the icon is not taken
                // from the JSON.
                device.refresh();
                devices.put(device.meshAddress, device);
            }
        } finally {
            // The cursor is closed even when a row fails to parse. The devices read before that
            // row are already in the new map.
            cursor.close();
        }
    }

    public SparseArray<DeviceInfo2> getDeviceMap() {
        return devices;
    }

    /**
     * The device replaces any entry at the same address in the map and in the row keyed by netId
     * and meshAddress. name and devId get their own columns so isNameUsed and findDeviceAddress
     * can query them.
     */
    public void saveDevice(DeviceInfo2 device) {
        device.refresh();
        devices.put(device.meshAddress, device);
        ContentValues values = new ContentValues();
        values.put("netId", netId);
        values.put("meshAddress", device.meshAddress);
        values.put("name", device.name);
        values.put("devId", device.devId);
        values.put("data", SmartMeshDatabase.toJson(device));
        SmartMeshDatabase.save("device", values, "netId = ? AND meshAddress = ?", netId, String.valueOf(device.meshAddress));
    }

    /**
     * Returns the number of rows deleted, or -1 on failure.
     */
    public int deleteDevice(DeviceInfo2 device) {
        try {
            int count = SmartMeshDatabase.get().delete("device", "netId = ? AND meshAddress = ?", new String[]{netId, String.valueOf(device.meshAddress)});
            // Runs only after the delete call returns, so a failure that returns -1 leaves the map
            // entry in place.
            devices.remove(device.meshAddress);
            return count;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Checks the database rows of the loaded netId, not the in-memory map, for an exact name
     * match.
     */
    public boolean isNameUsed(String name) {
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT 1 FROM device WHERE netId = ? AND name = ?", new String[]{netId, name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The mesh address (decimal) of the cloud sub-device devId in netId, or "" when unknown.
     */
    public String findDeviceAddress(String devId, String netId) {
        // Uses the netId argument rather than the loaded one, so it can look up a device in
        // another mesh.
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT meshAddress FROM device WHERE netId = ? AND devId = ?", new String[]{netId, devId});
        try {
            return cursor.moveToFirst() ? String.valueOf(cursor.getInt(0)) : "";
        } finally {
            cursor.close();
        }
    }
}
