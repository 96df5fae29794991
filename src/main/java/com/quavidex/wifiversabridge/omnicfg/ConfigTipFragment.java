/*
 * Setup-mode instructions shown before either setup path. The home network's SSID and password
 * come in as arguments and are copied to fields when the view is built. They are then passed on
 * unchanged to whichever path the user picks, while the host ConfigDialogActivity swaps in the
 * next fragment.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;

/**
 * Tells the user to put the speaker into setup mode. Next starts the one-key setup; direct sends
 * the router to the speaker whose hotspot the phone has joined (its address is the gateway).
 */
public class ConfigTipFragment extends Fragment {

    private String mSsid;
    private String mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_tip, container, false);
        // Arguments must be present. A missing SSID or password key only yields null, which is
        // passed on as is.
        Bundle bundle = getArguments();
        mSsid = bundle.getString("com.quavidex.wifiaudio.intent.ssid");
        mPassword = bundle.getString("com.quavidex.wifiaudio.intent.pwd");
        layout.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ConfigDialogActivity) getActivity()).replaceConFragment(mSsid, mPassword);
            }
        });
        layout.findViewById(R.id.tv_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wm = (WifiManager) DossEGoAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // DhcpInfo.gateway is an IPv4 address packed in an int with its first byte lowest,
                // the order Formatter.formatIpAddress reads. For example, 0x0104A8C0 formats as
                // 192.168.4.1. If the phone has no DHCP lease the value is 0 and formats as
                // 0.0.0.0.
                String gatewayIp = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
                ((ConfigDialogActivity) getActivity()).replaceDirectTipFragment(gatewayIp, mSsid, mPassword);
            }
        });
        return layout;
    }
}
