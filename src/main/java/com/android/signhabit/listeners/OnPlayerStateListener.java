/*
 * Events a player reacts to: pause and play, channel switches or updates by id, load-indicator and
 * tag-mode changes, orientation, license expiry, and an info dialog.
 */
package com.android.signhabit.listeners;

public interface OnPlayerStateListener {
    void onPausePlayer();
    void onPlay();
    void onChannelChanged(int id);
    void onChannelUpdated(int id);
    void onDeviceLoadIndicatorChanged(boolean isEnabled);
    void onDeviceTagModeChanged(int id);
    void onOrientationChanged(int orientation);
    void onDeviceLicenseExpired();
    void onShowDialog(String name, String expires, String description);
}
