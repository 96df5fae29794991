/*
 * Common base for the app's activities. Each instance registers itself with the DossEGoAplication
 * instance on create and removes itself on destroy. While alive it runs a main-thread check that
 * sends the user to SearchActivity when wifi is down or DLNAContainer holds no devices, unless the
 * application allows running without wifi. It also reports resume and pause to MobclickAgent and
 * turns off the pause transition animation.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Created on the main thread, so every check runs there; each activity has its own handler,
     * emptied in onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DossEGoAplication.getInstance().addActivity(this);
        checkAudio();

    }

    // Every 2 seconds, go back to the search screen when wifi or all devices are lost
    private void checkAudio() {
        // post rather than postDelayed makes the first check run as soon as the main thread is
        // free after onCreate.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // When no-wifi is allowed, nothing is checked and the loop only reschedules
                // itself.
                if (!DossEGoAplication.getInstance().isAllowNoWifi()){
                    if (netInfo.isConnected()){
                        // Wifi connected with at least one device is the only case that
                        // reschedules and returns early.
                        if (DLNAContainer.getInstance().getDevices().size() == 0){
                            logShow("backSearch");
                            Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                            startActivity(intent);
                            // After sending the user to search, execution still falls through to
                            // the reschedule below.
                            DossEGoAplication.getInstance().finishActivity();
                        }else {
                            mHandler.postDelayed(this,2000);
                            return;
                        }
                    }else {
                        logShow("backSearch");
                        Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                        startActivity(intent);
                        DossEGoAplication.getInstance().finishActivity();
                    }
                }

                // Reposts every 2000 ms on this activity's handler. Each BaseActivity instance
                // runs its own loop, until onDestroy.
                mHandler.postDelayed(this,2000);

            }
        });
    }

    private void logShow(String msg) {
        Log.e(TAG,msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, ending this activity's check
        // loop so it cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        DossEGoAplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause's call so the analytics library sees each visible span of the
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Zero for both animations turns off the transition for this activity when it pauses.
        overridePendingTransition(0,0);
    }
}
