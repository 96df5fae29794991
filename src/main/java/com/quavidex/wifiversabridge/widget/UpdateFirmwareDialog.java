/*
 * Builds and immediately shows a modal prompt offering a firmware update when the object is
 * constructed. Tapping OK starts FirmwareUpdateActivity and closes the prompt, while cancel only
 * closes it. The window is sized to the screen width minus a 40dp margin.
 */
package com.quavidex.wifiversabridge.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.activity.FirmwareUpdateActivity;

public class UpdateFirmwareDialog {

    private Dialog dialog;
    private View dialogView;
    Activity mContext;
    private Handler mHandler;

    public UpdateFirmwareDialog(Context context, Handler handler) {
        // The cast requires the caller to pass an Activity, or construction fails with a
        // ClassCastException.
        mContext=(Activity)context;
        this.mHandler=handler;
        showdialog(context);
    }

    private void showdialog(Context context) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update_firmware, null);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, FirmwareUpdateActivity.class));
                // The dialog field is assigned further down, before the dialog is shown, so it is
                // non-null by the time either button can be tapped.
                dialog.dismiss();
            }
        });
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The only caller is the constructor, where dialog is still null, so this block always
        // runs.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.livaiaDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This must come before setContentView below, because Android rejects window feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

            float density = context.getResources().getDisplayMetrics().density;
            float margin = 40;
            // Converts 40dp to pixels, rounding to the nearest pixel. For example, at density 2.0
            // this gives 80 px, so a 1080 px wide screen yields a 1000 px dialog.
            int width = (int) (margin*density+0.5f);
            p.width = d.getWidth()-width;
            dialog.getWindow().setAttributes(p);     //设置生效

            dialog.getWindow().setContentView(dialogView);
            dialog.show();
        }
        // Outside taps no longer close the dialog, but the back key still can, since cancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
    }

    // Dismisses the dialog if it still exists and its activity is alive
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                if (mContext != null && !mContext.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }
    };

}
