/*
 * Single callback telling its implementer to hide a refresh text.
 */
package com.braralor.Blueview.ui.interfaces;

public interface ShowRefreshDataListener {
    void dismissRefreshText();
}
