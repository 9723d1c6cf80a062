// Stands in for the vendor cloud SDK: the plain in-memory cloud behind TuyaUser, TuyaBlueMesh,
// TuyaOta and TuyaMeshRecords. It holds the accounts, the verification codes it issued, the
// signed-in account and each account's meshes with their sub-devices, groups and records, for
// this process only. Callbacks are posted to the main thread.
// Tests: reset() forgets everything; lastCode(countryCode, account) reads an issued code.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class TuyaCloud {
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Mesh> meshes = new LinkedHashMap<>();
    static final Map<Long, Group> groups = new LinkedHashMap<>();
    static final Random random = new Random();
    /** The signed-in account's key, null when signed out. */
    static String user;
    private static long lastId;

    private TuyaCloud() {
    }

    public static void reset() {
        passwords.clear();
        codes.clear();
        meshes.clear();
        groups.clear();
        user = null;
    }

    /** The code last issued to this account and not used yet, or null. */
    public static String lastCode(String countryCode, String account) {
        return codes.get(key(countryCode, account));
    }

    static String key(String countryCode, String account) {
        return countryCode + ":" + account;
    }

    static long nextId() {
        return ++lastId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String code(String error) {
        return error.toUpperCase(Locale.US).replace(' ', '_');
    }

    /** Null when the signed-in account owns this mesh, else why not. */
    static String meshError(String meshId) {
        Mesh mesh = meshes.get(meshId);
        return user == null ? "not logged in" : mesh == null || !user.equals(mesh.owner) ? "unknown mesh" : null;
    }

    static void result(final String error, final IResultCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(code(error), error);
                }
            }
        });
    }

    /** Tells the mesh's listener, after the callbacks already posted, that its devices changed. */
    static void devicesChanged(final Mesh mesh) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mesh.listener != null) {
                    mesh.listener.onDevicesChanged();
                }
            }
        });
    }

    static class Mesh {
        final String id = "mesh" + nextId();
        final long time = System.currentTimeMillis() / 1000;
        final String owner;
        String name;
        final Map<String, BlueMeshSubDevBean> devices = new LinkedHashMap<>();
        final Map<String, String> records = new HashMap<>();
        IMeshDevListener listener;

        Mesh(String owner, String name) {
            this.owner = owner;
            this.name = name;
        }
    }

    static class Group {
        final long id = nextId();
        final String meshId;
        final String name;
        final String localId;
        final Set<String> devIds = new LinkedHashSet<>();

        Group(String meshId, String name, String localId) {
            this.meshId = meshId;
            this.name = name;
            this.localId = localId;
        }
    }
}
