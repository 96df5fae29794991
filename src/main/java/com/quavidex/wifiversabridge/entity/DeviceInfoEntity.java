/*
 * Holds one device's status and version report as a flat set of text values, each set and read
 * through its own getter and setter with no checks or conversion. It implements Serializable, so a
 * whole instance can be passed as one value, for example through an Android Bundle with
 * putSerializable. toString writes every field out for logging. Nothing is computed or validated
 * here: any field that is never set stays null, and callers must parse numeric or flag values
 * themselves.
 */
package com.quavidex.wifiversabridge.entity;

import java.io.Serializable;

/**
 * Every field is a String, including counts, percentages and flags, so an unset or absent value is
 * null rather than 0 or false.
 */
public class DeviceInfoEntity implements Serializable {
    /**
     * Held as free text and never restricted here, so a success check has to compare the string
     * itself.
     */
    private String ret;       //是否成功
    /**
     * Held as text although it carries a number; converting it with Integer.parseInt would throw
     * on null or on a non-numeric value.
     */
    private String rssi;      //wifi信号强度
    private String language;  //wifi 语言
    private String ssid;      //设备热点名称
    /**
     * The getMAC and setMAC accessors map to this capitalised field, and toString prints it under
     * the key MAC.
     */
    private String MAC;       //蓝牙标准wifi地址
    private String firmware;  //wifi固件版本
    private String builddate; //wifi build 版本
    /**
     * Named with a leading capital, like VersionUpdate, NewVer, DeviceName and WifiChannel; each
     * accessor pairs with the exact field name, whatever its case.
     */
    private String Release;   //wifi Release 版本
    private String group;     //设备组别
    private String expired;   //是否过期
    private String internet;  //当时用的wifi 是否能上网
    private String uuid;      //蓝牙标准mac地址
    private String netstat;   //当前连接的 wifi名称 ,没连上就为未连接状态
    private String essid;     //内网ip地址
    private String apcli0;    //连接网络wifi信息  wifi模块名称+下划线+设备UUID
    private String eth2;      //wifi mac地址（工厂地址）
    private String hardware;  //设备硬件指定地址
    private String project;  //音箱 组别名称
    /**
     * Held as text, so whether an upgrade is available has to be read from the string; no boolean
     * conversion is done here.
     */
    private String VersionUpdate;  //是否可升级
    private String NewVer;        //最新版本号
    private String mcu_ver;  //单片机 mcu版本
    private String DeviceName;//蓝牙广播名称
    private String external;  //Ap  麦克风是否插入
    private String WifiChannel;//WiFi 信道
    /**
     * Kept as the raw text value with no mapping to a charging state, so any other string passes
     * through unchanged.
     */
    private String battery;   //  0未充电  1充电
    private String battery_percent;  //电池电量
    /**
     * The four storage fields below are text in kilobytes and no arithmetic happens here. A
     * used-space figure needs both strings parsed first: for example, "1024" and "256" give 768 KB
     * used.
     */
    private String usb_storagesize;// usb 存储大小 (单位KB )
    private String usb_freesize;   // usb 剩余容量 (单位KB )
    private String mmc_storagesize;// mmc 存储大小 (单位KB )
    private String mmc_freesize;   // mmc 剩余容量 (单位KB )
    private String bt_ver;         //蓝牙 版本
    private String conexant_ver;   //扩声版本

    public String getConexant_ver() {
        return conexant_ver;
    }

    public void setConexant_ver(String conexant_ver) {
        this.conexant_ver = conexant_ver;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getBuilddate() {
        return builddate;
    }

    public void setBuilddate(String builddate) {
        this.builddate = builddate;
    }

    public String getRelease() {
        return Release;
    }

    /**
     * Assigns without this because the parameter, release in lowercase, does not shadow the field
     * Release.
     */
    public void setRelease(String release) {
        Release = release;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getInternet() {
        return internet;
    }

    public void setInternet(String internet) {
        this.internet = internet;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNetstat() {
        return netstat;
    }

    public void setNetstat(String netstat) {
        this.netstat = netstat;
    }

    public String getEssid() {
        return essid;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getApcli0() {
        return apcli0;
    }

    public void setApcli0(String apcli0) {
        this.apcli0 = apcli0;
    }

    public String getEth2() {
        return eth2;
    }

    public void setEth2(String eth2) {
        this.eth2 = eth2;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getVersionUpdate() {
        return VersionUpdate;
    }

    public void setVersionUpdate(String versionUpdate) {
        VersionUpdate = versionUpdate;
    }

    public String getNewVer() {
        return NewVer;
    }

    public void setNewVer(String newVer) {
        NewVer = newVer;
    }

    public String getMcu_ver() {
        return mcu_ver;
    }

    public void setMcu_ver(String mcu_ver) {
        this.mcu_ver = mcu_ver;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getWifiChannel() {
        return WifiChannel;
    }

    public void setWifiChannel(String wifiChannel) {
        WifiChannel = wifiChannel;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getBattery_percent() {
        return battery_percent;
    }

    public void setBattery_percent(String battery_percent) {
        this.battery_percent = battery_percent;
    }

    public String getUsb_storagesize() {
        return usb_storagesize;
    }

    public void setUsb_storagesize(String usb_storagesize) {
        this.usb_storagesize = usb_storagesize;
    }

    public String getUsb_freesize() {
        return usb_freesize;
    }

    public void setUsb_freesize(String usb_freesize) {
        this.usb_freesize = usb_freesize;
    }

    public String getMmc_storagesize() {
        return mmc_storagesize;
    }

    public void setMmc_storagesize(String mmc_storagesize) {
        this.mmc_storagesize = mmc_storagesize;
    }

    public String getMmc_freesize() {
        return mmc_freesize;
    }

    public void setMmc_freesize(String mmc_freesize) {
        this.mmc_freesize = mmc_freesize;
    }

    public String getMAC() {
        return MAC;
    }

    /**
     * Here the parameter has the same name as the field, so this is required; without it the
     * assignment would only change the parameter.
     */
    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getBt_ver() {
        return bt_ver;
    }

    public void setBt_ver(String bt_ver) {
        this.bt_ver = bt_ver;
    }

    /**
     * Lists all 32 fields in declaration order as name='value'. A null field prints as 'null', the
     * same as the text null, so the output cannot tell an unset field from that string. A new
     * field must be added here by hand or it will be missing from logs.
     */
    @Override
    public String toString() {
        return "DeviceInfoEntity{" +
                "ret='" + ret + '\'' +
                ", rssi='" + rssi + '\'' +
                ", language='" + language + '\'' +
                ", ssid='" + ssid + '\'' +
                ", MAC='" + MAC + '\'' +
                ", firmware='" + firmware + '\'' +
                ", builddate='" + builddate + '\'' +
                ", Release='" + Release + '\'' +
                ", group='" + group + '\'' +
                ", expired='" + expired + '\'' +
                ", internet='" + internet + '\'' +
                ", uuid='" + uuid + '\'' +
                ", netstat='" + netstat + '\'' +
                ", essid='" + essid + '\'' +
                ", apcli0='" + apcli0 + '\'' +
                ", eth2='" + eth2 + '\'' +
                ", hardware='" + hardware + '\'' +
                ", project='" + project + '\'' +
                ", VersionUpdate='" + VersionUpdate + '\'' +
                ", NewVer='" + NewVer + '\'' +
                ", mcu_ver='" + mcu_ver + '\'' +
                ", DeviceName='" + DeviceName + '\'' +
                ", external='" + external + '\'' +
                ", WifiChannel='" + WifiChannel + '\'' +
                ", battery='" + battery + '\'' +
                ", battery_percent='" + battery_percent + '\'' +
                ", usb_storagesize='" + usb_storagesize + '\'' +
                ", usb_freesize='" + usb_freesize + '\'' +
                ", mmc_storagesize='" + mmc_storagesize + '\'' +
                ", mmc_freesize='" + mmc_freesize + '\'' +
                ", bt_ver='" + bt_ver + '\'' +
                ", conexant_ver='" + conexant_ver + '\'' +
                '}';
    }
}
