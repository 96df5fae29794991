/*
 * Last screen of a successful setup: it reads the speaker's address from its arguments when the
 * view is built, and on next passes it to AlexaActivity, marked as coming from the setup, then
 * closes the setup activity.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.activity.AlexaActivity;

/**
 * The speaker is on the network; next goes on to the Alexa sign-in for it.
 */
public class ConfigSuccessFragment extends Fragment {

    private String ip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_success, container, false);
        // getArguments() returns null unless the creator set arguments, and then this line throws,
        // so the creator must always supply a Bundle.
        ip = getArguments().getString("com.quavidex.wifiaudio.ipaddress");
        layout.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AlexaActivity.class);
                intent.putExtra("intent_from", "intent_from_config");
                intent.putExtra("com.quavidex.wifiaudio.ipaddress", ip);
                startActivity(intent);
                // Finishing the host ends the whole setup flow, so going back from AlexaActivity
                // does not return to this screen.
                getActivity().finish();
            }
        });
        return layout;
    }
}
