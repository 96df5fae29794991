/*
 * Holds one networked device's identity (IP, MAC, name, version) plus state that HTTP requests
 * fill in: SSID, project, battery, update flag, volume, channel and the list of connected slave
 * hosts. Each request method builds a helper from the http package and hands it mHandler and this
 * device's IP. The handler, bound to the main looper, updates the fields from SUCC and FAIL
 * messages, so the fields keep their defaults until a matching message is handled. The subDevice
 * flag picks between master calls and slave calls that also pass this device's MAC. A
 * JSONException while making a request is printed and then ignored.
 */
package com.quavidex.wifiversabridge.devicemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavidex.wifiversabridge.entity.DeviceInfoEntity;
import com.quavidex.wifiversabridge.entity.DeviceSlaveEntity;
import com.quavidex.wifiversabridge.entity.DeviceSlaveInfo;
import com.quavidex.wifiversabridge.entity.ProgressEntity;
import com.quavidex.wifiversabridge.http.BothUpdate;
import com.quavidex.wifiversabridge.http.Channel;
import com.quavidex.wifiversabridge.http.DevicesInfo;
import com.quavidex.wifiversabridge.http.DevicesSync;
import com.quavidex.wifiversabridge.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * device class
 * 
 * */
public class Device implements Serializable {
    private static final String TAG = Device.class.getSimpleName();
    private String ip;
    private String mac;
    private String name;
    private String version;
    /**
     * Kept as a string; it is "0" until info arrives and goes back to "0" after an info failure.
     */
    private String BatteryPercent = "0";
    private boolean subDevice = false;
    private boolean mainSync = false;
    private String ssid = "";
    private boolean newVersion = false;
    private ArrayList<DeviceSlaveEntity> mSubDevices = new ArrayList<DeviceSlaveEntity>();
    private boolean isMax = false;

    private String project = "";
    private int volume = 0;
    private int channel = 0;

    /**
     * transient, so it is left out of serialization and is null in a deserialized Device, since
     * field initializers do not run then. Bound to the main looper, so every field update below
     * happens on the main thread.
     */
    transient Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case Constants.MSG_GET_DEVICES_INFO_SUCC: {
                    logShow("MSG_GET_DEVICES_INFO_SUCC");
                    // A null ssid or project becomes an empty string; the battery percent is
                    // copied as given.
                    DeviceInfoEntity devices = (DeviceInfoEntity) bundle.getSerializable("deviceInfo");
                    ssid = (devices.getSsid() != null ? devices.getSsid() : "");
                    project = (devices.getProject() != null ? devices.getProject() : "");
                    logShow("ssid: " + ssid);
                    logShow("project: " + project);
                    BatteryPercent = devices.getBattery_percent();
                }
                    break;

                case Constants.MSG_GET_DEVICES_INFO_FAIL: {
                    Log.e(TAG, "MSG_GET_DEVICES_INFO_FAIL");
                    // On failure the info fields go back to their defaults.
                    ssid = "";
                    project = "";
                    BatteryPercent = "0";
                }
                    break;

                case Constants.MSG_UPDATE_PROGRESS_SUCC: {
                    Log.e(TAG, "MSG_UPDATE_PROGRESS_SUCC");
                    ProgressEntity result = (ProgressEntity) bundle.getSerializable("result");
                    int state = result.getState();
                    // Any state other than 0 marks a new version: 0 gives false, while 1 or -1
                    // gives true.
                    if (state == 0) {
                        newVersion = false;
                    } else {
                        newVersion = true;
                    }
                }
                    break;

                case Constants.MSG_UPDATE_PROGRESS_FAIL: {
                    Log.e(TAG, "MSG_UPDATE_PROGRESS_FAIL");
                }
                    break;

                case Constants.MSG_GET_DEVICES_SYNC_INFO_SUCC: {
                    logShow("MSG_GET_DEVICES_SYNC_INFO_SUCC");
                    List<DeviceSlaveInfo> ds = (List<DeviceSlaveInfo>) bundle.getSerializable("deviceInfo");
                    // A null or empty slave list clears mainSync but leaves isMax as it was.
                    if (ds == null || ds.size() == 0) {
                        mainSync = false;
                        logShow("slave is null");
                    } else {
                        getSlaveDevices(ds);
                    }
                }
                    break;

                case Constants.MSG_GET_DEVICES_SYNC_INFO_FAIL: {
                    logShow("MSG_GET_DEVICES_SYNC_INFO_FAIL");
                    // Unlike an empty result, a failure clears both mainSync and isMax.
                    mainSync = false;
                    isMax = false;
                }
                    break;

                case Constants.MSG_GET_MUL_VOLUME_SUCC: {
                    // Volume and channel arrive in arg1, not in the Bundle.
                    volume = msg.arg1;
                    logShow("MSG_GET_MUL_VOLUME_SUCC: " + volume);
                }
                    break;

                case Constants.MSG_GET_MUL_VOLUME_FAIL: {
                    Log.e(TAG, "MSG_GET_MUL_VOLUME_FAIL");
                }
                    break;

                case Constants.MSG_GET_MUL_CHANNEL_SUCC: {
                    channel = msg.arg1;
                    logShow("MSG_GET_MUL_CHANNEL_SUCC: " + channel);
                }
                    break;

                case Constants.MSG_GET_MUL_CHANNEL_FAIL: {
                    Log.e(TAG, "MSG_GET_MUL_CHANNEL_FAIL");
                }
                    break;

                default:
                    break;
            }

        }
    };

    public Device() {

    }

    public Device(String ip, String mac, String name, String version) {
        this.ip = ip;
        this.mac = mac;
        this.name = name;
        this.version = version;
    }

    /**
     * Requests info for the current ip; DLNAContainer.addDevice calls this and getProgress on each
     * new entry.
     */
    public void getDevicesInfo() {
        DevicesInfo dInfo = new DevicesInfo(null, mHandler);
        try {
            dInfo.getDevicesInfo(ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getProgress() {
        BothUpdate hu = new BothUpdate(null, mHandler);
        try {
            hu.status(ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync messages that reach mHandler rebuild mSubDevices and set mainSync and isMax.
     */
    public void getDeviceSync() {
        DevicesSync device = new DevicesSync(mHandler);
        try {
            logShow("ip: " + ip);
            device.getDevicesSyncEx(ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getSlaveDevices(List<DeviceSlaveInfo> ds) {
        mSubDevices.clear();
        for (DeviceSlaveInfo deviceSlaveInfo : ds) {
            if (deviceSlaveInfo.getConnected()) {
                mSubDevices.add(deviceSlaveInfo.getHost());
            }
        }
        for (DeviceSlaveEntity device : mSubDevices) {
            if (device.getIp().equals("10.10.10.254")) {
                // The break right after remove ends the for-each before its iterator sees the
                // changed list, which would otherwise throw ConcurrentModificationException.
                mSubDevices.remove(device);
                break;
            }
        }
        if (mSubDevices.size() > 0) {
            mainSync = true;
        } else {
            mainSync = false;
        }

        // isMax needs exactly three hosts; a count above three clears it too.
        if (mSubDevices.size() == 3) {
            isMax = true;
        } else {
            isMax = false;
        }
    }

    public void getVolByHttp() {
        // Volume and channel reads run only for a non-sub device; for a sub device these calls do
        // nothing.
        if (subDevice == false) {
            getMulVol();
        }
    }

    public void getChannelByHttp() {
        if (subDevice == false) {
            getMulChannel();
        }
    }

    /**
     * A sub device goes through the slave request, which also passes this device's MAC; any other
     * device sets the channel directly.
     */
    public void setChannelByHttp(int channel) {
        if (subDevice == false) {
            setMulChannel(channel);
        } else {
            setSlaveChannel(channel);
        }
    }

    /**
     * Same split as for the channel: slave volume with the MAC for a sub device, master volume
     * otherwise.
     */
    public void setVolByHttp(int progress) {
        if (subDevice == true) {
            setSlaveVol(progress);
        } else {
            setMulVol(progress);
        }
    }

    /**
     * Unlike the DevicesSync calls, the Channel calls here are made without a JSONException catch.
     */
    private void getMulChannel() {
        Channel channel = new Channel(mHandler);
        logShow("ip: " + ip);
        channel.getMulChannel(ip);
    }

    private void setMulChannel(int chan) {
        Channel channel = new Channel(mHandler);
        logShow("ip: " + ip);
        channel.setMulChannel(ip, chan);
    }

    private void setSlaveChannel(int chan) {
        DevicesSync device = new DevicesSync(mHandler);
        logShow("ip: " + ip);
        device.setSlaveChannel(ip, chan, mac);
    }

    private void setMulVol(int progress) {
        DevicesSync device = new DevicesSync(mHandler);
        try {
            logShow("ip: " + ip);
            device.setMulVol(ip, progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setSlaveVol(int progress) {
        DevicesSync device = new DevicesSync(mHandler);
        try {
            logShow("ip: " + ip);
            device.setSlaveVol(ip, progress, mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getMulVol() {
        DevicesSync device = new DevicesSync(mHandler);
        try {
            logShow("ip: " + ip);
            device.getMulVol(ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getTAG() {
        return TAG;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBatteryPercent() {
        return BatteryPercent;
    }

    public boolean isSubDevice() {
        return subDevice;
    }

    public void setSubDevice(boolean subDevice) {
        this.subDevice = subDevice;
    }

    public boolean isMainSync() {
        return mainSync;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    /**
     * Returns the live list, not a copy; each successful sync message clears and refills it.
     */
    public ArrayList<DeviceSlaveEntity> getmSubDevices() {
        return mSubDevices;
    }

    public boolean isMax() {
        return isMax;
    }

    public String getProject() {
        return project;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "Device{" +
                "ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", BatteryPercent='" + BatteryPercent + '\'' +
                ", subDevice=" + subDevice +
                ", mainSync=" + mainSync +
                ", ssid='" + ssid + '\'' +
                ", newVersion=" + newVersion +
                ", mSubDevices=" + mSubDevices +
                ", isMax=" + isMax +
                ", project='" + project + '\'' +
                ", volume=" + volume +
                ", channel=" + channel +
                '}';
    }

    /**
     * Logs at error level, so these routine messages show up as errors in the log.
     */
    public void logShow(String text) {
        Log.e(TAG, text);
    }
}
