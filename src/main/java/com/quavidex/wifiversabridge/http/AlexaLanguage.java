/*
 * Builds GET requests to the speaker's httpapi.cgi that read and set the Alexa language, and
 * queues them on the app's Volley queue. Each reply is parsed as JSON, and only ret equal to OK,
 * ignoring case, counts as success. A parse error, a missing field or a network error each become
 * the matching failure message. The get call also puts the reported code in the message bundle,
 * which AlexaLanguageActivity uses to choose the highlighted row.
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
import com.quavidex.wifiversabridge.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and sets a device's Alexa language over HTTP. Each result goes to the handler given at
 * construction.
 */
public class AlexaLanguage {

    private static final String TAG = "AlexaLanguage";

    private Context mContext = null;
    private Handler mHandler;
    /**
     * Written by both calls, but each request captures its own URL when it is built, so a later
     * call doesn't change one already queued.
     */
    private String mRequestUrl;

    public AlexaLanguage(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    /**
     * 20032 with the code under "language" in the bundle, else 20033.
     */
    public void getAlexaLanguage(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=GetAlexaLanguage";
        log("getAlexaLanguage mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                try {
                    // getString throws when ret or language is missing, so an OK reply with no
                    // language is reported as failure.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        Bundle bundle = new Bundle();
                        // Stored under the key that AlexaLanguageActivity reads back.
                        bundle.putString("language", jsonObject.getString("language"));
                        msg.setData(bundle);
                        msg.what = Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_SUCC;
                    } else {
                        msg.what = Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * 20034 when ret is "OK", else 20035.
     */
    public void setAlexaLanguage(String ip, String language) throws JSONException {
        // The code is placed after the command and a colon exactly as given; AlexaLanguageActivity
        // passes entries from its codes array.
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=SetAlexaLanguage:" + language;
        log("setAlexaLanguage mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only ret is checked. The reply carries no language, which is why the
                    // activity keeps the code it sent.
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_SUCC;
                    } else {
                        msg.what = Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL;
                    }
                } catch (Exception e) {
                    msg.what = Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // Volley calls the listeners on the main thread, and handleMessage follows on the
        // handler's thread.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
