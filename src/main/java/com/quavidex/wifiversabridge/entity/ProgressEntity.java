/*
 * Read-only holder for an update status reply; ret is parsed but has no getter, so callers see
 * only state and progress.
 */
package com.quavidex.wifiversabridge.entity;

import java.io.Serializable;

/**
 * Update status reply (UpgradeWiFiAndBluetoothState and the download progress queries), read by
 * Gson. state: 0 latest, 1-3 available, 4/5 updating, 6/7 downloading; progress in percent.
 */
public class ProgressEntity implements Serializable {
    private String ret;
    private int state;
    private int progress;

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
