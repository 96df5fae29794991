/*
 * Shows a loading dialog as soon as the object is constructed, and hides it only when dissmiss is
 * called. The context must be an Activity, because its window manager is taken by a cast. Neither
 * Back nor an outside tap can close the dialog.
 */
package com.quavidex.wifiversabridge.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavidex.wifiversabridge.R;

public class LoadingDialog {
    private Dialog dialog;
    private View dialogView;

    public LoadingDialog(@NonNull Context context) {
        showdialog(context);
    }

    private void showdialog(Context context) {

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        if (dialog == null) {
            dialog = new Dialog(context, R.style.EgoDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is shown before its width and content are set, and those are applied to
            // the live window.
            dialog.show();

            //获取屏幕的宽高
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            //获取对话框当前的参数值
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            float scale = context.getResources().getDisplayMetrics().density;

            // The width is the screen width minus 40 dp, rounded to pixels; for example 1080 px at
            // density 3 gives 960 px.
            lp.width = display.getWidth() - (int) (40 * scale + 0.5f);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(dialogView);
        }

        dialog.setCanceledOnTouchOutside(false);
        // With cancelable false, Back does not close the dialog, so dissmiss is the only exit.
        dialog.setCancelable(false);
    }

    public void dissmiss() {
        // Calling this more than once only repeats dismiss on the same dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
