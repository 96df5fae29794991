/*
 * Wraps one WifiManager taken from the application context and caches two snapshots of it. The
 * saved-network list is filled by getConfiguration and read by IsConfigurationList. The connection
 * info is read once in the constructor and again on each getConnectedInfo. A caller scans with
 * WifiStartScan, reads getScanResults, saves a network with AddWifiConfig and joins it by id with
 * ConnectWifi.
 */
package com.quavidex.wifiversabridge.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The phone's Wi-Fi for the direct setup: scan, saved networks, joining a network.
 */
public class WifiUtils {

    private WifiManager localWifiManager;
    /**
     * Null until getConfiguration runs, and only as fresh as that call. IsConfigurationList treats
     * null as no saved networks.
     */
    private List<WifiConfiguration> wifiConfigList;
    private WifiInfo wifiConnectedInfo;

    public WifiUtils(Context context) {
        localWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        getConnectedInfo();
    }

    /** Constants.SECURITY_* of a scanned network. WAPI is checked first: "WAPI-PSK" holds "PSK". */
    public static int getSecurity(ScanResult result) {
        String cap = result.capabilities;
        // Checks run top to bottom and the first match wins. For example, "[WPA2-PSK-CCMP][ESS]"
        // reaches SECURITY_PSK, "[WPA2-EAP-CCMP]" falls through to SECURITY_EAP, and "[ESS]" alone
        // gives SECURITY_NONE.
        if (cap.contains("WAPI-PSK")) {
            return Constants.SECURITY_WAPI_PSK;
        } else if (cap.contains("WAPI-CERT")) {
            return Constants.SECURITY_WAPI_CERT;
        } else if (cap.contains("WEP")) {
            return Constants.SECURITY_WEP;
        } else if (cap.contains("PSK")) {
            return Constants.SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return Constants.SECURITY_EAP;
        }
        return Constants.SECURITY_NONE;
    }

    /** Constants.WIFI_AUTH_* of a scanned network, as wlanConnectAp takes it; WPA2 (RSN) wins. */
    public static int getWifiAuth(ScanResult result) {
        String cap = result.capabilities;
        // "WPA2-PSK" does not contain "WPA-PSK", so both words are tested. A network offering
        // both, as "[WPA-PSK-CCMP][WPA2-PSK-CCMP]", returns WIFI_AUTH_WPA2_PSK because that test
        // comes first.
        if (cap.contains("WPA2-PSK") || cap.contains("RSN-PSK")) {
            return Constants.WIFI_AUTH_WPA2_PSK;
        } else if (cap.contains("WPA-PSK")) {
            return Constants.WIFI_AUTH_WPA_PSK;
        } else if (cap.contains("WPA2-EAP") || cap.contains("RSN-EAP")) {
            return Constants.WIFI_AUTH_WPA2;
        } else if (cap.contains("WPA-EAP")) {
            return Constants.WIFI_AUTH_WPA;
        } else if (cap.contains("WEP")) {
            return Constants.WIFI_AUTH_WEP;
        }
        return Constants.WIFI_AUTH_NONE;
    }

    public void WifiOpen() {
        if (!localWifiManager.isWifiEnabled()) {
            localWifiManager.setWifiEnabled(true);
        }
    }

    public void WifiStartScan() {
        localWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return localWifiManager.getScanResults();
    }

    /** Reads the saved networks that IsConfigurationList looks through. */
    public void getConfiguration() {
        wifiConfigList = localWifiManager.getConfiguredNetworks();
    }

    /** Ids of the saved networks named SSID (quoted, as saved networks keep it). */
    public Queue<Integer> IsConfigurationList(String SSID) {
        Queue<Integer> ids = new LinkedList<Integer>();
        if (wifiConfigList != null) {
            for (WifiConfiguration config : wifiConfigList) {
                // SSID.equals throws when SSID is null. Duplicate saved entries of one name all go
                // into the queue, in list order.
                if (SSID.equals(config.SSID)) {
                    ids.add(config.networkId);
                }
            }
        }
        return ids;
    }

    /**
     * Saves the scanned network ssid: type 0 as an open network, else with the password, as WEP
     * key or pre-shared key by its security. Returns the network id, -1 if not scanned or refused.
     */
    public int AddWifiConfig(List<ScanResult> wifiList, String ssid, String pwd, int type) {
        for (ScanResult wifi : wifiList) {
            if (wifi.SSID.equals(ssid)) {
                WifiConfiguration config = new WifiConfiguration();
                // Saved configurations take the SSID in double quotes, so HomeNet is stored with
                // quotes around it, the form IsConfigurationList compares against.
                config.SSID = "\"" + ssid + "\"";
                if (type == 0) {
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else if (getSecurity(wifi) == Constants.SECURITY_WEP) {
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    // A WEP key in double quotes is read as ASCII text rather than hex, and slot 0
                    // is both filled and chosen for sending.
                    config.wepKeys[0] = "\"" + pwd + "\"";
                    config.wepTxKeyIndex = 0;
                } else {
                    config.preSharedKey = "\"" + pwd + "\"";
                }
                // addNetwork returns -1 when the system refuses the configuration, the same value
                // this method gives for an SSID missing from the scan.
                return localWifiManager.addNetwork(config);
            }
        }
        return -1;
    }

    /** Enables the saved network and joins it. */
    public boolean ConnectWifi(int wifiId) {
        boolean enabled = localWifiManager.enableNetwork(wifiId, true);
        // reconnect runs even if enableNetwork failed; the returned value reports only whether
        // enabling succeeded.
        localWifiManager.reconnect();
        return enabled;
    }

    public void getConnectedInfo() {
        wifiConnectedInfo = localWifiManager.getConnectionInfo();
    }

    public WifiInfo getWifiConnectedInfo() {
        return wifiConnectedInfo;
    }

    public WifiManager getLocalWifiManager() {
        return localWifiManager;
    }
}
