// Stands in for the vendor cloud SDK: the one entry point through which the app's own cloud
// clients (MeshNameService, DeviceSyncManager, AlarmRequester, RemoteControlManager,
// GatewayManager) keep their records in the cloud. A tiny key/value store per cloud mesh of the
// signed-in account, in memory (TuyaCloud); answers on the main thread.
package com.tuya.smart.sdk;

import com.tuya.smart.sdk.api.IResultCallback;

public class TuyaMeshRecords {
    public interface Callback {
        /** value is null when nothing is stored under the key. */
        void onSuccess(String value);

        void onError(String code, String error);
    }

    public static void get(String meshId, final String key, final Callback callback) {
        final String error = TuyaCloud.meshError(meshId);
        final String value = error == null ? TuyaCloud.meshes.get(meshId).records.get(key) : null;
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(TuyaCloud.code(error), error);
                }
            }
        });
    }

    public static void put(String meshId, String key, String value, IResultCallback callback) {
        String error = TuyaCloud.meshError(meshId);
        if (error == null) {
            TuyaCloud.meshes.get(meshId).records.put(key, value);
        }
        TuyaCloud.result(error, callback);
    }
}
