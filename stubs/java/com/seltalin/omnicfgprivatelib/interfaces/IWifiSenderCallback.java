/*
 * Replacement for the OmniCfg library (com.seltalin.omnicfgprivatelib), which cannot be had.
 * The sender's callbacks, as ConfigConFragment implements them.
 */
package com.seltalin.omnicfgprivatelib.interfaces;

import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;

import java.util.ArrayList;

public interface IWifiSenderCallback {
    void onShowApplyFailMessage(int code, String message);
    void onConfigDeviceSuccess(OmniCfgReceiver receiver);
    void onConfigAllDevicesFailed(String message);
    void onConfigAllDevicesSuccess();
    void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers);
    void onGetDeviceAddressSuccess(String address);
    void onGetDeviceAddressFailed();
    void onChangeDevicePassSuccess();
    void onChangeDevicePassFailed();
    void onGetDeviceStatusSuccess(String status);
    void onGetDeviceStatusFailed();
    void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers);
    void onGetProbeInfoFailed();
    void onApplyWifiConfigSuccess();
    void onApplyWifiConfigFailed();
    void onConfigInDirectModeSuccess();
    void onConfigInDirectModeFailed(String message);
    void onAuthDevicePassSuccess();
    void onAuthDevicePassFailed(boolean retry);
    void onSetNonceSuccess(int nonce, boolean ok);
    void onSetDevicePassSuccess();
    void onSetWifiInfoSuccess();
    void onSetChangePassSuccess();
}
