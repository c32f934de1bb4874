package com.android.signhabit.listeners;

/**
 * Events the player reacts to: playback, channel changes, display settings, license expiry and
 * dialogs.
 */
public interface OnPlayerStateListener {
    void onPausePlayer();
    void onPlay();
    void onChannelChanged(int id);
    void onChannelUpdated(int id);
    void onDeviceLoadIndicatorChanged(boolean mode);
    void onDeviceTagModeChanged(int tags);
    void onOrientationChanged(int orientation);
    void onDeviceLicenseExpired();
    void onShowDialog(String title, String message, String button);
}
