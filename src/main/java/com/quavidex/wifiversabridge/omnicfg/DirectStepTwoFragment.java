/*
 * Lets the user pick a scanned Wi-Fi network, sends its name and password to the device at the
 * address given in the fragment arguments, then moves the phone onto that network. onCreateView
 * starts a scan whose results reach the list through mHandler, and the Next button sends the
 * credentials through dc. A MSG_SEND_DIRECT_CONNECT_CMD_SUCC message on mHandler starts
 * startConnectWifi, whose worker thread retries the link and then either lets the host activity
 * replace this fragment or asks mHandler to try the next saved network id. All dialogs share the
 * single mProgressDialog field, and each dialog schedules a delayed message on mHandler that
 * closes it if no result arrives first.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.adapter.WifiAdapter;
import com.quavidex.wifiversabridge.http.DirectConnect;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.utils.ToastUI;
import com.quavidex.wifiversabridge.utils.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;

/**
 * Connect to network fragment
 *
 */
public class DirectStepTwoFragment extends Fragment {

    /** SENDAP_DELAY: time after which configuring the router is reported as failed */
    private static final int SENDAP_DELAY = 20 * 1000;
    /** CYCLETIME_DELAY: time after which the wifi switch dialog is closed */
    private static final int CYCLETIME_DELAY = 90 * 1000;
    /**
     * Public code for a failed send; mHandler answers it with the fail_in_send toast and clears
     * pending timeouts, but no code in this class sends it.
     */
    public static final int ERRORSEND_TAG = 20005;
    /** MSG_WIFICLOSE_DIALOG: handler message reporting that configuring the router failed */
    public static final int MSG_WIFICLOSE_DIALOG = 0x2711;
    private static final String TAG = DirectStepTwoFragment.class.getSimpleName();
    /**
     * Filled by ButterKnife.bind at the end of onCreateView, so it is still null while initUI and
     * initData run; only the Next click reads it.
     */
    @Bind(R.id.edit_router_pwd)
    EditText routerPwd;
    private WifiManager wifiManager;
    private ArrayList<ScanResult> wifiRes = new ArrayList<ScanResult>();
    /**
     * Network tapped in the list; it stays null until a tap, and the Next button does nothing
     * while it is null.
     */
    private ScanResult mResult;
    /**
     * Captured when Next is pressed, so the success handler and startConnectWifi can reuse them
     * after the device answers.
     */
    String sendssid, pwd;
    /**
     * Decides the encryption code in sendWifiSSID and whether startConnectWifi adds a
     * configuration with or without a password.
     */
    int auth;
    private ConnectivityManager mManager;
    private ListView lv_wifilist;
    private WifiAdapter mAdapter;
    private Thread mThConnect;
    public static String audiopwd = "";
    private ProgressDialog mProgressDialog;

    WifiUtils wifiUtils;
    DirectConnect dc;

    /**
     * Device address read from the fragment arguments; each connectAp call is sent to it.
     */
    private String ip;
    Thread td;
    boolean APConnect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_network, container, false);
        TextView tv_next = (TextView) view.findViewById(R.id.veasy_link_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with no row tapped, mResult is null and the click is ignored, so no
                // dialog opens and no request is sent.
                if (mResult != null) {
                    sendssid = mResult.SSID;
                    pwd = routerPwd.getText().toString();
                    auth = WifiUtils.getWifiAuth(mResult);
                    showWifiDialog(R.string.configuring_a_router_please);
                    logShow("sendssid:" + sendssid + "auth:" + auth);
                    sendWifiSSID(sendssid, pwd, auth);
                }
            }
        });

        this.mManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must be set before initUI, which reads the current connection info from it.
        wifiManager = (WifiManager) DossEGoAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        initUI(view);
        Log.e("WifiAdapter", "onCreateView");

        initData();
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Builds the helpers that need the activity and starts the scan. getArguments() must hold the
     * device address under "com.quavidex.wifiaudio.ipaddress", because sendWifiSSID sends to it.
     */
    private void initData() {
        wifiUtils = new WifiUtils(getActivity());
        // dc receives mHandler; no code in this class sends MSG_SEND_DIRECT_CONNECT_CMD_SUCC,
        // which is the message that continues the flow after a send.
        dc = new DirectConnect(getActivity(), mHandler);
        ip = getArguments().getString("com.quavidex.wifiaudio.ipaddress");
        initWifi();
    }

    /**
     * 取消掉正在显示的dialog
     * Dismiss current dialog.
     */
    private void dismissDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * @param id
     * @param sign ,WIFI名称
     */
    private void showProDialog(int id, String sign) {
        // The string resource is formatted with sign, so the message carries the network name.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(id, sign), true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                ToastUI.showShort(getString(R.string.please_wait));
                // Returning false leaves the key to the dialog, but since it is not cancelable
                // Back does not close it; the toast appears on each key event, down and up alike.
                return false;
            }
        });

        // Drops the 20 s failure timeout armed by showWifiDialog, because the send has succeeded,
        // and instead closes this dialog after 90 s unless wifiStatus reaches the target network
        // first.
        mHandler.removeMessages(MSG_WIFICLOSE_DIALOG);
        mHandler.sendEmptyMessageDelayed(MSG_CONTINUE_LINKER, CYCLETIME_DELAY);
    }

    /**
     * Send wifi ssid and password to remote device
     *
     * @param wifiName the name of wifi
     * @param wifiPass the password of wifi
     */
    private void sendWifiSSID(String wifiName, String wifiPass, int auth) {
    try {
            int enc;
            // Example: an open network (WIFI_AUTH_NONE) is sent with WIFI_ENCRY_NONE; every other
            // auth type is sent as AES.
            if (auth==Constants.WIFI_AUTH_NONE){
                enc=Constants.WIFI_ENCRY_NONE;
            }else{
                enc=Constants.WIFI_ENCRY_AES;
            }
            logShow("auth:"+auth +" enc:"+enc);
        try {
            // The SSID goes out URL-encoded in UTF-8, so My Net becomes My+Net; if encoding fails,
            // the raw name is sent.
            wifiName=   URLEncoder.encode(wifiName,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty password is replaced by the literal text pwd, so the request never carries an
        // empty password.
        if (wifiPass.equals("")){
            wifiPass = "pwd";
        }
        // A JSONException while building the request becomes MSG_SEND_DIRECT_CONNECT_CMD_FAIL,
        // which shows fail_in_send and closes the dialog.
        dc.connectAp(ip, wifiName,auth, enc, wifiPass);
    } catch (JSONException e) {
        mHandler.sendEmptyMessage(MSG_SEND_DIRECT_CONNECT_CMD_FAIL);
        e.printStackTrace();
    }
}

    /**
     * Picks the network id to join: ids already saved for the SSID are queued and the first one is
     * tried, otherwise a new configuration is added from wifiRes; a result of -1 goes straight to
     * the timeout message. Nothing happens when pwd or SSIDName is null.
     */
    private void startConnectWifi(String SSIDName) {
        if (pwd!=null && SSIDName!=null) {
            logShow("startConnectWifi " + SSIDName);
            // Saved Wi-Fi configurations keep the SSID in quotes, so Home is looked up as "Home";
            // ids left in the queue are tried by MSG_WIFI_CONNECT after a failure.
            netWorkIds = wifiUtils.IsConfigurationList("\"" + SSIDName + "\"");
            logShow("netWorkIds.size():" + netWorkIds.size());
            // A freshly added configuration leaves the queue empty, so if it fails to connect,
            // MSG_WIFI_CONNECT finds nothing left and reports a timeout.
            if (netWorkIds.size() == 0) {
                if (auth == Constants.WIFI_AUTH_NONE) {
                    netId = wifiUtils.AddWifiConfig(wifiRes, SSIDName, null, 0);
                } else {
                    netId = wifiUtils.AddWifiConfig(wifiRes, SSIDName, pwd, 10);
                }
            } else {
                netId = netWorkIds.poll();
                if (Integer.valueOf(netId) == null) {
                    netId = -1;
                }
            }
            logShow("netId:" + netId);
            if (netId != -1) {
                connectWiFi(SSIDName);
            } else {
                mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_TIMEOUT);
            }
        }
    }

    /**
     * Joins netId on a worker thread: after ConnectWifi accepts the id, the Wi-Fi link is checked
     * up to three times, 6 s apart, with the connection requested again after each of the first
     * two misses. A live link at any check goes to wifiStatus; three misses, about 18 s in all,
     * post MSG_WIFI_CONNECT.
     */
    private void connectWiFi(String ssid) {
        // Kept so MSG_WIFI_CONNECT can retry the same SSID with the next queued id.
        mSsid = ssid;
        if(mThConnect!=null)
            mThConnect.interrupt();
        mThConnect = new Thread(new Runnable() {
            @Override
            public void run() {
                APConnect = false;
                wifiUtils.getConfiguration();
                boolean state = wifiUtils.ConnectWifi(netId);
                if (state) {
                    try {
                        Thread.sleep(CONNECT_PERIOD);
                        NetworkInfo mNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (!mNetworkInfo.isConnected()) {
                            logShow("connectWiFi fail, netId is" + netId);
                            boolean wifiState = wifiUtils.ConnectWifi(netId);
                            logShow("connectWiFi try again, netId is" + netId+ "; wifiState:"+wifiState);
                            Thread.sleep(CONNECT_PERIOD);
                            NetworkInfo mRecNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (!mRecNetworkInfo.isConnected()) {
                                logShow("connectWiFi fail again, netId is" + netId);
                                boolean wifiStateAgain = wifiUtils.ConnectWifi(netId);
                                logShow("connectWiFi try again, netId is" + netId+ "; wifiStateAgain:"+wifiStateAgain);
                                Thread.sleep(CONNECT_PERIOD);
                                NetworkInfo mLastNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                if (!mLastNetworkInfo.isConnected()) {
                                    logShow("connectWiFi try again2, netId is" + netId);
                                    mHandler.sendEmptyMessage(MSG_WIFI_CONNECT);
                                } else {
                                    wifiStatus(ssid);
                                }
                            } else {
                                wifiStatus(ssid);
                            }
                        } else {
                            wifiStatus(ssid);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    logShow("ConnectWifi false");
                }
            }
        });
        mThConnect.start();
    }

    /**
     * Remove handler message.
     */
    private void removeHandlerMessage() {
        // Called on timeout and send failures: it closes the dialog and cancels both dialog
        // timeouts, so a late one cannot toast or close a later dialog.
        dismissDialog();
        mHandler.removeMessages(MSG_CONTINUE_LINKER);
        mHandler.removeMessages(MSG_WIFICLOSE_DIALOG);
    }

    /**
     * The search dialog must exist before MSG_WIFI_OK dismisses it; sending a message instead of
     * calling scanWifi defers the scan until the current handler work, such as onCreateView, has
     * returned.
     */
    private void initWifi() {
        showSearchDialog();
        mHandler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * Rebuilds wifiRes with one result per non-empty SSID, strongest first, then posts MSG_WIFI_OK
     * so the list shows it; results are read through wifiUtils right after WifiStartScan.
     */
    public void scanWifi() {
        listWifiString.clear();
        wifiRes.clear();
        wifiUtils.WifiOpen();
        wifiUtils.WifiStartScan();
        List<ScanResult> wifiResActual = new ArrayList<ScanResult>();
        HashMap<String, ScanResult> hm = new HashMap<String, ScanResult>();
        List<ScanResult> wifiResultList = wifiUtils.getScanResults();
        for (int i = 0; i < wifiResultList.size(); i++) {
            // Results with an empty SSID are dropped; when an SSID repeats, the later result
            // overwrites the earlier one in hm.
            if (!wifiResultList.get(i).SSID.equals("")) {
                hm.put(wifiResultList.get(i).SSID, wifiResultList.get(i));
                wifiResActual.add(wifiResultList.get(i));
            }
        }
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < wifiResActual.size(); i++) {
            String ssid = wifiResActual.get(i).SSID;
            set.add(ssid);
        }
        String[] result = set.toArray(new String[0]);

        // Each distinct SSID adds the result hm kept for it, so two Home entries at -50 and -80
        // leave only whichever came later in the scan list.
        for (String aResult : result) {
            wifiRes.add(hm.get(aResult));
        }
        Collections.sort(wifiRes, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // Comparing rhs to lhs sorts by signal level descending: -40 dBm comes ahead of
                // -70 dBm.
                return Integer.compare(rhs.level, lhs.level);
            }
        });

        wifiUtils.getConfiguration();
        mHandler.sendEmptyMessage(MSG_WIFI_OK);   //wifi搜索OK
    }

    /**
     * The host activity must be a ConfigDialogActivity, since the back button casts to it.
     */
    public void initUI(View view) {
        Button button = (Button) view.findViewById(R.id.btn_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConfigDialogActivity) getActivity()).popStackEnd();
            }
        });

        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        mWifiInfo.getSSID().replace("\"", "");

        lv_wifilist = (ListView) view.findViewById(R.id.content_view);
        mAdapter = new WifiAdapter(getActivity());
        lv_wifilist.setAdapter(mAdapter);
        lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the choice; sending waits for the Next button.
                mResult = wifiRes.get((int) id);
            }
        });
    }

    /**
     * Saved network ids for the target SSID that have not been tried yet; filled by
     * startConnectWifi and drained one id per MSG_WIFI_CONNECT.
     */
    Queue<Integer> netWorkIds = new LinkedList<Integer>();
    private String mSsid = "";


    /**
     * Runs on the connect thread once a Wi-Fi link is up, and checks that it is the target
     * network. Example: getSSID returning "Home" becomes Home and matches MATSSID Home, so the
     * switch timeout is cancelled and the host activity replaces this fragment; any other network
     * is disabled and disconnected, and MSG_WIFI_CONNECT tries the next saved id.
     */
    private void wifiStatus(String MATSSID) {
        logShow("wifiStatus");
        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        String newap = mWifiInfo.getSSID().replace("\"", "");
        logShow("newap:" + newap);
        if (!newap.equals(MATSSID)) {
            wifiUtils.getConnectedInfo();
            if (wifiUtils.getWifiConnectedInfo() != null) {
                int networkid = wifiUtils.getWifiConnectedInfo().getNetworkId();
                wifiUtils.getLocalWifiManager().disableNetwork(networkid);
                wifiUtils.getLocalWifiManager().disconnect();
            }
            mHandler.sendEmptyMessage(MSG_WIFI_CONNECT);
        } else {
            mHandler.removeMessages(MSG_CONTINUE_LINKER);
            ((ConfigDialogActivity) getActivity()).replaceDirectConFragment();
        }
    }

    /**
     * Shown while the credentials are sent; if nothing cancels it first, MSG_WIFICLOSE_DIALOG
     * after 20 s reports the router configuration as failed.
     */
    private void showWifiDialog(int id) {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(id), true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                ToastUI.showShort(getString(R.string.please_wait));
                return false;
            }
        });
        mHandler.sendEmptyMessageDelayed(MSG_WIFICLOSE_DIALOG, SENDAP_DELAY);
    }

    /**
     * set the searching dialog before the wifi been search.
     */
    private void showSearchDialog() {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.dialog_search_wifi), true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                ToastUI.showShort(getString(R.string.please_wait));
                return false;
            }
        });
        // 10 s fallback: MSG_CONTINUE_LINKER closes the search dialog if MSG_WIFI_OK has not
        // removed it first.
        mHandler.sendEmptyMessageDelayed(MSG_CONTINUE_LINKER, 10000);
    }

    /**
     * Wait in milliseconds before each link check in connectWiFi.
     */
    private static final int CONNECT_PERIOD = 6000;

    /**
     * Message codes for mHandler; each must differ from the others and from ERRORSEND_TAG and
     * MSG_WIFICLOSE_DIALOG, because the switch tells them apart by value alone.
     */
    private static final int MSG_WIFI_OK = 10101;
    private static final int MSG_WIFI_CONNECT_TIMEOUT = 10104;
    private static final int MSG_WIFI_CONNECT = 10103;
    private static final int MSG_SCAN_WIFI = 10102;
    private static final int MSG_CONTINUE_LINKER = 10105;

    private static final int MSG_SEND_DIRECT_CONNECT_CMD_SUCC = 20018;
    private static final int MSG_SEND_DIRECT_CONNECT_CMD_FAIL = 20019;

    private ArrayList<String> listWifiString = new ArrayList<String>();

    /**
     * -1 means no usable network id; startConnectWifi checks for it before connecting.
     */
    int netId = -1;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; the cases below
     * touch dialogs, toasts and the adapter, so that must be the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFICLOSE_DIALOG:
                    ToastUI.showShort(R.string.configure_router_failed);
                    dismissDialog();
                    break;
                case MSG_SCAN_WIFI:
                    scanWifi();
                    break;
                case MSG_WIFI_CONNECT:
                    logShow("MSG_WIFI_CONNECT");
                    // Example with saved ids 7 and 12: startConnectWifi tries 7, a failure here
                    // tries 12, and a second failure finds the queue empty and reports a timeout.
                    if (netWorkIds.size() != 0) {
                        netId = netWorkIds.poll();
                        if (Integer.valueOf(netId) != null) {
                            logShow("netId:" + netId);
                            connectWiFi(mSsid);
                        } else {
                            mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_TIMEOUT);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_TIMEOUT);
                    }
                    break;
                case MSG_WIFI_CONNECT_TIMEOUT:
                    dismissDialog();
                    ToastUI.showShort(R.string.connect_timeout);
                    removeHandlerMessage();
                    break;
                case MSG_WIFI_OK:
                    // The adapter is given wifiRes, the same list onItemClick indexes by id.
                    mAdapter.setDataChange(wifiRes);
                    mAdapter.notifyDataSetChanged();

                    removeMessages(MSG_CONTINUE_LINKER);
                    /** remove the searching dialog*/
                    dismissDialog();
                    break;
                case MSG_CONTINUE_LINKER:
                    dismissDialog();
                    break;
                case ERRORSEND_TAG:
                    ToastUI.showShort(R.string.fail_in_send);
                    removeHandlerMessage();
                    break;
                case MSG_SEND_DIRECT_CONNECT_CMD_SUCC:
                    logShow("MSG_SEND_DIRECT_CONNECT_CMD_SUCC");
                    dismissDialog();
                    // Posted rather than shown at once, so the switch dialog appears only after
                    // this case, including startConnectWifi, has finished.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProDialog(R.string.switch_to_wifi, sendssid);
                        }
                    }, 1);

                    // The current connection is disabled and dropped before joining sendssid.
                    if (wifiUtils.getWifiConnectedInfo() != null) {
                        int networkid = wifiUtils.getWifiConnectedInfo().getNetworkId();
                        wifiUtils.getLocalWifiManager().disableNetwork(networkid);
                        wifiUtils.getLocalWifiManager().disconnect();
                    }
                    startConnectWifi(sendssid);
                    break;
                case MSG_SEND_DIRECT_CONNECT_CMD_FAIL:
                    logShow("MSG_SEND_DIRECT_CONNECT_CMD_FAIL");
                    ToastUI.showShort(R.string.fail_in_send);
                    removeHandlerMessage();
                    break;
                default:
                    break;
            }
        }

    };



    /**
     * The connect thread and the queued messages end with the screen; onCreateView scans again if
     * it comes back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mThConnect != null) {
            mThConnect.interrupt();
        }
        dismissDialog();
        // A null token removes every pending message and posted runnable, including a pending
        // showProDialog and the dialog timeouts.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
