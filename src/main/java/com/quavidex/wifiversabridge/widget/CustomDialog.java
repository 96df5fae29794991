/*
 * A ProgressDialog that shows itself in its constructor, so creating one is enough to display it.
 * The theme goes straight to ProgressDialog.
 */
package com.quavidex.wifiversabridge.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog shown on construction. Outside taps do not close it; dismiss() does.
 */
public class CustomDialog extends ProgressDialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        show();
    }
}
