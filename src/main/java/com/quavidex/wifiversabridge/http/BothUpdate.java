/*
 * Drives a combined WiFi and Bluetooth firmware upgrade on a device over its HTTP command
 * interface, using Volley. update sends the upgrade command with a firmware location, and status
 * queries the upgrade state. Each turns the reply into a Message for the Handler passed to the
 * constructor. A reply whose ret equals OK, ignoring case, is success; any error, missing field or
 * other value is failure.
 */
package com.quavidex.wifiversabridge.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.entity.ProgressEntity;
import com.quavidex.wifiversabridge.utils.Constants;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 * 描述：蓝牙，wifi 一起升级
 ******************************************************************************/

public class BothUpdate {

    private static final String TAG = BothUpdate.class.getSimpleName();
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Overwritten by each call and used only to build and log the current request, so it holds the
     * most recent URL.
     */
    private String mRequestUrl;

    public BothUpdate(Context parent, Handler handler) {
        mContext = parent;
        mHandler = handler;
    }

    public void status(final String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=UpgradeWiFiAndBluetoothState";
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_UPDATE_PROGRESS_SUCC;
                        Gson gson = new Gson();
                        ProgressEntity mProgressEntity = gson.fromJson(response, ProgressEntity.class);
                        bundle.putSerializable("result", mProgressEntity);
                        // 把ip 传递给 查询升级状态
                        bundle.putString("deviceIP",ipAddress);
                        msg.setData(bundle);
                    } else {
                        msg.what = Constants.MSG_UPDATE_PROGRESS_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_UPDATE_PROGRESS_FAIL;
                }
                // This null check lets the class be built without a Handler; replies are then
                // dropped silently.
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_UPDATE_PROGRESS_FAIL;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }

            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    public void update(final String ipAddress, String url) throws JSONException {
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=UpgradeWiFiAndBluetooth:" + url;
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Sends only a success flag; unlike status, the message carries no bundle
                    // data.
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_UPDATE_FIRMWARE_BLUETOOTH_SUCC;
                    } else {
                        msg.what = Constants.MSG_UPDATE_FIRMWARE_BLUETOOTH_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_UPDATE_FIRMWARE_BLUETOOTH_FAIL;
                }
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_UPDATE_FIRMWARE_BLUETOOTH_FAIL;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }

            }
        });
        // Status and update requests are queued under the same tag, and the call returns before
        // the reply arrives.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }


    private void log(String message) {

        // Logs at error level with a fixed prefix, whatever the message's actual severity.
        Log.e(TAG, "rao:" + message);
    }

}
