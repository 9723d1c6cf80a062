/*
 * Callback for a mesh network name request: the bean, or a message.
 */
package com.braralor.Blueview.ui.interfaces;

import unnamed.MeshNetNameBean;

public interface ReQuestMeshNetNameListener {
    void onSuccess(MeshNetNameBean meshNetNameBean);

    void onFail(String message);
}
