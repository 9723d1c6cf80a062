package com.braralor.Blueview.ui.interfaces;

import unnamed.DeviceInfo2;

/**
 * Cloud updates of the current mesh, pushed by BlueMeshManager to the home screen.
 */
public interface RefreshDataInterface {
    void refreshData();

    void refreshData(DeviceInfo2 deviceInfo);

    void refreshGroup();

    void refreshError(String errorMsg);
}
