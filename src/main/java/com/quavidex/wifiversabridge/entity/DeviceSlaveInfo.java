/*
 * Pairs two state flags with a nested DeviceSlaveEntity, so one list entry can be serialised as a
 * whole.
 */
package com.quavidex.wifiversabridge.entity;

import java.io.Serializable;

public class DeviceSlaveInfo implements Serializable {
    /**
     * Boxed Boolean, so it is null until set; unboxing it in an if or a boolean assignment would
     * throw NullPointerException.
     */
    private Boolean active_status;                  // 连接状态 true/false
    private Boolean connected;                      // wifi 已连接
    /**
     * Starts as a new instance, so getHost is non-null unless setHost(null) is called.
     */
    private DeviceSlaveEntity host = new DeviceSlaveEntity();  //信息实体类

    public Boolean getActive_status() {
        return active_status;
    }

    public void setActive_status(Boolean active_status) {
        this.active_status = active_status;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public DeviceSlaveEntity getHost() {
        return host;
    }

    public void setHost(DeviceSlaveEntity host) {
        this.host = host;
    }
}
