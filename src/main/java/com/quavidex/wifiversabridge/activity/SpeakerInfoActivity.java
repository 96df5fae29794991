/*
 * Shows the details of one speaker, looked up by the IP in the launching intent, and sends the
 * device commands offered on that screen. onCreate fills in the name and battery from the DLNA
 * device list, then starts an info request and an update-progress query. Each request helper is
 * given mHandler and replies with a message code that picks a branch in handleMessage, which fills
 * the text views or closes the loading dialog. Clicks open the Alexa, language or firmware screens
 * or start a restore-to-default request through RemoveDialog. A broadcast receiver tracks login,
 * logout and finish events.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.alexahttp.AmazonLogin;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.entity.DeviceInfoEntity;
import com.quavidex.wifiversabridge.entity.ProgressEntity;
import com.quavidex.wifiversabridge.http.BluetoothUpdate;
import com.quavidex.wifiversabridge.http.BothUpdate;
import com.quavidex.wifiversabridge.http.DevicesInfo;
import com.quavidex.wifiversabridge.http.Recovery;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.utils.ToastUI;
import com.quavidex.wifiversabridge.widget.LoadingDialog;
import com.quavidex.wifiversabridge.widget.RemoveDialog;

import org.json.JSONException;

public class SpeakerInfoActivity extends BaseActivity {

    private static final String TAG = SpeakerInfoActivity.class.getSimpleName();


    /**
     * These fields are filled by ButterKnife.bind in onCreate and nulled by the binder's unbind,
     * and they are package-private so the binder can assign them.
     */
    @Bind(R.id.tv_battery)
    TextView tvBattery;
    @Bind(R.id.iv_battery)
    ImageView ivBattery;
    @Bind(R.id.tv_new)
    TextView tvNew;

    @Bind(R.id.v_back)
    LinearLayout vBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.tv_speaker)
    TextView tvSpeaker;
    @Bind(R.id.tv_amazon)
    TextView tvAmazon;
    @Bind(R.id.tv_amazon_languages)
    TextView tvAmazonLanguages;
    @Bind(R.id.tv_ssid)
    TextView tvSsid;
    @Bind(R.id.tv_firmware)
    TextView tvFirmware;
    @Bind(R.id.tv_ip)
    TextView tvIp;
    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.tv_mac)
    TextView tvMac;
    @Bind(R.id.tv_release)
    TextView tvRelease;
    @Bind(R.id.tv_bluetooth_version)
    TextView tvBluetoothVersion;
    @Bind(R.id.tv_conexant_version)
    TextView tvConexantVersion;
    @Bind(R.id.tv_update)
    RelativeLayout tvUpdate;
    @Bind(R.id.tv_remove)
    TextView tvRemove;
    /**
     * This is the private code for the loading-dialog timeout. It shares handleMessage's switch
     * with the Constants codes, so it must not equal any of them.
     */
    private static final int MSG_CLOSE_LOADING_DIALOG = 10001;
    /**
     * 1000 * 10 = 10,000 ms, which is the longest the loading dialog stays up when no reply
     * message closes it first.
     */
    private static final int TIME_DELAY = 1000 * 10;

    /**
     * Becomes true after a login-status success reply or a login broadcast, and false after the
     * init, fail or in-progress replies or a logout broadcast.
     */
    private boolean login;
    /**
     * True only when the AmazonAuthorizationManager in onCreate was built without throwing
     * IllegalArgumentException.
     */
    private boolean isKeyValid = false;
    private AmazonAuthorizationManager mAuthManager = null;
    private LoginReceiver mReceiver;
    private Context mContext;
    /**
     * Starts empty and takes the device's IP only when a device is found. The reset, Bluetooth
     * update, progress and login-status requests and the firmware screen all use this value.
     */
    private String deviceIP = "";
    private int resultCount;
    private Device device;
    private LoadingDialog loadingDialog;
    /**
     * Alexa登录相关
     */
    private AmazonLogin amazonLogin = null;

    /**
     * Created on the thread that runs onCreate, so its branches may touch views, and every request
     * helper posts its reply here. The mContext check turns messages that arrive after onDestroy
     * has cleared mContext into no-ops.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_CLOSE_LOADING_DIALOG:
                        dismissDialog();
                        break;
                    // This message is the only path to removeDevice, and RemoveDialog is given
                    // this handler in onViewClicked.
                    case Constants.MSG_REMOVE_DEVICE:
                        removeDevice();
                        break;
                    case Constants.MSG_UPDATE_BLUETOOTH:
                        updateBluetooth();
                        break;
                    // Success marks login true; the init, fail and in-progress codes below share
                    // one branch that marks it false. Both branches set the same label text.
                    case Constants.MSG_GET_AMAZON_LOGIN_STATUS_SUCC:
                        tvAmazon.setText(R.string.sign_out_amazon);
                        login = true;
                        dismissLoadingDialog();
                        break;
                    case Constants.MSG_GET_AMAZON_LOGIN_STATUS_INIT:
                    case Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL:
                    case Constants.MSG_GET_AMAZON_LOGIN_STATUS_ING:
                        tvAmazon.setText(R.string.sign_out_amazon);
                        login = false;
                        dismissLoadingDialog();
                        break;
                    case Constants.MSG_GET_DEVICES_INFO_SUCC:
                        // Each text falls back to an empty string when the reply field is null.
                        // The IP shown comes from the stored device rather than from the reply.
                        DeviceInfoEntity deviceInfo = (DeviceInfoEntity) bundle.getSerializable("deviceInfo");
                        tvSsid.setText(deviceInfo.getSsid()!=null? deviceInfo.getSsid():"");
                        tvFirmware.setText(deviceInfo.getFirmware()!=null? deviceInfo.getFirmware():"");
                        tvIp.setText(device != null ? device.getIp() : "");
                        tvMac.setText(deviceInfo.getMAC()!=null? deviceInfo.getMAC():"");
                        tvRelease.setText(deviceInfo.getRelease()!=null?deviceInfo.getRelease():"");
                        tvBluetoothVersion.setText(deviceInfo.getBt_ver()!=null?deviceInfo.getBt_ver():"");
                        tvConexantVersion.setText(deviceInfo.getConexant_ver()!=null?deviceInfo.getConexant_ver():"");
                        dismissLoadingDialog();
                        break;
                    case Constants.MSG_GET_DEVICES_INFO_FAIL:
                        Log.e(TAG, "MSG_GET_DEVICES_INFO_FAIL");
                        dismissLoadingDialog();
                        break;
                    // Waits 2,000 ms before broadcasting the removal with the device's MAC,
                    // closing the dialog and finishing, and the loading dialog stays up meanwhile.
                    // onDestroy's removeCallbacksAndMessages cancels this if the screen closes
                    // first.
                    case Constants.MSG_SET_RECOVERY_SUCC:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("ACTION_DEVICE_REMOVE_SPEAKER");
                                intent.putExtra("deviceMac", device.getMac());
                                sendBroadcast(intent);
                                dismissDialog();
                                finish();
                            }
                        }, 2 * 1000);
                        break;
                    // Closes the dialog and shows the failure toast while the screen stays open.
                    case Constants.MSG_SET_RECOVERY_FAIL:
                        dismissDialog();
                        ToastUI.showShort(R.string.rename_failed);
                        break;
                    case Constants.MSG_BLUETOOTH_UPDATE_SEND_SUCC:
                        Log.e(TAG, "MSG_BLUETOOTH_UPDATE_SEND_SUCC");
                        dismissDialog();
                        ToastUI.showShort(R.string.cmd_send_succ);
                        break;
                    case Constants.MSG_BLUETOOTH_UPDATE_SEND_FAIL:
                        Log.e(TAG, "MSG_BLUETOOTH_UPDATE_SEND_FAIL");
                        dismissDialog();
                        ToastUI.showShort(R.string.cmd_send_fail);
                        break;
                    case Constants.MSG_FIRMWARE_UPDATE_SEND_SUCC:
                        Log.e(TAG, "MSG_FIRMWARE_UPDATE_SEND_SUCC");
                        dismissDialog();
                        ToastUI.showShort(R.string.cmd_send_succ);
                        break;
                    case Constants.MSG_FIRMWARE_UPDATE_SEND_FAIL:
                        Log.e(TAG, "MSG_FIRMWARE_UPDATE_SEND_FAIL");
                        dismissDialog();
                        ToastUI.showShort(R.string.cmd_send_fail);
                        break;
                    // A non-zero state shows tvNew. State 0 leaves it as it was, which is
                    // INVISIBLE from onCreate.
                    case Constants.MSG_UPDATE_PROGRESS_SUCC:
                        Log.e(TAG, "MSG_UPDATE_PROGRESS_SUCC");
                        ProgressEntity entity = (ProgressEntity) bundle.getSerializable("result");
                        int state = entity.getState();
                        if (state != 0) {
                            tvNew.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Constants.MSG_UPDATE_PROGRESS_FAIL:
                        Log.e(TAG, "MSG_UPDATE_PROGRESS_FAIL");
                        tvNew.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    };

    /**
     * Asks the device for its update state, and the reply comes back as MSG_UPDATE_PROGRESS_SUCC
     * or MSG_UPDATE_PROGRESS_FAIL. When no device was found, deviceIP is still empty here.
     */
    private void getProgress() {
        BothUpdate update = new BothUpdate(this, mHandler);
        try {
            update.status(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker);
        mContext = this;
        ButterKnife.bind(this);
        // Hidden until a progress reply reports a non-zero state.
        tvNew.setVisibility(View.INVISIBLE);
        String ip = getIntent().getStringExtra("deviceIP");
        // If no device is known for this IP, getDevice gives an unlisted Device holding only the IP,
        // so the title stays blank and the battery reads 0%.
        device = DLNAContainer.getInstance().getDevice(ip);
        if (device != null) {
            deviceIP = device.getIp();
            // The battery value is on a 0–10 scale: each step of 2 picks the next icon, and the
            // text multiplies it by 10. For example, 7 falls in 6..7 and shows b_60 with "70%",
            // while 10 shows b_100 with "100%". A value outside 0..10 leaves ivBattery's image
            // unchanged but still prints percent * 10.
            int percent = Integer.valueOf(device.getBatteryPercent());
            if (percent >= 0 && percent < 2) {
                ivBattery.setImageResource(R.drawable.b_0);
            } else if (percent >= 2 && percent < 4) {
                ivBattery.setImageResource(R.drawable.b_20);
            } else if (percent >= 4 && percent < 6) {
                ivBattery.setImageResource(R.drawable.b_40);
            } else if (percent >= 6 && percent < 8) {
                ivBattery.setImageResource(R.drawable.b_60);
            } else if (percent >= 8 && percent < 10) {
                ivBattery.setImageResource(R.drawable.b_80);
            } else if (percent == 10) {
                ivBattery.setImageResource(R.drawable.b_100);
            }
            tvBattery.setText(percent * 10 + "%");
        }

        // If the constructor throws IllegalArgumentException the screen still opens, isKeyValid
        // stays false and the exception text appears as a toast.
        try {
            mAuthManager
                    = new AmazonAuthorizationManager(this, Bundle.EMPTY);
            isKeyValid = true;
        } catch (IllegalArgumentException e) {
            isKeyValid = false;
            showToast(e.toString());
            Log.e(TAG, e.toString());
        }
        // The views get the name first, then the info request opens the loading dialog, then the
        // receiver is registered, and the progress query is sent last.
        initUi();
        getDevicesInfo();
        registReceiver();
        getProgress();
    }

    private void initUi() {

        tvTitle.setText(device != null ? device.getName() : "");
        tvSpeaker.setText(device != null ? device.getName() : "");
    }

    /**
     * Opens the loading dialog before sending, so either reply branch or the 10-second timeout
     * closes it.
     */
    private void getDevicesInfo() {
        DevicesInfo devicesInfo = new DevicesInfo(this, mHandler);
        try {
            showDialog();
            devicesInfo.getDevicesInfo(device.getIp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getDeviceLoginStatus() {
        if (mContext != null) {
            if (!TextUtils.isEmpty(deviceIP) && !"0.0.0.0".equals(deviceIP)) {
                if (amazonLogin == null) {
                    amazonLogin = new AmazonLogin(mContext, mHandler);
                }
                try {
                    amazonLogin.getLoginStatus(deviceIP);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String res = mContext.getResources().getString(R.string.ip_invalid);
                showToast(res);
            }
        }
    }

    /**
     * Sends the restore-to-default request, and the MSG_SET_RECOVERY_SUCC or MSG_SET_RECOVERY_FAIL
     * branch closes the dialog afterwards.
     */
    private void removeDevice() {
        Recovery recovery = new Recovery(this, mHandler);
        try {
            showDialog();
            recovery.restoreToDefault(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other requests, blueUpdate declares no JSONException, so it needs no try block.
     */
    private void updateBluetooth() {
        BluetoothUpdate bluetoothUpdate = new BluetoothUpdate(this, mHandler);
        showDialog();
        bluetoothUpdate.blueUpdate(deviceIP);
    }


    /**
     * One method serves all five clickable views, and this ID list must match the listeners the
     * binder installs.
     */
    @OnClick({R.id.v_back, R.id.tv_amazon, R.id.tv_amazon_languages, R.id.tv_update, R.id.tv_remove})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.v_back:
                finish();
                break;
            case R.id.tv_amazon:
                // The Alexa screen gets the IP under its own extra key and the language screen
                // under deviceIP. Both take it from device directly rather than from the deviceIP
                // field.
                Intent intent = new Intent(this, AlexaActivity.class);
                intent.putExtra("com.quavidex.wifiaudio.ipaddress", device.getIp());
                startActivity(intent);
                break;
            case R.id.tv_amazon_languages:
                Intent it = new Intent(this, AlexaLanguageActivity.class);
                it.putExtra("deviceIP", device.getIp());
                startActivity(it);
                break;
            case R.id.tv_update:
                // Goes through start, which adds deviceIP and request code 101 so that
                // onActivityResult can recognise the return.
                start(new Intent(mContext, FirmwareUpdateActivity.class));
                break;
            case R.id.tv_remove:
                // The dialog receives mHandler, and a MSG_REMOVE_DEVICE message posted to it is
                // what runs removeDevice.
                new RemoveDialog(this,mHandler);
                break;
        }
    }

    private void start(Intent intent) {
        intent.putExtra("deviceIP",deviceIP);
        startActivityForResult(intent, 101);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 101 && resultCode == 102){
            finish();
        }
    }

    private void showToast(String res) {
        if (mContext != null) {
            Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy. LoginReceiver compares actions as exact
     * strings, so senders must use the same text, including the double dot in the third action.
     */
    private void registReceiver() {
        mReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.login");
        filter.addAction("com.quavidex.wifiaudio.logout");
        filter.addAction("com.quavidex.wifiaudio..action.finish.alexa");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Unregisters the receiver, then drops every queued message and runnable, including the dialog
     * timeout and the delayed removal broadcast. Only after that are mHandler and mContext
     * cleared, and the null mContext makes any later handleMessage call do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mContext = null;
    }

    /**
     * Updates the login flag and label on login and logout broadcasts, and closes the screen on
     * the finish action.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "rao:" + action);
            if (action.equals("com.quavidex.wifiaudio.login")) {
                tvAmazon.setText(R.string.sign_out_amazon);
                login = true;
            } else if (action.equals("com.quavidex.wifiaudio.logout")) {
                tvAmazon.setText(R.string.sign_out_amazon);
                login = false;
            } else if (action.equals("com.quavidex.wifiaudio..action.finish.alexa")) {
                finish();
            }
        }
    }


    /**
     * 显示加载提示对话框
     */
    private void showDialog() {
        // Each call closes an earlier dialog and its timeout, then opens loadingDialog and queues
        // its close message after TIME_DELAY.
        if (mContext != null) {
            dismissDialog();
            mHandler.removeMessages(MSG_CLOSE_LOADING_DIALOG);
            loadingDialog = new LoadingDialog(this);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_LOADING_DIALOG, TIME_DELAY);
        }
    }

    /**
     * 隐藏加载提示对话框
     */
    private void dismissDialog() {
        // The null check and reset make repeat calls harmless, so the timeout and a reply can both
        // call this.
        if (loadingDialog != null) {
            loadingDialog.dissmiss();
            loadingDialog = null;
        }
    }

    /**
     * 隐藏加载提示对话框
     */
    private void dismissLoadingDialog() {
        // Has the same effect as dismissDialog, and the info and login-status reply branches call
        // it by this name.
        dismissDialog();
    }
}
