package unnamed;

import com.braralor.Blueview.ui.interfaces.RequestGatewayDataListener;
import com.tuya.smart.sdk.TuyaMeshRecords;

/**
 * Asks the cloud for a gateway's data in the current mesh. A gateway whose data the cloud holds
 * is the new kind.
 */
public class GatewayManager {
    private static GatewayManager instance;
    private RequestGatewayDataListener listener;

    public static synchronized GatewayManager getInstance() {
        if (instance == null) {
            instance = new GatewayManager();
        }
        return instance;
    }

    /**
     * The newest listener replaces the one before.
     */
    public void addListener(RequestGatewayDataListener listener) {
        this.listener = listener;
    }

    /**
     * Only the listener that is still set is removed.
     */
    public void removeListener(RequestGatewayDataListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void requestGatewayData(final int meshAddress) {
        TuyaMeshRecords.get(MeshAppState.getInstance().getCurrentMesh().netId, "gateway_" + meshAddress, new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String value) {
                if (listener != null) {
                    listener.requestSuccess(value != null, meshAddress);
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.requestFail(code);
                }
            }
        });
    }
}
