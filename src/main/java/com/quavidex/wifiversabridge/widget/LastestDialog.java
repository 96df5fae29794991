/*
 * Builds and shows a dialog from dialog_update_lastest as soon as the object is constructed. Its
 * OK button sends MSG_CLOSE_ACTIVITY to the given Handler and then dismisses the dialog. The
 * context must be an Activity, because the constructor casts it.
 */
package com.quavidex.wifiversabridge.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.utils.Constants;

public class LastestDialog {
    Activity mContext;
    private Handler mHandler;
    private Dialog dialog;
    private View dialogView;

    public LastestDialog(Context context, Handler handler) {
        this.mContext = (Activity) context;
        mHandler = handler;
        showdialog(context);
    }

    /**
     * Dismisses the dialog only while it exists and the Activity is not finishing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null && mContext != null && !mContext.isFinishing()) {
                dialog.dismiss();
            }
        }
    };

    private void showdialog(Context context) {

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update_lastest, null);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler message is queued before the dismiss, so it is sent even as the
                // dialog closes.
                mHandler.sendEmptyMessage(Constants.MSG_CLOSE_ACTIVITY);
                dialog.dismiss();
            }
        });
        // The only caller is the constructor, so the dialog is always null here and is built once.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.livaiaDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // The title feature is requested before setContentView, which the window requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            float scale = context.getResources().getDisplayMetrics().density;
            // Example: a screen 1080 px wide at density 3 gives 40 * 3 + 0.5 = 120.5, truncated to
            // 120, so the width is 960 px, leaving 40 dp in all.
            lp.width = display.getWidth() - (int) (40 * scale + 0.5f);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(dialogView);
            dialog.show();
        }
        // Outside taps are ignored, but Back still closes the dialog, because setCancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
    }
}
