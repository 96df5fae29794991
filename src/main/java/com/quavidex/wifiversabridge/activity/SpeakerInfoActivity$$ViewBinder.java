/*
 * Connects SpeakerInfoActivity's annotated view fields to the inflated layout and later clears
 * them. bind looks up each of the nineteen views by resource ID, casts it to the field's declared
 * type and stores it on the target. For the five clickable views it also installs a listener that
 * forwards to onViewClicked. unbind nulls the same nineteen fields.
 */
package com.quavidex.wifiversabridge.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiversabridge.R;

/**
 * Assigns the activity's fields directly, which works only because those fields are not private
 * and both classes share a package.
 */
public class SpeakerInfoActivity$$ViewBinder<T extends SpeakerInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description in its message when the layout has no view
    // with this ID. A layout missing any of these IDs therefore stops bind instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.v_back, "field 'vBack' and method 'onViewClicked'");
    target.vBack = finder.castView(view, R.id.v_back, "field 'vBack'");
    // The listener goes on the view just found, before view is reused for the next lookup. The
    // debouncing base class drops a repeat click that arrives before the previous one has been
    // handled, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // All five click listeners call this same method, and onViewClicked tells them apart by
        // view ID.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.tv_speaker, "field 'tvSpeaker'");
    target.tvSpeaker = finder.castView(view, R.id.tv_speaker, "field 'tvSpeaker'");
    view = finder.findRequiredView(source, R.id.tv_amazon, "field 'tvAmazon' and method 'onViewClicked'");
    target.tvAmazon = finder.castView(view, R.id.tv_amazon, "field 'tvAmazon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_amazon_languages, "field 'tvAmazonLanguages' and method 'onViewClicked'");
    target.tvAmazonLanguages = finder.castView(view, R.id.tv_amazon_languages, "field 'tvAmazonLanguages'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ssid, "field 'tvSsid'");
    target.tvSsid = finder.castView(view, R.id.tv_ssid, "field 'tvSsid'");
    view = finder.findRequiredView(source, R.id.tv_firmware, "field 'tvFirmware'");
    target.tvFirmware = finder.castView(view, R.id.tv_firmware, "field 'tvFirmware'");
    view = finder.findRequiredView(source, R.id.tv_ip, "field 'tvIp'");
    target.tvIp = finder.castView(view, R.id.tv_ip, "field 'tvIp'");
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.tv_mac, "field 'tvMac'");
    target.tvMac = finder.castView(view, R.id.tv_mac, "field 'tvMac'");
    view = finder.findRequiredView(source, R.id.tv_release, "field 'tvRelease'");
    target.tvRelease = finder.castView(view, R.id.tv_release, "field 'tvRelease'");
    view = finder.findRequiredView(source, R.id.tv_bluetooth_version, "field 'tvBluetoothVersion'");
    target.tvBluetoothVersion = finder.castView(view, R.id.tv_bluetooth_version, "field 'tvBluetoothVersion'");
    // tvUpdate is declared as a RelativeLayout in the activity, so this view must be one for the
    // cast to the field's type to succeed.
    view = finder.findRequiredView(source, R.id.tv_update, "field 'tvUpdate' and method 'onViewClicked'");
    target.tvUpdate = finder.castView(view, R.id.tv_update, "field 'tvUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_remove, "field 'tvRemove' and method 'onViewClicked'");
    target.tvRemove = finder.castView(view, R.id.tv_remove, "field 'tvRemove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_conexant_version, "field 'tvConexantVersion'");
    target.tvConexantVersion = finder.castView(view, R.id.tv_conexant_version, "field 'tvConexantVersion'");
    view = finder.findRequiredView(source, R.id.tv_new, "field 'tvNew'");
    target.tvNew = finder.castView(view, R.id.tv_new, "field 'tvNew'");
    view = finder.findRequiredView(source, R.id.iv_battery, "field 'ivBattery'");
    target.ivBattery = finder.castView(view, R.id.iv_battery, "field 'ivBattery'");
    view = finder.findRequiredView(source, R.id.tv_battery, "field 'tvBattery'");
    target.tvBattery = finder.castView(view, R.id.tv_battery, "field 'tvBattery'");
  }

  /**
   * Only drops the activity's references to the views; the click listeners set in bind stay
   * attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.tvTitle = null;
    target.titleBar = null;
    target.tvSpeaker = null;
    target.tvAmazon = null;
    target.tvAmazonLanguages = null;
    target.tvSsid = null;
    target.tvFirmware = null;
    target.tvIp = null;
    target.textView = null;
    target.tvMac = null;
    target.tvRelease = null;
    target.tvBluetoothVersion = null;
    target.tvUpdate = null;
    target.tvRemove = null;
    target.tvConexantVersion = null;
    target.tvNew = null;
    target.ivBattery = null;
    target.tvBattery = null;
  }
}
