/*
 * Sends the DisconnectWiFi command to a device at a given IP and reports the outcome to the
 * constructor's Handler as MSG_SET_RECOVERY_SUCC or MSG_SET_RECOVERY_FAIL. restoreToDefault queues
 * a Volley GET on the shared request queue and reads the "ret" field of the device's JSON reply.
 * The call returns before the reply arrives.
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

public class Recovery {
    private static final String TAG = "Recovery";
    private static Recovery mInstance = null;
    private Context mContext = null;
    private String mRequestUrl;
    private Handler mHandler;

    public Recovery(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void restoreToDefault(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=DisconnectWiFi";
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject data = new JSONObject(response);
                            // Only a ret equal to OK, ignoring case, counts as success; a body
                            // that is not JSON or has no ret falls into the catch and is reported
                            // as failure.
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = Constants.MSG_SET_RECOVERY_SUCC;
                            } else {
                                msg.what = Constants.MSG_SET_RECOVERY_FAIL;
                            }
                        } catch (Exception e) {
                            msg.what = Constants.MSG_SET_RECOVERY_FAIL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley transport failures and error statuses use the same FAIL code, so the
                // handler sees one outcome for every kind of failure.
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_SET_RECOVERY_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // The request is queued under TAG, and the method returns before the device answers.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Every message, normal replies included, is written at error level under TAG.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
