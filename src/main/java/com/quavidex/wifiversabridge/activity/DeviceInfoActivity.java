/*
 * Read-only detail screen. It takes the Device passed by DashboardActivity, shows its name, MAC
 * and version in the bound text views, and finishes when the back image is tapped.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.devicemanager.Device;

public class DeviceInfoActivity extends BaseActivity {


    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_device)
    TextView tvDevice;
    @Bind(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Reads the same extra key DashboardActivity writes; ButterKnife.bind above must run first
        // so the text views are assigned before setText.
        Device device = (Device) intent.getSerializableExtra("com.quavidex.wifiaudio.device");
        tvName.setText(device.getName());
        tvDevice.setText(device.getMac());
        tvVersion.setText(device.getVersion());

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
