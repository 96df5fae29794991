/*
 * Keeps one process-wide list of discovered devices, with duplicates found by MAC address, lookup
 * by IP or MAC, and removal by device, MAC or IP. Every read and write of the list locks on the
 * static list itself. A successful add broadcasts DOSS_EGO_ACTION_DEVICE_ADD through the
 * application context, and the removal calls broadcast DOSS_EGO_ACTION_DEVICE_REMOVE, so listeners
 * can read the list again with getDevices. A device whose MAC equals the one given to
 * setSyncDevice is refused until clearSyncDevice is called. Adding a device also starts its info
 * and update-status requests.
 */
package com.quavidex.wifiversabridge.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.wifiversabridge.DossEGoAplication;

import java.util.ArrayList;
import java.util.List;

public class DLNAContainer {
    private static final String TAG = "DLNAContainer";
    /**
     * Static and shared by all callers; it is also the lock object, so every method that reads or
     * changes it synchronizes on it.
     */
    private static List<Device> mDevices = new ArrayList<Device>();
    /**
     * Created eagerly; the private constructor keeps it the only instance, returned by
     * getInstance.
     */
    private final static DLNAContainer mDLNAContainer = new DLNAContainer();
    /**
     * MAC that addDevice refuses; null means none is refused. Compared ignoring case.
     */
    private String syncDeviceMac = null; // 同歩设备

    private DLNAContainer() {

    }

    public static DLNAContainer getInstance() {
        return mDLNAContainer;
    }

    public void addDevice(Device mDevice) {
        // A device whose MAC matches the sync MAC, ignoring case, is logged and dropped, with no
        // broadcast.
        if ((syncDeviceMac != null) && (syncDeviceMac.equalsIgnoreCase(mDevice.getMac()))) {
            Log.e(TAG, "Devices add a device" + mDevice.getMac() + "but is syncDeviceUdn");
        } else {
            synchronized (mDevices) {
                Context cxt = DossEGoAplication.getInstance().getApplicationContext();
                final int size = mDevices.size();
                String mac = "";
                // Duplicates are found by MAC ignoring case, so "AA:BB" and "aa:bb" count as the
                // same device; the existing entry is kept and no broadcast is sent.
                for (int i = 0; i < size; i++) {
                    mac = mDevices.get(i).getMac();
                    if (mDevice.getMac().equalsIgnoreCase(mac)) {
                        Log.i(TAG, "device exist return: " + mDevice.toString());
                        return;
                    }
                }
                mDevices.add(mDevice);
                // Each new entry has its info and update-status requests started while the lock is
                // still held.
                mDevice.getDevicesInfo();
                mDevice.getProgress();
                Log.e(TAG, "Devices add a device: " + mDevice.toString());
                Intent intent = new Intent("DOSS_EGO_ACTION_DEVICE_ADD");
                cxt.sendBroadcast(intent);
            }
        }
    }

    public void removeDevice(Device mDevice) {
        synchronized (mDevices) {
            Context cxt = DossEGoAplication.getInstance().getApplicationContext();
            final int size = mDevices.size();
            String mac = "";

            // size is read once, so the loop must stop after removing: going on would shift later
            // entries down one index and run past the end. Only the first match is removed.
            for (int i = 0; i < size; i++) {
                mac = mDevices.get(i).getMac();
                if (mDevice.getMac().equalsIgnoreCase(mac)) {
                    mDevices.remove(i);
                    break;
                }
            }

            // The remove broadcast goes out even when no entry matched.
            Intent intent = new Intent("DOSS_EGO_ACTION_DEVICE_REMOVE");
            cxt.sendBroadcast(intent);
        }
    }

    public void removeDevice(final String mac) {
        // A null or empty MAC does nothing and sends no broadcast.
        if (!TextUtils.isEmpty(mac)) {
            synchronized (mDevices) {
                Context cxt = DossEGoAplication.getInstance().getApplicationContext();
                final int size = mDevices.size();
                String devMac = "";

                for (int i = 0; i < size; i++) {
                    devMac = mDevices.get(i).getMac();
                    // A listed entry with an empty MAC is skipped, and the search goes on.
                    if (TextUtils.isEmpty(devMac)) {
                        continue;
                    }
                    if (mac.equalsIgnoreCase(devMac)) {
                        mDevices.remove(i);
                        break;
                    }
                }

                Intent intent = new Intent("DOSS_EGO_ACTION_DEVICE_REMOVE");
                cxt.sendBroadcast(intent);
            }
        }
    }

    // 根据ip删除设备
    public void removeDeviceByIp(final String ip) {
        synchronized (mDevices) {
            Context cxt = DossEGoAplication.getInstance().getApplicationContext();
            final int size = mDevices.size();
            String devMac = "";

            // Compares IPs ignoring case and removes only the first match; the broadcast is sent
            // either way.
            for (int i = 0; i < size; i++) {
                devMac = mDevices.get(i).getIp();
                if (ip.equalsIgnoreCase(devMac)) {
                    mDevices.remove(i);
                    break;
                }
            }

            Intent intent = new Intent("DOSS_EGO_ACTION_DEVICE_REMOVE");
            cxt.sendBroadcast(intent);
        }
    }

    public void removeAllDevice() {
        synchronized (mDevices) {
            Context cxt = DossEGoAplication.getInstance().getApplicationContext();
            mDevices.clear();
            Intent intent = new Intent("DOSS_EGO_ACTION_DEVICE_REMOVE");
            cxt.sendBroadcast(intent);
        }
    }

    public static List<Device> getDevices() {
        synchronized (mDevices) {
            // Returns a copy made under the lock, so callers can iterate it without locking; the
            // Device objects in it are the same shared instances.
            return new ArrayList<Device>(mDevices);
        }
    }

    // 根据ip获取设备
    public Device getDevice(String ip) {
        synchronized (mDevices) {
            for (Device device : mDevices) {
                if (device.getIp().equalsIgnoreCase(ip)) {
                    return device;
                }
            }
        }
        // Never returns null: an unknown IP yields a new Device with only that IP set and empty
        // MAC, name and version, and it is not added to the list.
        return new Device(ip, "", "", "");
    }

    // 根据mac获取设备
    public Device getDeviceByMac(String mac) {
        synchronized (mDevices) {
            for (Device device : mDevices) {
                if (device.getMac().equalsIgnoreCase(mac)) {
                    return device;
                }
            }
        }
        // Likewise, an unknown MAC yields a new unlisted Device with empty IP, name and version.
        return new Device("", mac, "", "");
    }

    public void setSyncDevice(String syncDevice) {
        // Affects later addDevice calls only; a device already listed with this MAC stays in the
        // list.
        syncDeviceMac = syncDevice;
    }

    public void clearSyncDevice() {
        syncDeviceMac = null;
    }
}
