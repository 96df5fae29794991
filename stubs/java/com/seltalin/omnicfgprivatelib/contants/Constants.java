/*
 * Replacement for the OmniCfg library (com.seltalin.omnicfgprivatelib), which cannot be had.
 * The timing thresholds ConfigConFragment sets. OmniCfgSender resends the credentials every probe
 * interval; the others tune the real library's radio encoding and retries, which this loopback
 * replacement does not have, so they change nothing.
 */
package com.seltalin.omnicfgprivatelib.contants;

public class Constants {

    public static class Threshold {
        /** Milliseconds between two sends of the credentials. */
        public static volatile int probeMinIntervalTime = 1000;

        public static void setProbeMinIntervalTime(int t) {
            probeMinIntervalTime = t;
        }

        public static void setSearchDeviceTime(int t) { }
        public static void setGetDeviceIpTime(int t) { }
        public static void setTotalApplyTime(int t) { }
        public static void setScreenOffTimeout(int t) { }
        public static void setCmdDataLength(int n) { }
        public static void setApplyRetryCount(int n) { }
        public static void setApplyMinIntervalTime(int t) { }
        public static void setProbeDevicePeriod(int t) { }
        public static void setServiceDiscoverPeriod(int t) { }
        public static void setUpdateTimeoutPeriod(int t) { }
        public static void setWaitDeviceResponse(int t) { }
        public static void setConnectOnlyApModeTime(int t) { }
        public static void setObtainIpWaitTime(int t) { }
    }
}
