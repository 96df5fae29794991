/*
 * Sends a rename command to a device over HTTP and reports the outcome to the caller's Handler as
 * a Message. setDevicesName builds a GET URL, queues a Volley StringRequest on the
 * application-wide queue under the tag "DevicesName", and returns at once. The listeners parse the
 * reply later and post the single result message.
 */
package com.quavidex.wifiversabridge.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesName {

    private static final String TAG = "DevicesName";
    private static DevicesName mInstance = null;

    private Context mContext = null;
    /**
     * Target of every result message; both callbacks send to it unchecked, so it must be non-null.
     */
    private Handler mHandler;
    /**
     * Holds the last URL built; the listeners never read it.
     */
    private String mRequestUrl;

    public DevicesName(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    /**
     * The name follows "setDeviceName:" in the query, percent-encoded, e.g. "Den & Bar" gives
     * command=setDeviceName:Den%20%26%20Bar. Exactly one message per call: 20016 when ret is "OK"
     * in any case. It is 20017 for any other ret, an unparsable body, a missing ret or a network
     * error.
     */
    public void setDevicesName(String ip, String devicesName) throws JSONException {
        // Only the name is encoded; ip is placed into the URL as given.
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=setDeviceName:"+Uri.encode(devicesName);
        log("setDevicesName mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_SET_DEVICES_NAME_SUCC;
                    } else {
                        msg.what = Constants.MSG_SET_DEVICES_NAME_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_SET_DEVICES_NAME_FAIL;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_SET_DEVICES_NAME_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String str) {
        // Logs at error level under TAG with no prefix.
        Log.e(TAG, str);
    }
}
