/*
 * Per-device menu driven by a Device passed as a Serializable extra. Info opens DeviceInfoActivity
 * with the same device. The Alexa entry opens the language screen with the device's IP. Factory
 * reset sends a Recovery request, and its success message comes back through mHandler, which
 * broadcasts the device's MAC and closes the screen.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.http.Recovery;
import com.quavidex.wifiversabridge.utils.Constants;

import org.json.JSONException;

public class DashboardActivity extends BaseActivity {


    @Bind(R.id.v_back)
    Button vBack;
    @Bind(R.id.device_name)
    TextView deviceName;
    @Bind(R.id.v_info)
    TextView vInfo;
    @Bind(R.id.v_alexa)
    TextView vAlexa;
    @Bind(R.id.v_factory_reset)
    TextView vFactoryReset;
    /**
     * Set once in onCreate from the launching intent; every click branch and the handler read it.
     */
    private Device device;
    // Factory reset answered: the speaker has left the network (20036).
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored, so any outcome other than MSG_SET_RECOVERY_SUCC
            // leaves this screen open.
            if (msg.what == Constants.MSG_SET_RECOVERY_SUCC) {
                // Receivers for this action string get the MAC under the key deviceMac; both names
                // must match the receiving side exactly.
                Intent intent = new Intent("ACTION_DEVICE_REMOVE_SPEAKER");
                intent.putExtra("deviceMac", device.getMac());
                sendBroadcast(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ButterKnife.bind(this);
        device = (Device) getIntent().getSerializableExtra("com.quavidex.wifiaudio.device");
    }

    @OnClick({R.id.v_back, R.id.v_info, R.id.v_alexa, R.id.device_name, R.id.v_factory_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.v_back:
                finish();
                break;
            case R.id.v_info:
                // Forwards the same Device under the key DeviceInfoActivity reads.
                Intent intent = new Intent(this,DeviceInfoActivity.class);
                intent.putExtra("com.quavidex.wifiaudio.device",device);
                startActivity(intent);
                break;
            case R.id.v_alexa:
                // The Alexa language screen is started for this device's address.
                startActivity(new Intent(this,AlexaLanguageActivity.class).putExtra("deviceIP", device.getIp()));
                break;
            case R.id.device_name:
                break;
            case R.id.v_factory_reset:
                try {
                    // The result is not returned here; Recovery reports back through mHandler,
                    // which does the broadcast and finish.
                    new Recovery(this, mHandler).restoreToDefault(device.getIp());
                } catch (JSONException e) {
                    // A JSONException is only printed, so the screen stays open and no message
                    // reaches mHandler from this call.
                    e.printStackTrace();
                }
                break;
        }
    }
}
