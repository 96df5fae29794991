/*
 * Binds the router password field of DirectStepTwoFragment: bind finds the required
 * edit_router_pwd view in the source and casts it into routerPwd, and unbind sets that field back
 * to null.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quavidex.wifiversabridge.R;

public class DirectStepTwoFragment$$ViewBinder<T extends DirectStepTwoFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.edit_router_pwd, "field 'routerPwd'");
        target.routerPwd = (EditText) finder.castView(view, R.id.edit_router_pwd, "field 'routerPwd'");
    }

    @Override
    public void unbind(T target) {
        target.routerPwd = null;
    }

}
