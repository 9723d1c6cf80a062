package com.braralor.Blueview.ui.interfaces;

import android.util.SparseArray;

import unnamed.SubTypeBean;

/**
 * Answers of DeviceSyncManager about a mesh's device form (mesh address to sub type).
 */
public interface SynDevFormListener {
    /** The form is downloaded. */
    void onSuccess(SparseArray<SubTypeBean> subTypes);

    /** The form is uploaded. */
    void onSuccess();

    void onFail(String message);
}
