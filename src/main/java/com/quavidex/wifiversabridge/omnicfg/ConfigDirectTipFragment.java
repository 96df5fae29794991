/*
 * Shows setup tips for moving the speaker onto a network and, as soon as its view is created,
 * sends the chosen SSID and password to the device at the passed IP through DirectConnect.
 * DirectConnect reports back through mHandler. A failure schedules another attempt while the view
 * exists, so sends repeat until success or until onDestroyView clears the queue. The tips name the
 * phone's current network and the target SSID, each picked out in color. The buttons open system
 * Wi-Fi settings or ask the hosting ConfigDialogActivity to go back or move on.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.http.DirectConnect;
import com.quavidex.wifiversabridge.utils.Constants;

public class ConfigDirectTipFragment extends Fragment {

    private static final String TAG = ConfigDirectTipFragment.class.getSimpleName();
    @Bind(R.id.tv_phone_wifi)
    TextView tvPhoneWifi;
    @Bind(R.id.tv_speaker_wifi)
    TextView tvSpeakerWifi;
    @Bind(R.id.tv_connect_wifi)
    TextView tvConnectWifi;
    /**
     * Target address and credentials from the fragment arguments, kept in fields so the retry in
     * mHandler resends exactly the same values.
     */
    private String ip;
    private String ssid;
    private String pwd;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL:
                    logShow("MSG_SEND_DIRECT_CONNECT_CMD_FAIL");
                    // retry the direct connect command after a short delay, while the view is shown
                    if (null != getView()) {
                        // 1500 ms later a fresh DirectConnect sends again and reports to this same
                        // handler, so each further failure queues one more try.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DirectConnect mConnect = new DirectConnect(getActivity(), mHandler);
                                mConnect.connectApHttps(ip, ssid, pwd);
                            }
                        }, 1500);
                    }
                    break;
                // Success is only logged; moving on is left to the user's tap on tv_next.
                case Constants.MSG_SEND_DIRECT_CONNECT_CMD_SUCC:
                    logShow("MSG_SEND_DIRECT_CONNECT_CMD_SUCC");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_direct_tip, container, false);
        ButterKnife.bind(this, view);

        // getSSID wraps a readable name in double quotes, so they are stripped: a reported
        // "\"Home\"" shows as Home.
        WifiManager wm = (WifiManager) DossEGoAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String newap = wifiInfo.getSSID().replace("\"", "");
        tvPhoneWifi.setText(getResources().getString(R.string.direct_tip_three, newap));
        // The formatted tip is read back from the view so setColor can find the network name
        // inside it.
        SpannableString phoneWifi = setColor(tvPhoneWifi.getText().toString(), newap);
        tvPhoneWifi.setText(phoneWifi);
        // The arguments must carry the three keys read below; these values feed both the first
        // send and every retry.
        Bundle bundle = getArguments();
        ip = bundle.getString("com.quavidex.wifiaudio.ipaddress");
        logShow("ip: " + ip);
        ssid = bundle.getString("com.quavidex.wifiaudio.intent.ssid");
        pwd = bundle.getString("com.quavidex.wifiaudio.intent.pwd");
        tvSpeakerWifi.setText(getResources().getString(R.string.direct_tip_four, ssid));
        SpannableString speakerWifi = setColor(tvSpeakerWifi.getText().toString(), ssid);
        tvSpeakerWifi.setText(speakerWifi);
        tvConnectWifi.setText(getResources().getString(R.string.direct_tip_five, ssid));
        SpannableString connectWifi = setColor(tvConnectWifi.getText().toString(), ssid);
        tvConnectWifi.setText(connectWifi);
        // Sends once per view creation, so coming back to this fragment after its view was
        // destroyed sends again.
        DirectConnect mConnect = new DirectConnect(getActivity(), mHandler);
        mConnect.connectApHttps(ip, ssid, pwd);
        return view;
    }

    /**
     * Colors the first occurrence of highlight inside tip with a fixed color, from its index to
     * index plus length. For example, in "Connect to Home" with highlight "Home", indexOf gives 11
     * and the span covers 11 to 15.
     */
    private SpannableString setColor(String tip, String highlight) {
        SpannableString sp = new SpannableString(tip);
        int indexOf = tip.indexOf(highlight);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#17B3C6")), indexOf, highlight.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Drops a queued attempt; with the view gone, handleMessage queues no new ones. onCreateView
        // sends again when the view comes back.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.tv_wifi, R.id.btn_back, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the system Wi-Fi settings so the user can join the network named in the tips.
            case R.id.tv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            // This case and tv_next both cast the host to ConfigDialogActivity, so the fragment
            // must be hosted there.
            case R.id.btn_back:
                ((ConfigDialogActivity) getActivity()).popStackBack();
                break;
            case R.id.tv_next:
                ((ConfigDialogActivity) getActivity()).replaceDirectConFragment();
                break;
            default:
                break;
        }
    }

    /**
     * 调试log
     */
    public void logShow(String message) {
        Log.e(TAG, message);
    }
}
