package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The database "SmartMesh.db" behind AlarmDataStore (meshes), DeviceStore and GroupStorage. Each
 * row holds its keys and the record as JSON. Logout deletes the file, so the next use reopens it.
 */
class SmartMeshDatabase extends SQLiteOpenHelper {
    static final String NAME = "SmartMesh.db";
    private static SmartMeshDatabase helper;

    private SmartMeshDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mesh (netId TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE device (netId TEXT, meshAddress INTEGER, name TEXT, devId TEXT, data TEXT, PRIMARY KEY (netId, meshAddress))");
        db.execSQL("CREATE TABLE grp (netId TEXT, localId INTEGER, groupName TEXT, data TEXT, PRIMARY KEY (netId, localId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static synchronized SQLiteDatabase get() {
        Context context = SmartMeshApplication.getApp();
        if (helper != null && !context.getDatabasePath(NAME).exists()) {
            helper.close();
            helper = null;
        }
        if (helper == null) {
            helper = new SmartMeshDatabase(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Updates the row that where/args select, or inserts values when there is none. Returns the
     * row id or count, or -1 on failure.
     */
    static long save(String table, ContentValues values, String where, String... args) {
        try {
            SQLiteDatabase db = get();
            int count = db.update(table, values, where, args);
            return count > 0 ? count : db.insert(table, null, values);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * JSON of a record, with SparseArrays written as objects keyed by their keys and the SDK group
     * left out.
     */
    static String toJson(Object record) {
        return JSON.toJSONString(record, new ValueFilter() {
            @Override
            public Object process(Object object, String name, Object value) {
                if (value instanceof SparseArray) {
                    SparseArray<?> array = (SparseArray<?>) value;
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (int i = 0; i < array.size(); i++) {
                        map.put(String.valueOf(array.keyAt(i)), array.valueAt(i));
                    }
                    return map;
                }
                return value instanceof ITuyaBlueMeshGroup ? null : value;
            }
        });
    }

    /**
     * Removes the SparseArray written under name from json and returns it, empty when absent.
     */
    static <T> SparseArray<T> takeArray(JSONObject json, String name, Class<T> type) {
        SparseArray<T> array = new SparseArray<>();
        Object value = json.remove(name);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : object.keySet()) {
                array.put(Integer.parseInt(key), object.getObject(key, type));
            }
        }
        return array;
    }
}
