/*
 * Failure screen of the one-key setup inside ConfigDialogActivity: both buttons hand control back
 * to that activity, which owns the fragment stack, so this fragment keeps no state.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifiversabridge.R;

/**
 * One-key setup timed out: retry goes back to it, direct starts the setup over the speaker's hotspot.
 */
public class ConfigFailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_fail, container, false);
        // Retry pops the host's back stack instead of building a new fragment; the cast assumes
        // the host is always ConfigDialogActivity.
        layout.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ConfigDialogActivity) getActivity()).popStackBack();
            }
        });
        layout.findViewById(R.id.tv_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ConfigDialogActivity) getActivity()).replaceDirectFragment();
            }
        });
        return layout;
    }
}
