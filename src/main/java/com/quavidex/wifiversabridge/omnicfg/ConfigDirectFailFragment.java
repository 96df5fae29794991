/*
 * Shows the direct-setup failure screen. Retry and back share one listener that calls
 * popStackDirect on the host, so the fragment works only inside ConfigDialogActivity; the cast
 * fails anywhere else.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifiversabridge.R;

/**
 * Direct setup timed out: retry and back both return four screens, to where the direct setup began.
 */
public class ConfigDirectFailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_direct_fail, container, false);
        // One listener serves both buttons, so retrying is the same as going back and running the
        // direct steps again.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ConfigDialogActivity) getActivity()).popStackDirect();
            }
        };
        layout.findViewById(R.id.tv_retry).setOnClickListener(back);
        layout.findViewById(R.id.btn_back).setOnClickListener(back);
        return layout;
    }
}
