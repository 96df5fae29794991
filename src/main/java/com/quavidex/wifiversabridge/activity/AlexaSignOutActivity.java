/*
 * Shows the sign-out layout and adds no logic of its own; it still gets BaseActivity's
 * registration, connectivity loop and analytics hooks.
 */
package com.quavidex.wifiversabridge.activity;

import android.os.Bundle;

import com.quavidex.wifiversabridge.R;

public class AlexaSignOutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signout);
    }
}
