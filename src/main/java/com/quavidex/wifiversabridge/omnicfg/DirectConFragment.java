/*
 * Waiting screen of the direct setup. When the view is built, a main-thread Handler starts a
 * one-second tick counter and a receiver for the device-added broadcast is registered. Whichever
 * comes first wins: the 120th tick swaps in the failure screen, while an announcement stops the
 * ticking, unregisters and swaps in the success screen. onDestroyView tears both down.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifiversabridge.R;

/**
 * Waits, as ConfigConFragment does, for the speaker set up directly to announce itself on the
 * network; after 120 s the direct setup has failed.
 */
public class DirectConFragment extends Fragment {

    private final static String TAG = DirectConFragment.class.getSimpleName();
    private final static int CONFIGTIME = 120;

    private int configTime = 0;
    // DirectStepTwoFragment builds this fragment on its connect thread, which has no looper.
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WifiUdpReceiver receiver;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            configTime++;
            // post(task) runs the first tick at once, so tick 120 lands about 119 s after the view
            // is built. Testing with == is enough because the count rises by one per run and is
            // reset only in onCreateView.
            if (configTime == CONFIGTIME) {
                ((ConfigDialogActivity) getActivity()).replaceDirectFailFragment();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_con, container, false);
        layout.findViewById(R.id.veasy_link_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ConfigDialogActivity) getActivity()).popStackBack();
            }
        });
        // The count is reset so that a view rebuilt for this same fragment instance gets the full
        // time again.
        configTime = 0;
        mHandler.post(task);
        receiver = new WifiUdpReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
        getActivity().registerReceiver(receiver, iFilter);
        return layout;
    }

    /**
     * Nulling the field makes a second call harmless, since the receiver may already have
     * unregistered itself before onDestroyView runs.
     */
    private void unregistReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(task);
        unregistReceiver();
    }

    /** The speaker announced itself with new_conf "1": it is on the network. */
    private class WifiUdpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ip = intent.getStringExtra("deviceIP");
            Log.e(TAG, "ip: " + ip);
            // one announce is enough; the success screen replaces this one
            unregistReceiver();
            // Stopping the ticks keeps the failure screen from replacing the success screen later.
            mHandler.removeCallbacks(task);
            // ChangeNetworkConnect to the speaker (DossEGoAplication)
            Intent i = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
            i.putExtra("deviceIP", ip);
            getActivity().sendBroadcast(i);
            ((ConfigDialogActivity) getActivity()).replaceSuccessFragment(ip);
        }
    }
}
