/*
 * Finds the phone's own IPv4 address by walking every network interface and each of its addresses.
 */
package com.quavidex.wifiversabridge.utils;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtils {
    private static final String TAG = IpUtils.class.getSimpleName();

    /**
     * The phone's own address: the first IPv4 address of the network interfaces that is not a
     * loopback address, or null when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress inetAddress = addrs.nextElement();
                    // Interfaces come in the order the system lists them, so with several active
                    // networks (say Wi-Fi and mobile data) the first non-loopback IPv4 address
                    // wins, which need not be the Wi-Fi one. IPv6 addresses are skipped.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getLocalIpAddress: " + e);
        }
        return null;
    }
}
