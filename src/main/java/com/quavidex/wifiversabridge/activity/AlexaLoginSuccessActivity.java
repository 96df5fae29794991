/*
 * Shows the Alexa sign-in success screen, and the intent_from extra chooses its role. From setup
 * (intent_from_config), continue opens AlexaMuteActivity with the same IP extra before closing.
 * From the Alexa screen (intent_from_alexa), a sign-out link also appears. Sign-out first clears
 * the app's Amazon authorization and only then asks the speaker to log out; on success it
 * broadcasts a logout action and closes, and on failure it shows a toast and stays.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.shared.APIListener;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.alexahttp.AmazonLogin;
import com.quavidex.wifiversabridge.utils.Constants;

import org.json.JSONException;

/**
 * Tells the user the speaker is signed in to Alexa. From Wi-Fi setup, continue goes on to the mute
 * tip; otherwise it just closes, and the signed-in speaker can be signed out here.
 */
public class AlexaLoginSuccessActivity extends BaseActivity {

    /**
     * Receives the replies from AmazonLogin.Logout on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_SEND_AMAZON_LOGOUT_CMD_SUCC:
                    // Other components can listen for this action to learn that the speaker signed
                    // out.
                    sendBroadcast(new Intent("com.quavidex.wifiaudio.logout"));
                    finish();
                    break;
                case Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL:
                    Toast.makeText(AlexaLoginSuccessActivity.this, R.string.amazon_logout_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_login_success);
        // A missing extra leaves from null. Both checks compare with the constant first, so null
        // only means continue closes the screen and no sign-out is offered.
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
        // Any other origin stops here, so the sign-out link is neither made visible nor given a
        // listener.
        if (!"intent_from_alexa".equals(from)) {
            return;
        }
        View signOut = findViewById(R.id.tv_sign_out);
        signOut.setVisibility(View.VISIBLE);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local authorization is cleared first. The speaker is told to log out only from
                // onSuccess, so if clearing fails nothing is sent and the user sees no message.
                new AmazonAuthorizationManager(AlexaLoginSuccessActivity.this, Bundle.EMPTY)
                        .clearAuthorizationState(new APIListener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                try {
                                    // Uses the IP extra captured above; the result comes back
                                    // through mHandler, and a JSONException is only printed.
                                    new AmazonLogin(AlexaLoginSuccessActivity.this, mHandler).Logout(ip);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(AuthError authError) {
                            }
                        });
            }
        });
    }
}
