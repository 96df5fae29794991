/*
 * Connects ConfigDirectTipFragment to its inflated layout. bind looks up the three text views the
 * fragment writes to and wires three clickable views to the fragment's single onClick. unbind
 * clears those field references again.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class ConfigDirectTipFragment$$ViewBinder<T extends ConfigDirectTipFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup by id in source fails with the given description when the view is absent, so the
     * layout must hold all six ids. castView then assigns the view to the fragment's TextView
     * field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_phone_wifi, "field 'tvPhoneWifi'");
        target.tvPhoneWifi = finder.castView(view, R.id.tv_phone_wifi, "field 'tvPhoneWifi'");
        view = finder.findRequiredView(source, R.id.tv_speaker_wifi, "field 'tvSpeakerWifi'");
        target.tvSpeakerWifi = finder.castView(view, R.id.tv_speaker_wifi, "field 'tvSpeakerWifi'");
        view = finder.findRequiredView(source, R.id.tv_connect_wifi, "field 'tvConnectWifi'");
        target.tvConnectWifi = finder.castView(view, R.id.tv_connect_wifi, "field 'tvConnectWifi'");
        view = finder.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        // The debouncing listener filters rapid repeated taps. All three listeners forward to the
        // same target.onClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_wifi, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_next, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the three fields are nulled; the click listeners stay on the views.
     */
    @Override public void unbind(T target) {
        target.tvPhoneWifi = null;
        target.tvSpeakerWifi = null;
        target.tvConnectWifi = null;
    }
}
