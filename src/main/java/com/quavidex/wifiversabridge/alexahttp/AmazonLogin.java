/*
 * Wraps the speaker's HTTP API for Alexa sign-in. The status and logout calls are queued on the
 * app's Volley queue over HTTP; fetching the provisioning info and posting the authorization code
 * run on new threads over HTTPS through DirectConnect. Every call sends one Message to the handler
 * given at construction. Each starts from a failure id and switches to success only when the reply
 * parses and ret is OK, ignoring case. The worker threads use sendMessage, so handleMessage still
 * runs on the handler's own thread.
 */
package com.quavidex.wifiversabridge.alexahttp;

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
import com.quavidex.wifiversabridge.http.DirectConnect;
import com.quavidex.wifiversabridge.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alexa sign-in calls to a device. Each result goes to the handler given at construction.
 */
public class AmazonLogin {
    /**
     * Also passed as the tag of each request added to the queue.
     */
    private static final String TAG = "AmazonLogin";
    private Context mContext = null;
    private Handler mHandler;
    /**
     * Shared by getLoginStatus and Logout. Each request captures the URL when it is built, so a
     * later call doesn't change a request already queued.
     */
    private String mRequestUrl;

    public AmazonLogin(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * state "0" gives 20007 (signed out), "1" 20013 (signing in), "2" 20006 (signed in); anything
     * else 20008.
     */
    public void getLoginStatus(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=getLoginAmazonStatus";
        log("getLoginStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        // Starts as failure, so a ret other than OK, or a state outside 0 to 2,
                        // stays failure.
                        msg.what = Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL;
                        try {
                            JSONObject data = new JSONObject(response);
                            // getString throws when ret or state is missing, and the catch below
                            // turns that into failure.
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                String state = data.getString("state");
                                if ("0".equals(state)) {
                                    msg.what = Constants.MSG_GET_AMAZON_LOGIN_STATUS_INIT;
                                } else if ("1".equals(state)) {
                                    msg.what = Constants.MSG_GET_AMAZON_LOGIN_STATUS_ING;
                                } else if ("2".equals(state)) {
                                    msg.what = Constants.MSG_GET_AMAZON_LOGIN_STATUS_SUCC;
                                }
                            }
                        } catch (Exception e) {
                            msg.what = Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // Volley calls onResponse or onErrorResponse on the main thread.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * 20009 carries productId, dsn, codeChallenge and codeChallengeMethod; 20010 on any failure.
     */
    public void getDeviceProvisioningInfoHttpsNoCheck(String ip) {
        final String url = "https://" + ip + "/cgi-bin/httpapi.cgi?command=getLoginAmazonNeedInfo";
        log(url);
        // Runs on a plain thread because HttpClient.execute blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL;
                try {
                    HttpParams params = new BasicHttpParams();
                    // Allows 10,000 ms each for connecting and for waiting on data; either timeout
                    // throws and is reported as failure.
                    HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 10 * 1000);
                    HttpClient hc = DirectConnect.initHttpClient(params);
                    HttpResponse response = hc.execute(new HttpGet(url));
                    String s = EntityUtils.toString(response.getEntity());
                    log("getDeviceProvisioningInfo:" + s);
                    JSONObject data = new JSONObject(s);
                    // The body is parsed before the status is checked, so a body that is not JSON
                    // fails in the parser, and a JSON body with a status other than 200 also
                    // fails.
                    if (response.getStatusLine().getStatusCode() == 200
                            && data.getString("ret").equalsIgnoreCase("OK")) {
                        // getJSONObject throws if deviceInfo is absent, but each field uses
                        // optString, so a reply missing one field is still success, with empty
                        // text for that field.
                        JSONObject info = data.getJSONObject("deviceInfo");
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", info.optString("productId"));
                        bundle.putString("dsn", info.optString("dsn"));
                        bundle.putString("codeChallenge", info.optString("codeChallenge"));
                        bundle.putString("codeChallengeMethod", info.optString("codeChallengeMethod"));
                        msg.setData(bundle);
                        msg.what = Constants.MSG_GET_AMAZON_DEVICE_INFO_SUCC;
                    }
                } catch (Exception e) {
                    log("Exception:" + e);
                    msg.what = Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 20011 when the device accepts the authorization code, else 20012.
     */
    public void postLoginInfoHttps(String ip, final String code, final String redirectUri, final String clientId) {
        final String url = "https://" + ip + "/cgi-bin/postloginamazoninfo";
        log(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL;
                try {
                    // The body is one JSON object holding the code, redirect URI and client id,
                    // posted as text through DirectConnect.doHttpsPost.
                    JSONObject authObj = new JSONObject();
                    authObj.put("authCode", code);
                    authObj.put("redirectUri", redirectUri);
                    authObj.put("clientId", clientId);
                    String s = DirectConnect.doHttpsPost(url, authObj.toString());
                    log("postLoginInfoHttps:" + s);
                    // A reply that doesn't parse or lacks ret throws into the catch below and
                    // gives failure.
                    if (new JSONObject(s).getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_POST_AMAZON_AUTH_INFO_SUCC;
                    }
                } catch (Exception e) {
                    log("Exception:" + e);
                    msg.what = Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 20014 when the device signs out, else 20015.
     */
    public void Logout(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=LogoutAmazon";
        log("Logout mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        // Unlike getLoginStatus, the id is set in each branch, but the rule is the
                        // same: only ret OK counts as success.
                        Message msg = new Message();
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = Constants.MSG_SEND_AMAZON_LOGOUT_CMD_SUCC;
                            } else {
                                msg.what = Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL;
                            }
                        } catch (Exception e) {
                            msg.what = Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // Queued on the same Volley queue as getLoginStatus; AlexaLoginSuccessActivity calls this
        // from its auth-clear callback.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
