package com.braralor.Blueview.utils;

/**
 * UI settings holder kept by MeshAppState; it holds nothing yet.
 */
public class UIConfig {
}
