/*
 * Holds one slave's ip, mac and name as filled by Gson; with no setters, the fields are set only
 * through reflection.
 */
package com.quavidex.wifiversabridge.entity;

import java.io.Serializable;

/**
 * The "host" of one getSynchronousInfoEx client: a slave speaker of a master, read by Gson.
 */
public class DeviceSlaveEntity implements Serializable {
    private String ip;
    private String mac;
    private String name;

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
