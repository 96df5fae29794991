/*
 * Declares one callback method that receives an ssid string and a name string.
 */
package com.quavidex.wifiversabridge.listener;

public interface ToastDismissListener {
    public void onToastDismissListener(String ssid, String name);
}
