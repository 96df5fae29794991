/*
 * ButterKnife binder for AlexaLoginFailedActivity. bind finds the two buttons and the root layout
 * by id, assigns them to the activity's fields, and sends both buttons' clicks to onViewClicked.
 * unbind clears all three fields.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class AlexaLoginFailedActivity$$ViewBinder<T extends com.quavidex.wifiversabridge.activity.AlexaLoginFailedActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup, so a layout without this id fails at bind time, with the quoted field and
    // method named in the error.
    view = finder.findRequiredView(source, R.id.continue_btn, "field 'continueBtn' and method 'onViewClicked'");
    target.continueBtn = finder.castView(view, R.id.continue_btn, "field 'continueBtn'");
    // The debounced listener keeps a quick double tap from calling onViewClicked twice, which
    // would repeat setResult and finish.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onViewClicked'");
    target.skipBtn = finder.castView(view, R.id.skip_btn, "field 'skipBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // castView must yield a RelativeLayout here, matching the field type declared in the activity.
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views after unbinding.
    target.continueBtn = null;
    target.skipBtn = null;
    target.mainLayout = null;
  }
}
