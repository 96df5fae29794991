/*
 * Binds the search screen's layout views to five fields of the activity and attaches the setup
 * text's click handler. Lookups fail with an error naming the field when an id is missing, and
 * unbind clears the same five fields.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ellipsis, "field 'tvEllipsis'");
    target.tvEllipsis = finder.castView(view, R.id.tv_ellipsis, "field 'tvEllipsis'");
    view = finder.findRequiredView(source, R.id.txt_search_results, "field 'txtSearchResults'");
    target.txtSearchResults = finder.castView(view, R.id.txt_search_results, "field 'txtSearchResults'");
    // tv_setup is both stored as a field and made clickable, so its description names both uses. A
    // single lookup serves both.
    view = finder.findRequiredView(source, R.id.tv_setup, "field 'tvSetup' and method 'onViewClicked'");
    target.tvSetup = finder.castView(view, R.id.tv_setup, "field 'tvSetup'");
    // Rapid repeat taps are filtered, so setup opens once per tap that gets handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_wifi, "field 'tvWifi'");
    target.tvWifi = finder.castView(view, R.id.tv_wifi, "field 'tvWifi'");
    // The close icon is bound only as a field. No click handler is attached to it here.
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
  }

  @Override
  public void unbind(T target) {
    target.tvEllipsis = null;
    target.txtSearchResults = null;
    target.tvSetup = null;
    target.tvWifi = null;
    target.ivClose = null;
  }
}
