/*
 * Wraps a result string, an int counter and a list of DeviceSlaveInfo entries in one serialisable
 * object.
 */
package com.quavidex.wifiversabridge.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSyncInfoEx implements Serializable {
    private String ret;  //是否成功
    /**
     * A primitive int, so it reads 0 rather than null when never set.
     */
    private int ConfigVersion;  //ConfigVersion 是任意一台设备状态改变时的计数。
    /**
     * Starts empty, so callers can iterate without a null check unless setClient(null) replaces
     * it. setClient stores the given list itself, not a copy.
     */
    private List<DeviceSlaveInfo> Client = new ArrayList<>();

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public int getConfigVersion() {
        return ConfigVersion;
    }

    public void setConfigVersion(int configVersion) {
        ConfigVersion = configVersion;
    }

    public List<DeviceSlaveInfo> getClient() {
        return Client;
    }

    public void setClient(List<DeviceSlaveInfo> client) {
        Client = client;
    }
}
