/*
 * Replacement for the OmniCfg library (com.seltalin.omnicfgprivatelib), which cannot be had.
 * The settings ConfigConFragment makes (vendor, device login, encryption, debug output) belong to
 * the real library's radio protocol. This replacement sends plain JSON to the speaker stand-in on
 * loopback, so they change nothing.
 */
package com.seltalin.omnicfgprivatelib.contants;

public class OmniSetting {
    public static void setVendorId(int id) { }
    public static void setDeviceMode(int mode) { }
    public static void setbShowDebugInfo(boolean b) { }
    public static void setLoginName(String name) { }
    public static void setDefaultPass(String pass) { }
    public static void setbDeviceNeedAuth(boolean b) { }
    public static void setbSupportPassChange(boolean b) { }
    public static void setbKeepScreenOn(boolean b) { }
    public static void setIsDataEncrypt(boolean b) { }
    public static void setbWispCanApply(boolean b) { }
    public static void setSelectedSolution(int s) { }
}
