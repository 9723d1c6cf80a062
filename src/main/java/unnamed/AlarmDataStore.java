/*
 * Reads and writes meshes as JSON text in the mesh table, one row per netId, and removes a mesh
 * together with its device and grp rows. The name and password setters each re-read the stored
 * mesh through find, change one field and save the whole object back, so the other stored fields
 * stay as they are. toMesh is the single place where stored text becomes a Mesh, for both
 * loadMeshes and find.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.Blueview.model.Mesh;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store of the meshes (with their alarms and day/night schedule), in SmartMesh.db.
 */
public class AlarmDataStore {
    private static AlarmDataStore instance;

    public static synchronized AlarmDataStore getInstance() {
        if (instance == null) {
            instance = new AlarmDataStore();
        }
        return instance;
    }

    /**
     * All stored meshes keyed by netId, in the order they were first saved.
     */
    public Map<String, Mesh> loadMeshes() {
        // A LinkedHashMap together with ORDER BY rowid keeps the rows' order. A second row with
        // the same netId would replace the first value but keep its position.
        Map<String, Mesh> meshes = new LinkedHashMap<>();
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT data FROM mesh ORDER BY rowid", null);
        // The cursor is closed in finally, so it is released even when parsing a row throws.
        try {
            while (cursor.moveToNext()) {
                Mesh mesh = toMesh(cursor.getString(0));
                meshes.put(mesh.netId, mesh);
            }
        } finally {
            cursor.close();
        }
        return meshes;
    }

    /**
     * Inserts or updates the mesh. Returns -1 on failure.
     */
    public long saveMesh(Mesh mesh) {
        ContentValues values = new ContentValues();
        values.put("netId", mesh.netId);
        values.put("data", SmartMeshDatabase.toJson(mesh));
        // The netId is also stored in its own column so that the where clause, and the deletes in
        // removeMesh, can match on it without reading the JSON.
        return SmartMeshDatabase.save("mesh", values, "netId = ?", mesh.netId);
    }

    /**
     * Removes the mesh with its devices and groups.
     */
    public void removeMesh(Mesh mesh) {
        String[] args = new String[]{mesh.netId};
        // All three tables are cleared by the same netId. Rows of other meshes are left alone.
        SmartMeshDatabase.get().delete("mesh", "netId = ?", args);
        SmartMeshDatabase.get().delete("device", "netId = ?", args);
        SmartMeshDatabase.get().delete("grp", "netId = ?", args);
    }

    public void saveNetName(MeshNetNameBean bean) {
        Mesh mesh = find(bean.netId);
        // An unknown netId or a null or empty name leaves the stored mesh unchanged.
        if (mesh != null && bean.localName != null && bean.localName.length() > 0) {
            mesh.localName = bean.localName;
            saveMesh(mesh);
        }
    }

    public void savePassword(String password, String netId) {
        Mesh mesh = find(netId);
        // An unknown netId does nothing. The password itself is not checked.
        if (mesh != null) {
            mesh.password = password;
            saveMesh(mesh);
        }
    }

    private Mesh find(String netId) {
        Cursor cursor = SmartMeshDatabase.get().rawQuery("SELECT data FROM mesh WHERE netId = ?", new String[]{netId});
        try {
            // Only the first matching row is read. No row gives null, which both callers treat as
            // "do nothing".
            return cursor.moveToFirst() ? toMesh(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    private Mesh toMesh(String data) {
        JSONObject json = JSON.parseObject(data);
        // The three sparse arrays are read separately with their element types through takeArray
        // and assigned after the Mesh is built, so those fields hold AlarmBean, SubTypeBean and
        // BindGatewayBean values.
        SparseArray<AlarmBean> alarms = SmartMeshDatabase.takeArray(json, "mAlarmBeanSparseArray", AlarmBean.class);
        SparseArray<SubTypeBean> binds = SmartMeshDatabase.takeArray(json, "mBindBeanSparseArray", SubTypeBean.class);
        SparseArray<BindGatewayBean> gateways = SmartMeshDatabase.takeArray(json, "mGateWayArray", BindGatewayBean.class);
        Mesh mesh = json.toJavaObject(Mesh.class);
        mesh.mAlarmBeanSparseArray = alarms;
        mesh.mBindBeanSparseArray = binds;
        mesh.mGateWayArray = gateways;
        return mesh;
    }
}
