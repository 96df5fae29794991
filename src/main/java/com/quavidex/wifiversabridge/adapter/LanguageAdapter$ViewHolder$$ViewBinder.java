/*
 * Binds LanguageAdapter.ViewHolder's tvLanguages to the R.id.tv_languages view in source when
 * ButterKnife.bind runs, and clears it on unbind.
 */
package com.quavidex.wifiversabridge.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.wifiversabridge.R;

public class LanguageAdapter$ViewHolder$$ViewBinder<T extends LanguageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the row layout lacks this id.
    view = finder.findRequiredView(source, R.id.tv_languages, "field 'tvLanguages'");
    target.tvLanguages = finder.castView(view, R.id.tv_languages, "field 'tvLanguages'");
  }

  @Override public void unbind(T target) {
    target.tvLanguages = null;
  }
}
