/*
 * Replacement for the OmniCfg library (com.seltalin.omnicfgprivatelib), which cannot be had.
 * What a configured device reports about itself, as ConfigConFragment's callbacks read it. The
 * loopback replacement has no reply channel (the speaker announces to the app's UDP server), so
 * OmniCfgSender never hands one out.
 */
package com.seltalin.omnicfgprivatelib.utils;

public class OmniCfgReceiver {
    private String deviceMac, address, deviceApInfo, serviceAddress, ssidMac, jsonUdpData;
    private int productId, configTimeout, deviceApType, vendorId;

    public String getDeviceMac() { return deviceMac; }
    public String getAddress() { return address; }
    public String getDeviceApInfo() { return deviceApInfo; }
    public int getProductId() { return productId; }
    public int getConfigTimeout() { return configTimeout; }
    public int getDeviceApType() { return deviceApType; }
    public String getServiceAddress() { return serviceAddress; }
    public String getSsidMac() { return ssidMac; }
    public int getVendorId() { return vendorId; }
    public String getJsonUdpData() { return jsonUdpData; }
}
