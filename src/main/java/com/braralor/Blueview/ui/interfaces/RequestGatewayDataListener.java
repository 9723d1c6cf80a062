/*
 * Callback for a gateway data request: success values or an error code.
 */
package com.braralor.Blueview.ui.interfaces;

public interface RequestGatewayDataListener {
    void requestSuccess(boolean isNewVersion, int meshAddress);

    void requestFail(String errorCode);
}
