/*
 * ButterKnife binder for DashboardActivity. bind finds five required views by id and casts each to
 * its field's type (Button for vBack, TextView for the rest). It routes every click to the one
 * onViewClicked, which dispatches on the view id. unbind nulls the five fields.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

public class DashboardActivity$$ViewBinder<T extends com.quavidex.wifiversabridge.activity.DashboardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each listener is debounced, so a double tap on back or factory reset reaches the activity
    // once.
    view = finder.findRequiredView(source, R.id.v_back, "field 'vBack' and method 'onViewClicked'");
    target.vBack = finder.castView(view, R.id.v_back, "field 'vBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // deviceName also gets a listener, and its onViewClicked branch does nothing.
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName' and method 'onViewClicked'");
    target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.v_info, "field 'vInfo' and method 'onViewClicked'");
    target.vInfo = finder.castView(view, R.id.v_info, "field 'vInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.v_alexa, "field 'vAlexa' and method 'onViewClicked'");
    target.vAlexa = finder.castView(view, R.id.v_alexa, "field 'vAlexa'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // With debouncing, one tap starts one Recovery request instead of two.
    view = finder.findRequiredView(source, R.id.v_factory_reset, "field 'vFactoryReset' and method 'onViewClicked'");
    target.vFactoryReset = finder.castView(view, R.id.v_factory_reset, "field 'vFactoryReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Mirrors the fields assigned in bind; a field added there should also be cleared here.
    target.vBack = null;
    target.deviceName = null;
    target.vInfo = null;
    target.vAlexa = null;
    target.vFactoryReset = null;
  }
}
