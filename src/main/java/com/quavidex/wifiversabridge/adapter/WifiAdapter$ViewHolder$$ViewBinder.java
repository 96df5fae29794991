/*
 * Binds the four views of WifiAdapter.ViewHolder (the row container, the SSID text, the lock icon
 * and the signal icon) from their ids in source. On unbind it sets all four back to null so the
 * holder no longer refers to the row's views.
 */
package com.quavidex.wifiversabridge.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.wifiversabridge.R;

public class WifiAdapter$ViewHolder$$ViewBinder<T extends WifiAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails when the layout lacks the id, before any cast is tried.
    view = finder.findRequiredView(source, R.id.lay_content, "field 'layContent'");
    target.layContent = finder.castView(view, R.id.lay_content, "field 'layContent'");
    view = finder.findRequiredView(source, R.id.tv_ssid, "field 'tvSsid'");
    target.tvSsid = finder.castView(view, R.id.tv_ssid, "field 'tvSsid'");
    view = finder.findRequiredView(source, R.id.iv_lock, "field 'ivLock'");
    target.ivLock = finder.castView(view, R.id.iv_lock, "field 'ivLock'");
    view = finder.findRequiredView(source, R.id.iv_state, "field 'ivState'");
    target.ivState = finder.castView(view, R.id.iv_state, "field 'ivState'");
  }

  @Override public void unbind(T target) {
    target.layContent = null;
    target.tvSsid = null;
    target.ivLock = null;
    target.ivState = null;
  }
}
