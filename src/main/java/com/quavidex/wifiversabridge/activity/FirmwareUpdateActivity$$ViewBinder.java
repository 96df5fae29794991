/*
 * Binds the firmware update screen's layout views to the four matching fields of the activity and
 * sends taps on the back view to its click method. bind must run once the layout is set, and
 * unbind clears the same four fields. Each lookup passes a description that names the field or
 * method, which ButterKnife puts in its error if the id is missing from the layout.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.widget.ColorGradientProgressBar;

public class FirmwareUpdateActivity$$ViewBinder<T extends FirmwareUpdateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tv_progress, "field 'tvProgress'");
    target.tvProgress = finder.castView(view, R.id.tv_progress, "field 'tvProgress'");
    view = finder.findRequiredView(source, R.id.tv_update_title, "field 'tvUpdateTitle'");
    target.tvUpdateTitle = finder.castView(view, R.id.tv_update_title, "field 'tvUpdateTitle'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    // The back view is looked up only to attach the click handler, so no field keeps it and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.v_back, "method 'onViewClicked'");
    // ButterKnife's debouncing listener ignores a tap that comes before the previous one has been
    // handled, so rapid taps on back don't each call onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.progressBar = null;
    target.tvProgress = null;
    target.tvUpdateTitle = null;
    target.tvTip = null;
  }
}
