/*
 * Receives a device address and offers two exits. Tapping the title goes on to
 * AlexaCompletionActivity, tagged as coming from config. The back view goes to MainActivity. Both
 * paths finish this screen, so it is not left on the back stack.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavidex.wifiversabridge.R;

public class AlexaMuteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_mute);
        // May be null if the caller omitted it; here it is only forwarded to the next screen.
        final String ip = getIntent().getStringExtra("com.quavidex.wifiaudio.ipaddress");

        findViewById(R.id.txt_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent alexa = new Intent(AlexaMuteActivity.this, AlexaCompletionActivity.class);
                alexa.putExtra("com.quavidex.wifiaudio.ipaddress", ip);
                // The "config" tag makes AlexaCompletionActivity's skip button open MainActivity
                // rather than just finishing, since this screen is already gone.
                alexa.putExtra("from","config");
                startActivity(alexa);
                finish();
            }
        });

        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent main = new Intent(AlexaMuteActivity.this, MainActivity.class);
                startActivity(main);
                finish();
            }
        });
    }



}
