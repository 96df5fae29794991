/*
 * Shows a confirmation dialog from dialog_remove when the object is constructed. OK sends
 * MSG_REMOVE_DEVICE to the given Handler, and the removal itself is left to whoever handles that
 * message. Cancel only closes the dialog. The context must be an Activity, because the constructor
 * and the width calculation cast it.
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

public class RemoveDialog {
    Activity mContext;
    private Handler mHandler;
    private Dialog dialog;
    private View dialogView;

    public RemoveDialog(Context context, Handler handler) {
        this.mContext = (Activity) context;
        mHandler = handler;
        showdialog(context);
    }

    /**
     * Dismisses only if the dialog exists and the Activity is not finishing.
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

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_remove, null);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is queued before the dismiss, so the handler sees it even though the
                // dialog is already closing.
                mHandler.sendEmptyMessage(Constants.MSG_REMOVE_DEVICE);
                dialog.dismiss();
            }
        });

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel sends nothing to the handler.
                dialog.dismiss();
            }
        });

        // Reached only from the constructor, so the dialog is always built here.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.livaiaDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //获取屏幕的宽高
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            //获取对话框当前的参数值
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            float scale = context.getResources().getDisplayMetrics().density;

            // Example: a 1080 px screen at density 3 gives 1080 - 120 = 960 px.
            lp.width = display.getWidth() - (int) (40 * scale + 0.5f);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(dialogView);
            dialog.show();
        }
        // An outside tap does not close the dialog, but Back still can, because cancelable keeps
        // its default.
        dialog.setCanceledOnTouchOutside(false);
    }
}
