/*
 * Binds AlexaActivity's layout views into its fields and sends clicks on the back, skip, login and
 * sign-out views to one handler, AlexaActivity.onViewClicked. That handler then tells the views
 * apart by id. unbind clears the same eight fields, so bind must run before the activity touches
 * any of them.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class AlexaActivity$$ViewBinder<T extends com.quavidex.wifiversabridge.activity.AlexaActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, cast to the field's type and stored on the target. The
   * description string goes into the error ButterKnife raises when the id is absent from the
   * layout. Each clickable view gets its own DebouncingOnClickListener, which drops rapid repeat
   * taps before forwarding the view to onViewClicked.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.v_back, "field 'vBack' and method 'onViewClicked'");
    target.vBack = finder.castView(view, R.id.v_back, "field 'vBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onViewClicked'");
    target.skipBtn = finder.castView(view, R.id.skip_btn, "field 'skipBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.v_login, "field 'vLogin' and method 'onViewClicked'");
    target.vLogin = finder.castView(view, R.id.v_login, "field 'vLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The progress bar and the two layouts are only stored on fields, with no listener, because
    // the activity switches their visibility and never reacts to taps on them.
    view = finder.findRequiredView(source, R.id.loginProgressBar, "field 'loginProgressBar'");
    target.loginProgressBar = finder.castView(view, R.id.loginProgressBar, "field 'loginProgressBar'");
    view = finder.findRequiredView(source, R.id.lay_login, "field 'layLogin'");
    target.layLogin = finder.castView(view, R.id.lay_login, "field 'layLogin'");
    view = finder.findRequiredView(source, R.id.lay_sigout, "field 'laySigout'");
    target.laySigout = finder.castView(view, R.id.lay_sigout, "field 'laySigout'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_sign_out, "field 'tvSignOut' and method 'onViewClicked'");
    target.tvSignOut = finder.castView(view, R.id.tv_sign_out, "field 'tvSignOut'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls exactly the fields set in bind. The click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.skipBtn = null;
    target.vLogin = null;
    target.loginProgressBar = null;
    target.layLogin = null;
    target.laySigout = null;
    target.tvTitle = null;
    target.tvSignOut = null;
  }
}
