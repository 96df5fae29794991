/*
 * Asks a device at a given IP to start a remote firmware update and reads its download progress,
 * reporting each result to the constructor's Handler as a Message. Both methods queue a Volley GET
 * on the device's httpapi.cgi endpoint and decide success from the "ret" field of the JSON reply.
 * firmwareUpdateProgress also attaches the parsed progress to its message. Each call sends one
 * request, so a new progress reading needs a new call to firmwareUpdateProgress.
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

public class FirmwareUpdate {
    private static final String TAG = "FirmwareUpdate";
    private static Recovery mInstance = null;
    private Context mContext = null;
    private String mRequestUrl;
    private Handler mHandler;

    public FirmwareUpdate(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void firmwareUpdate(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=getMvRemoteUpdate:URL";
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject data = new JSONObject(response);
                            // A ret equal to OK, ignoring case, gives SEND_SUCC; a non-OK ret, a
                            // body that is not JSON or a missing ret all end as SEND_FAIL.
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = Constants.MSG_FIRMWARE_UPDATE_SEND_SUCC;
                            } else {
                                msg.what = Constants.MSG_FIRMWARE_UPDATE_SEND_FAIL;
                            }
                        } catch (Exception e) {
                            msg.what = Constants.MSG_FIRMWARE_UPDATE_SEND_FAIL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley transport failures and error HTTP statuses give the same SEND_FAIL code
                // as a rejected command.
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_FIRMWARE_UPDATE_SEND_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // The request goes on the shared Volley queue under TAG; the method returns at once and
        // the result comes through mHandler.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    public void firmwareUpdateProgress(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=GetDownloadProgress";
        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = Constants.MSG_FIRMWARE_UPDATE_PROGRESS_SUCC;
                                // Gson maps the whole reply onto ProgressEntity, and the entity
                                // goes into the Bundle under "result", so the handler must read it
                                // with that key.
                                Gson gson = new Gson();
                                ProgressEntity progressEntity =
                                        gson.fromJson(response, ProgressEntity.class);
                                bundle.putSerializable("result", progressEntity);
                                msg.setData(bundle);
                            } else {
                                msg.what = Constants.MSG_FIRMWARE_UPDATE_PROGRESS_FAIL;
                            }
                        } catch (Exception e) {
                            // If Gson throws after what was set to SUCC, this resets it to
                            // PROGRESS_FAIL, and no Bundle is attached because setData was never
                            // reached.
                            msg.what = Constants.MSG_FIRMWARE_UPDATE_PROGRESS_FAIL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network and HTTP errors also give PROGRESS_FAIL with no data attached, so the
                // handler cannot tell them apart from a non-OK reply.
                msg.what = Constants.MSG_FIRMWARE_UPDATE_PROGRESS_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * All output is written at error level under TAG with a "dbg:" prefix.
     */
    private void log(String str) {
        Log.e(TAG, "dbg:" + str);
    }
}
