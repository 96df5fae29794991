/*
 * Waits for devices to appear after Wi-Fi connects, with an animated ellipsis, and opens
 * MainActivity once the shared device list is not empty. While resumed it shows the current SSID,
 * polls every 2 s until Wi-Fi is connected, then checks the list after a delay and again when
 * devices are added or removed. If none are found, the ellipsis is replaced by a result text and a
 * close icon. The setup text opens the config screen, and an "ACTION_FINISH_SEARCH" broadcast
 * closes the screen from outside.
 */
package com.quavidex.wifiversabridge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.omnicfg.ConfigDialogActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Activity {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private static SearchActivity mInstance;

    private static final int MSG_SEARCH_SUC = 1002;
    private static final int MSG_SEARCH_FAIL = 1003;

    @Bind(R.id.tv_ellipsis)
    TextView tvEllipsis;
    @Bind(R.id.txt_search_results)
    TextView txtSearchResults;
    @Bind(R.id.tv_setup)
    TextView tvSetup;
    @Bind(R.id.tv_wifi)
    TextView tvWifi;
    @Bind(R.id.iv_close)
    ImageView ivClose;

    /**
     * Drives EllipsisTask every 500 ms. It is created in the task runnable and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private EllipsisTask mTask;
    private WifiReciver receiver;
    private FinishReciver finishReciver;

    /**
     * True only between onResume and onPause. Delayed search messages that fire while paused do
     * nothing.
     */
    private boolean isExit = true;
    /**
     * Stays false until the first delayed check runs. Before that, device broadcasts only update
     * the count text and never open MainActivity.
     */
    private boolean isReceiver = false;

    public static synchronized SearchActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy, so the screen can be closed by broadcast
        // even while paused.
        IntentFilter filter = new IntentFilter( "ACTION_FINISH_SEARCH" );
        finishReciver = new FinishReciver();
        registerReceiver( finishReciver, filter );

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI);

        // The Wi-Fi state is only logged here. The actual wait for Wi-Fi happens in isWifi from
        // onResume.
        logShow( "wifi:" + wifi.isConnected() );
        // Posted rather than run directly, so the timer starts from the main loop after onCreate
        // returns.
        mHandler.post( task );
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            mTask = new EllipsisTask();
            timer = new Timer();
            // First tick after 500 ms, then one every 500 ms until the timer is cancelled.
            timer.schedule( mTask, 500, 500 );
        }
    };

    private void isWifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Rechecks every 2 s until Wi-Fi connects. The retry chain isn't tied to pause, so it ends
        // only on connection or when onDestroy clears the handler.
        if (!mWifi.isConnected()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWifi();
                }
            }, 2000);
        } else {
            initFail();
        }
    }

    private void initUi() {
        WifiManager wifiManager = (WifiManager) DossEGoAplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Android returns a UTF-8 SSID wrapped in double quotes. Stripping them turns a quoted
        // Home into Home.
        String mSsid = connectionInfo.getSSID().replaceAll("\"", "");
        tvWifi.setText(mSsid);
    }

    /**
     * Despite the name, this schedules the next check. With 3 devices it shows a count of 3 and
     * sends MSG_SEARCH_SUC after 2 s. With none it waits 5 s for MSG_SEARCH_FAIL.
     */
    private void initFail() {
        List<Device> mDevices = DLNAContainer.getDevices();
        if (mDevices.size() != 0) {
            txtSearchResults.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
            txtSearchResults.setText(getString(R.string.launch_flow_device_search_005, "" + mDevices.size()));
            mHandler.sendEmptyMessageDelayed( MSG_SEARCH_SUC, 2000 );
        } else {
            mHandler.sendEmptyMessageDelayed( MSG_SEARCH_FAIL, 5000 );
        }
    }

    @OnClick(R.id.tv_setup)
    public void onViewClicked() {
        startActivity(new Intent(SearchActivity.this, ConfigDialogActivity.class));
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases reread the device list because it can change during the delay, and both
            // set isReceiver so later device broadcasts may open MainActivity.
            super.handleMessage( msg );
            switch (msg.what) {
                case MSG_SEARCH_SUC:
                    logShow( "MSG_WIFI_SUCCESS: " + isExit );
                    if (isExit) {
                        isReceiver = true;
                        List<Device> mDevices = DLNAContainer.getDevices();
                        logShow( "MSG_WIFI_SUCCESS>>>mDevices: " + mDevices.size() );
                        if (mDevices.size() != 0) {
                            logShow( "1" );
                            startActivity( new Intent( SearchActivity.this, MainActivity.class ) );
                            finish();
                        } else {
                            // all of them went during the delay: wait as with none found
                            initFail();
                        }
                    }
                    break;
                case MSG_SEARCH_FAIL:
                    if (isExit) {
                        isReceiver = true;
                        List<Device> mDevices = DLNAContainer.getDevices();
                        logShow( "MSG_WIFI_SUCCESS>>>mDevices: " + mDevices.size() );
                        if (mDevices.size() != 0) {
                            logShow( "2" );
                            startActivity( new Intent( SearchActivity.this, MainActivity.class ) );
                            finish();
                        } else {
                            // Failure view: the ellipsis goes away and the result text and close
                            // icon appear. A device broadcast that arrives later can still move on
                            // to MainActivity.
                            tvEllipsis.setVisibility(View.GONE);
                            txtSearchResults.setVisibility(View.VISIBLE);
                            ivClose.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-registers the device receiver, matched by the unregister in onPause, and
        // restarts the Wi-Fi wait.
        isExit = true;
        initUi();
        DossEGoAplication.getInstance().setAllowNoWifi(true);
        Log.e(TAG, "onResume");
        receiver = new WifiReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOSS_EGO_ACTION_DEVICE_ADD");
        filter.addAction("DOSS_EGO_ACTION_DEVICE_REMOVE");
        registerReceiver(receiver, filter);
        isWifi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        isExit = false;

        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending checks and Wi-Fi retries and stops the ellipsis timer. It also
        // unregisters the finish receiver registered in onCreate.
        mHandler.removeCallbacksAndMessages( null );
        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver( finishReciver );
    }

    /**
     * Registered only while resumed. Every add or remove refreshes the count text and hides the
     * close icon, but it navigates only when the list is non-empty and isReceiver is set.
     */
    private class WifiReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow( "action: " + action );
            if (action.equals("DOSS_EGO_ACTION_DEVICE_ADD") || action.equals("DOSS_EGO_ACTION_DEVICE_REMOVE")) {
                List<Device> mDevices = DLNAContainer.getDevices();
                logShow( "mDevices.size: " + mDevices.size() + "; isReceiver+ " + isReceiver );
                txtSearchResults.setText(getString(R.string.launch_flow_device_search_005, "" + mDevices.size()));
                ivClose.setVisibility(View.GONE);
                if (mDevices.size() != 0 && isReceiver) {
                    logShow( "3" );
                    startActivity( new Intent( SearchActivity.this, MainActivity.class ) );
                    finish();
                }
            }
        }
    }

    private class FinishReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow( "action: " + action );
            if (action.equals( "ACTION_FINISH_SEARCH" )) {
                SearchActivity.this.finish();
            }
        }
    }

    /**
     * Runs on the Timer's own thread and hands each tick to the UI thread. loading counts ticks,
     * and its value mod 3 picks the dots: 1 gives "..", 2 gives "...", 3 gives ".", so the first
     * tick shows two dots.
     */
    class EllipsisTask extends TimerTask {
        int loading = 0;

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading++;
                    int index = loading % 3;
                    switch (index) {
                        case 0:
                            tvEllipsis.setText(".");
                            break;
                        case 1:
                            tvEllipsis.setText("..");
                            break;
                        case 2:
                            tvEllipsis.setText("...");
                            break;
                    }
                }
            });
        }
    }
}
