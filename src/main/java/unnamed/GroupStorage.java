/*
 * Loads one mesh's groups from the grp table into a SparseArray keyed by localId, then keeps the
 * map and table in step on add, update and remove. loadGroups sets netId and should run first,
 * because later writes and name checks use that netId. For any netId other than "local_net_id",
 * each loaded group is also given an SDK mesh-group object built from its stored groupId.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.TuyaBlueMesh;

/**
 * The groups of one mesh (the netId last loaded), keyed by localId, in SmartMesh.db and in the map
 * that getGroups returns.
 */
public class GroupStorage {
    private static GroupStorage instance;
    private String netId = "";
    private SparseArray<GroupBean> groups = new SparseArray<>();

    public static synchronized GroupStorage getInstance() {
        if (instance == null) {
            instance = new GroupStorage();
        }
        return instance;
    }

    /**
     * Groups of a cloud mesh get their SDK group back from groupId.
     */
    public void loadGroups(String netId) {
        this.netId = netId;
        groups = new SparseArray<>();
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT data FROM grp WHERE netId = ?", new String[]{netId});
        try {
            while (cursor.moveToNext()) {
                JSONObject json = JSON.parseObject(cursor.getString(0));
                // deviceAddresses is read through takeArray before the bean is built, then set on
                // it, overriding what toJavaObject gave.
                SparseArray<Integer> addresses = SmartMeshDatabase.takeArray(json, "deviceAddresses", Integer.class);
                GroupBean group = json.toJavaObject(GroupBean.class);
                group.deviceAddresses = addresses;
                // Groups of the local mesh get no SDK group, so their tuyaGroup stays as
                // toJavaObject left it.
                if (!"local_net_id".equals(netId)) {
                    group.tuyaGroup = TuyaBlueMesh.newMeshGroupInstance(group.groupId);
                }
                // When two rows share a localId, the later row wins in the map.
                groups.put(group.localId, group);
            }
        } finally {
            cursor.close();
        }
    }

    public SparseArray<GroupBean> getGroups() {
        return groups;
    }

    /**
     * Stores a new group, replacing a stored one at the same localId.
     */
    public void add(GroupBean group) {
        groups.put(group.localId, group);
        // CONFLICT_REPLACE makes SQLite replace any row the insert clashes with on a unique
        // constraint, instead of failing.
        SmartMeshDatabase.get().insertWithOnConflict("grp", null, values(group), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateGroup(GroupBean group) {
        groups.put(group.localId, group);
        // Writes only when a row with this netId and localId already exists. Otherwise the table
        // is left unchanged while the map still gains the group.
        SmartMeshDatabase.get().update("grp", values(group), "netId = ? AND localId = ?", new String[]{netId, String.valueOf(group.localId)});
    }

    public void remove(GroupBean group) {
        groups.remove(group.localId);
        // The map entry goes first, so it is removed even if the delete call throws.
        SmartMeshDatabase.get().delete("grp", "netId = ? AND localId = ?", new String[]{netId, String.valueOf(group.localId)});
    }

    public boolean isGroupNameUsed(String name) {
        // Checks the table rows of the loaded netId, not the map, for an exact name match.
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT 1 FROM grp WHERE netId = ? AND groupName = ?", new String[]{netId, name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Every row carries the netId of the last load, so a group saved before any load is stored
     * under the empty netId.
     */
    private ContentValues values(GroupBean group) {
        ContentValues values = new ContentValues();
        values.put("netId", netId);
        values.put("localId", group.localId);
        values.put("groupName", group.groupName);
        values.put("data", SmartMeshDatabase.toJson(group));
        return values;
    }
}
