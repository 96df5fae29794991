/*
 * Shows the phone's current Wi-Fi network with a signal-strength icon, collects a password for it
 * and hands both to the hosting ConfigDialogActivity. Views are looked up once in onCreateView,
 * while the network name and icon are refreshed on every onResume, so a network change made
 * elsewhere shows on return. The next button hides the keyboard and passes the shown SSID and
 * typed password on; back finishes the whole activity.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;

public class ConfigWifiFragment extends Fragment {

    private TextView tvWifiName;
    private ImageView ivLevel;
    private EditText etPwd;
    /**
     * Unquoted SSID set in initData; the next button sends it, so it reflects the network seen at
     * the last resume.
     */
    private String mSsid;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_input_pwd, container, false);
        initTitle(mainLayout);
        initUI(mainLayout);
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initUI has already run in onCreateView, so the views initData writes to exist by now.
        initData();
    }

    private void initTitle(View mainLayout) {
    }

    private void initUI(View mainLayout) {
        tvWifiName = (TextView) mainLayout.findViewById(R.id.edit_now_router);
        ivLevel = (ImageView) mainLayout.findViewById(R.id.iv_level);
        //下一步
        TextView tvStart = (TextView) mainLayout.findViewById(R.id.veasy_link_next);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // etPwd is assigned at the end of initUI, after this listener is set; that works
                // because it is read only when tapped.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
                // Read at tap time, so the password is whatever the field holds then, an empty one
                // included.
                password = etPwd.getText().toString();
                ((ConfigDialogActivity) getActivity()).replaceTipFragment(mSsid, password);
            }
        });

        LinearLayout back = (LinearLayout) mainLayout.findViewById(R.id.veasy_link_prev);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //wifi 密码输入
        etPwd = (EditText) mainLayout.findViewById(R.id.edit_router_pwd);
    }

    private void initData() {
        WifiManager wifiMgr = (WifiManager) DossEGoAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        String wifiId = info.getSSID();
        // The reading is in dBm: -45 picks wifi_icon_3, while -70 picks wifi_icon_2, and so does
        // any positive reading.
        int rssi = info.getRssi();
        Log.e("jiang", "rssi: " + rssi);
        // strong signal above -50 dBm, otherwise the weaker icon
        if (rssi <= 0 && rssi > -50)
            ivLevel.setImageResource(R.drawable.wifi_icon_3);
        else
            ivLevel.setImageResource(R.drawable.wifi_icon_2);
        // replaceAll removes every double quote, including any inside the name itself; "\"Home\""
        // becomes Home.
        mSsid = wifiId.replaceAll("\"", "");
        tvWifiName.setText(mSsid);
    }
}
