package com.braralor.Blueview.ui.interfaces;

/**
 * End of a MeshSyncManager run over the account's cloud meshes.
 */
public interface SynchNetworkDataListener {
    void refreshSuccess();

    void refreshFail(String reason);
}
