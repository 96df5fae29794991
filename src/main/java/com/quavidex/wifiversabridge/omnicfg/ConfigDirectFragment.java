/*
 * Gives two actions. One opens the system Wi-Fi settings so the user can join the speaker's
 * hotspot. The other reads the phone's DHCP gateway and hands it to ConfigDialogActivity, which
 * shows the network list for that address. The fragment must be hosted by ConfigDialogActivity.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;

/**
 * Direct setup: the user joins the speaker's hotspot in the Wi-Fi settings; next goes on to the
 * network list, addressed to the speaker, which is the hotspot's gateway.
 */
public class ConfigDirectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_direct, container, false);
        layout.findViewById(R.id.tv_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        layout.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read when next is tapped, after the user is back from settings, so the gateway
                // is that of the network joined there; the Wi-Fi service is taken from the
                // application context.
                WifiManager wm = (WifiManager) DossEGoAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // DhcpInfo holds the gateway as an int, and Formatter.formatIpAddress turns it
                // into dotted text for the next screen.
                String gatewayIp = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
                ((ConfigDialogActivity) getActivity()).replaceNetFragment(gatewayIp);
            }
        });
        return layout;
    }
}
