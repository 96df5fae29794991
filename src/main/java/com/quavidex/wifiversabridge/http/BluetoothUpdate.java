/*
 * Starts a Bluetooth firmware update on a device at a given IP and polls its download progress,
 * reporting each outcome to the caller's Handler as a Message. blueUpdate posts a JSON body on its
 * own thread using a blocking HTTP client. bluetoothUpdateProgress queues a Volley GET through the
 * application's request queue and returns at once. Both map a reply whose ret field equals OK, in
 * any case, to a success code and every other outcome to a failure code. Progress data travels in
 * the message bundle under the key result.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 * 描述：蓝牙升级工具类
 ******************************************************************************/
public class BluetoothUpdate {

    private static Recovery mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private String mRequestUrl;
 private static final String TAG="BluetoothUpdate";

    public BluetoothUpdate(Context parent, Handler handler) {
        mContext = parent;
        mHandler = handler;
    }

    public void blueUpdate(final String ipAddress) {
        // The blocking execute call needs its own thread, since Android forbids network access on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = "http://"+ipAddress+"/cgi-bin/RemoteBluetoothUpdate.cgi";
                Message msg = new Message();
                // Failure is the default, so a reply without ret equal to OK still reports failure
                // without extra branches.
                msg.what = Constants.MSG_BLUETOOTH_UPDATE_SEND_FAIL;
                try {
                    JSONObject jsonparam = new JSONObject();
                    jsonparam.put("url", "");
                    log("url = " + requestUrl);
                    HttpPost httppost = new HttpPost(requestUrl);
                    httppost.addHeader("Content-Type", "application/json");
                    httppost.setEntity(new StringEntity(jsonparam.toString()));
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // Creates a fresh client for each call, and reads the whole response body as
                    // text before parsing it.
                    HttpResponse httpResponse = httpClient.execute(httppost);
                    String reponse = EntityUtils.toString(httpResponse.getEntity());
                    log("HttpResponse:" + reponse);
                    JSONObject json = new JSONObject(reponse);
                    // getString throws if ret is missing, and the catch below turns that into
                    // failure; equalsIgnoreCase also accepts ok or Ok.
                    if(json.getString("ret").equalsIgnoreCase("OK")){
                        msg.what = Constants.MSG_BLUETOOTH_UPDATE_SEND_SUCC;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    msg.what = Constants.MSG_BLUETOOTH_UPDATE_SEND_FAIL;
                }
                // The Handler delivers the message on its own looper's thread, so the caller's UI
                // code runs there rather than on this worker thread.
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    public void bluetoothUpdateProgress(final String ipAddress) throws JSONException {

        mRequestUrl = "http://"+ipAddress+"/cgi-bin/httpapi.cgi?command=GetBluetoothDownloadProgress";
        log("mRequestUrl = " + mRequestUrl);
        // Volley calls these listeners on the main thread once the GET completes or fails.
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = Constants.MSG_BLUETOOTH_UPDATE_PROGRESS_SUCC;
                        Gson gson = new Gson();
                        // Gson maps the whole reply body onto ProgressEntity, which the receiver
                        // reads back from the bundle key result.
                        ProgressEntity mProgressEntity = gson.fromJson(response, ProgressEntity.class);
                        bundle.putSerializable("result", mProgressEntity);
                        msg.setData(bundle);
                    } else {
                        msg.what = Constants.MSG_BLUETOOTH_UPDATE_PROGRESS_FAIL;
                    }
                } catch (Exception e) {
                    // Any parse or mapping error becomes the same failure code as a ret other than
                    // OK, so the receiver cannot tell them apart.
                    msg.what = Constants.MSG_BLUETOOTH_UPDATE_PROGRESS_FAIL;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_BLUETOOTH_UPDATE_PROGRESS_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // Queued under the tag BluetoothUpdate; the method returns before any reply arrives.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, "BluetoothUpdate");
    }

    private void log(String message) {

        Log.e("BluetoothUpdate", "rao:" + message);
    }
}
