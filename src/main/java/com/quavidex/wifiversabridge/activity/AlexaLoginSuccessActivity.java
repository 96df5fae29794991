package com.quavidex.wifiversabridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavidex.wifiversabridge.R;

/**
 * Tells the user the speaker is signed in to Alexa. From Wi-Fi setup, continue goes on to the mute
 * tip; otherwise it just closes.
 */
public class AlexaLoginSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_login_success);
        final String from = getIntent().getStringExtra("intent_from");
        final String ip = getIntent().getStringExtra("com.quavidex.wifiaudio.ipaddress");

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("intent_from_config".equals(from)) {
                    Intent mute = new Intent(AlexaLoginSuccessActivity.this, AlexaMuteActivity.class);
                    mute.putExtra("com.quavidex.wifiaudio.ipaddress", ip);
                    startActivity(mute);
                }
                finish();
            }
        });
    }
}
