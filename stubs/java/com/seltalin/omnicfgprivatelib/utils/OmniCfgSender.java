/*
 * Replacement for the OmniCfg library (com.seltalin.omnicfgprivatelib), which cannot be had.
 * oneKeyConfiguration hands the SSID and password to the sender thread, which sends them as one UDP
 * datagram {"ssid":S,"pwd":P} (UTF-8 JSON) to 127.0.0.1:5356, where a speaker in setup mode
 * listens, again every probe interval until stopProbing or stopThread. Loopback only, never a
 * broadcast. The speaker then announces itself to the app's own UDP server (port 5354), so this
 * replacement has no reply channel of its own and makes no callbacks.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.content.Context;
import android.util.Log;

import com.seltalin.omnicfgprivatelib.contants.Constants;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class OmniCfgSender {
    private static final String TAG = "OmniCfgSender";
    private static final int SPEAKER_PORT = 5356;

    private volatile byte[] payload;
    private Thread thread;

    public OmniCfgSender(Context context, IWifiSenderCallback callback) {
    }

    public void startThread() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                    while (!Thread.currentThread().isInterrupted()) {
                        byte[] data = payload;
                        if (data != null) {
                            socket.send(new DatagramPacket(data, data.length,
                                    InetAddress.getLoopbackAddress(), SPEAKER_PORT));
                        }
                        Thread.sleep(Constants.Threshold.probeMinIntervalTime);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (Exception e) {
                    Log.e(TAG, "send: " + e);
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    public void stopThread() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Starts sending the credentials; false when the sender thread is not running. */
    public boolean oneKeyConfiguration(String ssid, String pwd) {
        if (thread == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("pwd", pwd);
            payload = json.toString().getBytes("UTF-8");
            return true;
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    public void stopProbing(boolean notify) {
        payload = null;
    }

    /** The speaker answers on the app's own UDP server; there is nothing to listen for here. */
    public void startUdpServer() {
    }

    public void stopUdpServer() {
    }

    /** Nothing of the phone's network list is kept, so there is nothing to clear. */
    public void clearNetworkId() {
    }

    /** No receivers are registered. */
    public void unRegister(Context context) {
    }
}
