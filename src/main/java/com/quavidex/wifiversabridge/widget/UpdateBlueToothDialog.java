/*
 * Shows a dialog from dialog_bluetooth_update as soon as the object is constructed. The OK and
 * Cancel buttons both just close it, and neither sends anything to the Handler passed in. The
 * context must be an Activity, because the constructor and the window-width code cast it.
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

public class UpdateBlueToothDialog {
    Activity mContext;
    private Handler mHandler;
    private Dialog dialog;
    private View dialogView;

    public UpdateBlueToothDialog(Context context, Handler handler) {
        this.mContext = (Activity) context;
        mHandler = handler;
        showdialog(context);
    }

    /**
     * Dismisses only while the dialog exists and the Activity is not finishing.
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

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bluetooth_update, null);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK closes the dialog the same way Cancel does.
                dialog.dismiss();
            }
        });

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        // The only caller is the constructor, so this branch always runs.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.livaiaDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // The no-title feature must be requested before content is set on the window.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //获取屏幕的宽高
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            //获取对话框当前的参数值
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            float scale = context.getResources().getDisplayMetrics().density;

            // The width is the screen width minus 40 dp; for example 1080 px at density 3 gives
            // 960 px.
            lp.width = display.getWidth() - (int) (40 * scale + 0.5f);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(dialogView);
            dialog.show();
        }
        // An outside tap is ignored, but the default cancelable setting still lets Back close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
    }
}
