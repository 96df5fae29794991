/*
 * Sends the ChangeNetworkConnect command to a device at a given IP and reports whether it was
 * accepted to the Handler given to the constructor. setNetworkStatus queues a Volley GET on the
 * device's httpapi.cgi endpoint, and the "ret" field of the JSON reply picks between the SUCC and
 * FAIL message codes. The call returns before the reply arrives.
 */
package com.quavidex.wifiversabridge.http;

import android.content.Context;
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

public class OneKeyConfig {
    private static final String TAG = "OneKeyConfig";
    private static OneKeyConfig mInstance = null;
    private Context mContext = null;
    private Handler mHandler;
    private String mRequestUrl;
    private static final int STATUS_RENAME_INIT = 0;
    private static final int STATUS_RENAME_ALREADY = 1;
    private static final int STATUS_RENAME_NEED = 2;
    private static final int STATUS_CONNECTTING = 2;

    public OneKeyConfig(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setNetworkStatus(String ip) throws JSONException {
        mRequestUrl =
                "http://" + ip + "/cgi-bin/httpapi.cgi?command=ChangeNetworkConnect";
        log("setNetworkStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        // FAIL is preset so that a non-OK ret, a body that is not JSON or a
                        // missing ret all report failure; in that case the parse exception is only
                        // logged, and the preset code is then sent.
                        msg.what = Constants.MSG_SET_ONE_KEY_CONFIG_STATUS_FAIL;
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = Constants.MSG_SET_ONE_KEY_CONFIG_STATUS_SUCC;
                            }
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley transport failures and error HTTP statuses are reported with the same
                // FAIL code as a rejected command.
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_SET_ONE_KEY_CONFIG_STATUS_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // The request goes on the application-wide Volley queue under TAG, and the result reaches
        // mHandler later.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Every message, normal replies included, is written at error level under TAG.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
