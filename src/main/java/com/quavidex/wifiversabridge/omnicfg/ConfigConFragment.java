/*
 * Sends Wi-Fi credentials (the ssid and password from the fragment's arguments) to a device
 * through OmniCfgSender, then waits up to 120 seconds for a result. onCreateView sets up and
 * starts the sender library and registers a broadcast receiver. One second later it sends the
 * credentials and starts a timer that ticks once per second. If a broadcast carrying the device IP
 * arrives first, configuration is torn down and the host activity shows the success screen. If the
 * counter reaches 120 first, the activity shows the failure screen. The fragment must be hosted by
 * ConfigDialogActivity, because it casts getActivity() to that class.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifiversabridge.R;
import com.seltalin.omnicfgprivatelib.contants.Constants;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;
import com.seltalin.omnicfgprivatelib.utils.OmniCrypt;

import java.util.ArrayList;

public class ConfigConFragment extends Fragment implements IWifiSenderCallback {

    private final static String TAG = ConfigConFragment.class.getSimpleName();
    // 设置config配置时间
    private final static int CONFIGTIME = 120;

    private OmniCfgSender omniCfgSender = null;
    private ConfigDialogActivity mContext;
    private String mSsid;
    private String mPassword;
    /**
     * Seconds elapsed since the timer task first ran; every teardown path resets it to 0.
     */
    private int configTime = 0;
    /**
     * Set true in onCreateView and false in onDestroyView, so the one-second delayed start does
     * nothing if the view is destroyed before it fires.
     */
    private boolean isViewCreated = false;
    private TextView tvBack;
    /**
     * Both posting and cancelling the timeout go through this handler; removeCallbacks(task) only
     * cancels posts made through this same handler.
     */
    private Handler mHandler = new Handler();
    private WifiUdpReceiver receiver;
    /**
     * Timeout tick: after the first post it re-posts itself every 1000 ms, so the 120th run
     * happens about 120 seconds later, shows the failure screen and stops rescheduling.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            configTime++;
            // Equality rather than >= works because configTime is reset to 0 whenever the task is
            // removed, so the count cannot skip past 120.
            if (configTime == CONFIGTIME) {
                ((ConfigDialogActivity) getActivity()).replaceFailFragment();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_con, container, false);
        isViewCreated = true;
        mContext = (ConfigDialogActivity) getActivity();
        // The bundle is filled by ConfigDialogActivity.replaceConFragment under these same two
        // keys; without arguments the next line throws.
        Bundle bundle = getArguments();
        mSsid = bundle.getString("com.quavidex.wifiaudio.intent.ssid");
        mPassword = bundle.getString("com.quavidex.wifiaudio.intent.pwd");
        Log.e(TAG, "mSsid: " + mSsid);
        // Must run before configOmni, which silently does nothing while omniCfgSender is null.
        initOmniCfg();
        // This is a separate Handler from mHandler, so removeCallbacks(task) never cancels it; the
        // isViewCreated check below covers a destroyed view instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewCreated) {
                    configOmni();
                    mHandler.post(task);
                }
            }
        }, 1000);
        LinearLayout back = (LinearLayout) layout
                .findViewById(R.id.veasy_link_next);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ConfigDialogActivity) getActivity()).popStackBack();
            }
        });

        // The receiver is registered with the activity and is removed in onDestroyView.
        registReceiver();
        return layout;
    }

    private void registReceiver() {
        // The null check keeps a second call from registering a duplicate receiver.
        if (receiver == null) {
            receiver = new WifiUdpReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
            getActivity().registerReceiver(receiver, iFilter);
        }
    }

    private void unregistReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            // Cleared so that a repeated unregister is skipped and a later registration can create
            // a fresh receiver.
            receiver = null;
        }
    }

    /** 发送配网信息 **/
    private void configOmni() {
        // Skipped once closeOmniCfg has cleared the sender.
        if (omniCfgSender != null) {
            omniCfgSender.clearNetworkId();
            Log.e(TAG, "configOmni: ssid: " + mSsid);
            // The boolean result is only logged; success is detected later by WifiUdpReceiver, not
            // from this return value.
            boolean result = omniCfgSender.oneKeyConfiguration(mSsid, mPassword);
            Log.e(TAG, "result: " + result);
        }
    }

    /** 初始化配网库 **/
    private void initOmniCfg() {
        // Reuses an existing sender instead of creating a second callback target.
        if (omniCfgSender == null) {
            omniCfgSender = new OmniCfgSender(getActivity(), this);
        }
        // Thresholds and settings are static, library-wide values, so they are applied before the
        // sender's thread and UDP server start.
        initThreshold();
        setOmniConfig();
        if (omniCfgSender != null) {
            omniCfgSender.startThread();
            omniCfgSender.startUdpServer();
            omniCfgSender.clearNetworkId();
        }
    }

    /** 关闭配网库 **/
    private void closeOmniCfg() {
        // Safe to call twice: the sender is nulled at the end. On the success path removeConfig
        // closes it first, and the later call from onDestroyView does nothing.
        if (omniCfgSender != null) {
            omniCfgSender.stopProbing(false);
            omniCfgSender.stopThread();
            omniCfgSender.stopUdpServer();
            omniCfgSender.clearNetworkId();
            // Uses the same activity that the sender was built with in initOmniCfg.
            omniCfgSender.unRegister(getActivity());
            omniCfgSender = null;
        }
    }

    /** 移除配置 **/
    private void removeConfig() {
        // Stops the sender and the timeout before the success screen is shown, so the timer cannot
        // later replace it with the failure screen.
        configTime = 0;
        closeOmniCfg();
        mHandler.removeCallbacks(task);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown mirrors onCreateView: it stops the sender and the timer, then unregisters the
        // receiver, then clears the flag that guards the delayed start.
        closeOmniCfg();
        mHandler.removeCallbacks(task);
        configTime = 0;
        unregistReceiver();
        isViewCreated = false;
    }

    /**
     * Cancels the timer again, tells other receivers the device IP via ACTION_DEVICE_RESET, and
     * only then swaps in the success screen.
     */
    private void success(String ip) {
        mHandler.removeCallbacks(task);
        //通知添加设备
        Intent i = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
        i.putExtra("deviceIP", ip);
        getActivity().sendBroadcast(i);

        //跳转配网成功界面
        ((ConfigDialogActivity) getActivity()).replaceSuccessFragment(ip);
    }

    @Override
    public void onShowApplyFailMessage(int code, String message) {

    }

    /**
     * 配网成功回调
     */
    @Override
    public void onConfigDeviceSuccess(OmniCfgReceiver receiver) {
        // Builds a multi-line summary of the configured device for logging only; the screen change
        // is driven by WifiUdpReceiver, not by this callback.
        String str = "Mac:" + receiver.getDeviceMac() + "\n" + "IP:"
                + receiver.getAddress() + "\n" + "APInfo:" + receiver.getDeviceApInfo()
                + "\n" + "ProductId:" + receiver.getProductId() + "\n"
                + "ConfigTimeout:" + receiver.getConfigTimeout() + "\n"
                + "ApType:" + receiver.getDeviceApType() + "\n"
                + "ServiceAddress:" + receiver.getServiceAddress() + "\n"
                + "SsidMac:" + receiver.getSsidMac() + "\n" + "VendorId:"
                + receiver.getVendorId() + "\n" + "Json:" + receiver.getJsonUdpData();
        logshow(str);
    }

    /** 配网失败回调 目前未使用 **/
    @Override
    public void onConfigAllDevicesFailed(String message) {

    }

    /** 配网成功回调 目前未使用 **/
    @Override
    public void onConfigAllDevicesSuccess() {

    }

    /**
     * 探测设备回调
     */
    @Override
    public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers) {
        // Logs each probed device address, or a bare marker when the probe list is empty.
        if (receivers.size() != 0) {
            for (int j = 0; j < receivers.size(); j++) {
                logshow("onUpdateProbeInfo:" + receivers.get(j).getAddress());
            }
        } else {
            logshow("onUpdateProbeInfo");
        }
    }

    /**
     * All durations are in milliseconds; for example, 120 * 1000 = 120000 ms total apply time, the
     * same length as the fragment's 120 one-second ticks.
     */
    private void initThreshold() {
        // The Time that will last in loop probing!(searching device for
        // sender)
        Constants.Threshold.setSearchDeviceTime(20 * 1000);
        Constants.Threshold.setGetDeviceIpTime(30 * 1000);
        Constants.Threshold.setTotalApplyTime(120 * 1000);
        Constants.Threshold.setScreenOffTimeout(180 * 1000);
        Constants.Threshold.setCmdDataLength(18);
        Constants.Threshold.setApplyRetryCount(2);
        Constants.Threshold.setProbeMinIntervalTime(1000);
        Constants.Threshold.setApplyMinIntervalTime(10 * 1000);
        Constants.Threshold.setProbeDevicePeriod(2000);
        Constants.Threshold.setServiceDiscoverPeriod(1000);
        Constants.Threshold.setUpdateTimeoutPeriod(1000);
        Constants.Threshold.setWaitDeviceResponse(120 * 1000);
        Constants.Threshold.setConnectOnlyApModeTime(40 * 1000);
        Constants.Threshold.setObtainIpWaitTime(12 * 1000);
    }

    /**
     * These settings are static and shared across the library; they are reapplied on every
     * initOmniCfg call.
     */
    private void setOmniConfig() {
        OmniSetting.setVendorId(1);
        OmniSetting.setDeviceMode(3);
        OmniSetting.setbShowDebugInfo(true);
        OmniCrypt.getInstance().setPhase("MONTAGE".getBytes());
        OmniSetting.setLoginName("admin");
        OmniSetting.setDefaultPass("admin");
        OmniSetting.setbDeviceNeedAuth(false);
        OmniSetting.setbSupportPassChange(false);
        OmniSetting.setbKeepScreenOn(true);
        OmniSetting.setIsDataEncrypt(true);
        OmniSetting.setbWispCanApply(true);
        OmniSetting.setSelectedSolution(1);
    }

    //////////// below for interface, not to use temporarily ////////////

    @Override
    public void onGetDeviceAddressSuccess(String address) {

    }

    @Override
    public void onGetDeviceAddressFailed() {

    }

    @Override
    public void onChangeDevicePassSuccess() {

    }

    @Override
    public void onChangeDevicePassFailed() {

    }

    @Override
    public void onGetDeviceStatusSuccess(String status) {

    }

    @Override
    public void onGetDeviceStatusFailed() {

    }

    @Override
    public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers) {

    }

    @Override
    public void onGetProbeInfoFailed() {

    }

    @Override
    public void onApplyWifiConfigSuccess() {

    }

    @Override
    public void onApplyWifiConfigFailed() {

    }

    /**
     * 以下回调接口暂时未使用到
     */
    @Override
    public void onConfigInDirectModeSuccess() {
    }

    @Override
    public void onConfigInDirectModeFailed(String message) {
    }

    @Override
    public void onAuthDevicePassSuccess() {
    }

    @Override
    public void onAuthDevicePassFailed(boolean retry) {
    }

    @Override
    public void onSetNonceSuccess(int nonce, boolean ok) {

    }

    @Override
    public void onSetDevicePassSuccess() {

    }

    @Override
    public void onSetWifiInfoSuccess() {

    }

    @Override
    public void onSetChangePassSuccess() {

    }

    /** 通过UDP接收配网后的IP地址 **/
    private class WifiUdpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the only action added to the IntentFilter in registReceiver.
            if (intent.getAction().equals("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP")) {
                // If the extra is missing this is null, and it is passed on unchanged to
                // success().
                String ip = intent.getStringExtra("deviceIP");
                // Teardown runs before success(), so the sender and timer are stopped before the
                // screen changes.
                removeConfig();
                success(ip);
            }
        }
    }

    /** log输出 **/
    private void logshow(String s) {
        // All diagnostics go out at error level under TAG.
        Log.e(TAG, s);
    }

}
