// Stands in for the vendor cloud SDK (firmware upgrade through the cloud): an upgrade of a
// sub-device of the signed-in account's meshes reports 0..100 % in steps of 20, then success.
package com.tuya.smart.sdk;

import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

public class TuyaOta {
    public static ITuyaOta newOtaInstance(final String devId) {
        return new ITuyaOta() {
            private IOtaListener listener;
            private boolean destroyed;

            @Override
            public void setOtaListener(IOtaListener listener) {
                this.listener = listener;
            }

            @Override
            public void startOta() {
                boolean known = false;
                for (TuyaCloud.Mesh mesh : TuyaCloud.meshes.values()) {
                    known |= TuyaCloud.meshError(mesh.id) == null && mesh.devices.containsKey(devId);
                }
                step(known ? 0 : -1);
            }

            /** Reports percent done, one step per main-thread turn; -1 reports an unknown device. */
            private void step(final int percent) {
                TuyaCloud.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || listener == null) {
                            return;
                        }
                        if (percent < 0) {
                            listener.onFailure(0, "UNKNOWN_DEVICE", "unknown device");
                        } else if (percent > 100) {
                            listener.onSuccess(0);
                        } else {
                            listener.onProgress(0, percent);
                            step(percent + 20);
                        }
                    }
                });
            }

            @Override
            public void onDestroy() {
                destroyed = true;
            }
        };
    }
}
