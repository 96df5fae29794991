/*
 * Queries a device's HTTP command endpoint for its info or its storage online state, and reports
 * each outcome to the caller's Handler as a Message. Each public method builds a GET URL from the
 * given host, queues a Volley StringRequest on the application-wide queue under the tag
 * "DevicesInfo", and returns at once. The result arrives later through the listeners. Every path
 * (success, a non-OK ret, a parse failure or a network error) ends in exactly one sendMessage, so
 * the Handler gets one message per call. The two info queries share their success and failure
 * codes and differ only in whether the bundle also carries the queried host.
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
import com.quavidex.wifiversabridge.entity.DeviceInfoEntity;
import com.quavidex.wifiversabridge.utils.Constants;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesInfo {

    private static final String TAG = "DevicesInfo";
    private static DevicesInfo mInstance = null;

    private Context mContext = null;
    /**
     * Receives every result message; each callback sends to it without a check, so it must be
     * non-null by the time a reply arrives.
     */
    private Handler mHandler;
    /**
     * Overwritten by each call with the URL being requested; no listener reads it, so a later call
     * changing it does not affect replies still in flight.
     */
    private String mRequestUrl;

    public DevicesInfo(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    /**
     * On success the message carries the parsed DeviceInfoEntity under "deviceInfo" but no host,
     * so a receiver polling several devices cannot tell their replies apart; getDevicesInfoIP adds
     * the host.
     */
    public void getDevicesInfo(final String ip) throws JSONException {

        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=GetDeviceInfo";
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                Gson gson = new Gson();
                DeviceInfoEntity mDeviceInfo = new DeviceInfoEntity();
                try {
                    // Gson returns null for an empty body, so getRet then throws and the catch
                    // below reports failure, as it does for malformed JSON.
                    mDeviceInfo = gson.fromJson(response, DeviceInfoEntity.class);
                    // ret is compared ignoring case, so "ok" and "OK" both count as success.
                    if (mDeviceInfo.getRet().equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_GET_DEVICES_INFO_SUCC;
                        bundle.putSerializable("deviceInfo", mDeviceInfo);
                        msg.setData(bundle);
                    } else {
                        msg.what = Constants.MSG_GET_DEVICES_INFO_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_GET_DEVICES_INFO_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_GET_DEVICES_INFO_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Same request and result codes as getDevicesInfo, but a successful bundle also holds the
     * queried ip under "deviceIP", letting one Handler match replies from several devices polled
     * at once. A failed reply carries no bundle, so a failure cannot be tied to a host.
     */
    public void getDevicesInfoIP(final String ip) throws JSONException {

        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=GetDeviceInfo";
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                Gson gson = new Gson();
                DeviceInfoEntity mDeviceInfo = new DeviceInfoEntity();
                try {
                    mDeviceInfo = gson.fromJson(response, DeviceInfoEntity.class);
                    if (mDeviceInfo.getRet().equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_GET_DEVICES_INFO_SUCC;
                        bundle.putSerializable("deviceInfo", mDeviceInfo);
                        bundle.putString("deviceIP", ip);
                        msg.setData(bundle);
                    } else {
                        msg.what = Constants.MSG_GET_DEVICES_INFO_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_GET_DEVICES_INFO_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_GET_DEVICES_INFO_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * On an OK ret the bundle holds the tf and usb values as strings under those same keys.
     */
    public void getDevicesOnlineState(final String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=StorageDeviceOnlineState";
        log("getDevicesOnlineState mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The failure code is preset, so an unparsable body or a missing ret, tf or usb
                // still sends 20027.
                msg.what = Constants.MSG_GET_DEVICES_ONLINE_STATE_FAIL;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        // JSONObject.getString coerces non-string values, so a JSON number 1 for
                        // tf arrives in the bundle as "1".
                        bundle.putString("tf", jsonObject.getString("tf"));
                        bundle.putString("usb", jsonObject.getString("usb"));
                        msg.what = Constants.MSG_GET_DEVICES_ONLINE_STATE_SUCC;
                        msg.setData(bundle);
                    }
                } catch (Exception e) {
                    log("Exception:" + e);
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_GET_DEVICES_ONLINE_STATE_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Every line goes out at error level under TAG, with a fixed prefix before the text.
     */
    private void log(String str) {
        Log.e(TAG, "rao" + str);
    }
}
