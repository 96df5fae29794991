/*
 * ButterKnife binder for DeviceInfoActivity. bind binds the back image and three text views by id
 * and wires the back image's click to onViewClicked. unbind clears the four fields.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class DeviceInfoActivity$$ViewBinder<T extends com.quavidex.wifiversabridge.activity.DeviceInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The activity's onViewClicked takes no View, so the binder calls it without passing the
        // clicked view.
        target.onViewClicked();
      }
    });
    // The three text views are display-only, so none gets a listener; all are required, so a
    // layout missing one fails at bind time.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_device, "field 'tvDevice'");
    target.tvDevice = finder.castView(view, R.id.tv_device, "field 'tvDevice'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
  }

  @Override
  public void unbind(T target) {
    // Nulls the four fields assigned in bind.
    target.ivBack = null;
    target.tvName = null;
    target.tvDevice = null;
    target.tvVersion = null;
  }
}
