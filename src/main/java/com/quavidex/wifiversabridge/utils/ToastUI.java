/*
 * Shows toasts from any code that lacks an Activity by taking the application context from
 * DossEGoAplication.getInstance(). The int overloads resolve the resource id through that
 * context's resources, and an unknown id throws. Toast requires the calling thread to have a
 * Looper, normally the main thread.
 */
package com.quavidex.wifiversabridge.utils;

import android.content.Context;
import android.widget.Toast;

import com.quavidex.wifiversabridge.DossEGoAplication;

public class ToastUI {

    public static void showShort(String msg) {
        Context mContext = DossEGoAplication.getInstance()
                .getApplicationContext();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Context mContext = DossEGoAplication.getInstance()
                .getApplicationContext();
        Toast.makeText(mContext, mContext.getResources().getString(resId),
                Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Context mContext = DossEGoAplication.getInstance()
                .getApplicationContext();
        Toast.makeText(mContext, mContext.getResources().getString(resId),
                Toast.LENGTH_LONG).show();
    }
}
