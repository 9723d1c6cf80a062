/*
 * Callback for a save: either success, or failure with an error code and message.
 */
package com.braralor.Blueview.deal;

public interface SaveDataListener {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
