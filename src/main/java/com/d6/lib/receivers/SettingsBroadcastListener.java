package com.d6.lib.receivers;

/**
 * Called for request 20 (global settings).
 */
public interface SettingsBroadcastListener {
    void onSettingsRecieved();

    void onSettingsUpToDate();

    void onSettingsFailed();
}
