/*
 * ButterKnife binder for AlexaCompletionActivity. bind looks up three views by id in the source,
 * stores them in the activity's package-visible fields, and routes clicks on the two buttons to
 * the activity's shared onViewClicked. unbind clears the same fields.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class AlexaCompletionActivity$$ViewBinder<T extends com.quavidex.wifiversabridge.activity.AlexaCompletionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the inflated layout, and the string names
    // the field and method in that error.
    view = finder.findRequiredView(source, R.id.continue_btn, "field 'continueBtn' and method 'onViewClicked'");
    target.continueBtn = finder.castView(view, R.id.continue_btn, "field 'continueBtn'");
    // DebouncingOnClickListener drops a click that arrives right after another, so one tap reaches
    // onViewClicked once.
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
    // Bound as a field only, with no listener.
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here; the listeners set in bind stay on the views.
    target.continueBtn = null;
    target.skipBtn = null;
    target.mainLayout = null;
  }
}
