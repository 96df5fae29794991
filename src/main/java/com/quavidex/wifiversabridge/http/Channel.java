/*
 * Reads and sets a device's slave_channel player setting through its HTTP command interface, using
 * Retrofit with a new instance built for each call. For a null or empty address, both methods do
 * nothing. Otherwise they enqueue the request and send one Message to the Handler. getMulChannel
 * puts the channel number in arg1 on success, and setMulChannel reports whether the reply's ret
 * equals OK.
 */
package com.quavidex.wifiversabridge.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.wifiversabridge.utils.Constants;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/******************************************************************************
 * 描述：多声道设置与查询
 ******************************************************************************/
public class Channel {

    private static final String TAG = Channel.class.getSimpleName();
    private Handler mHandler = null;

    public Channel(Handler handler) {
        this.mHandler = handler;
    }

    public void getMulChannel(final String ipAddress) {
        // A null or empty address skips the request entirely, so no message of either kind is sent
        // and the caller gets no reply.
        if (!TextUtils.isEmpty(ipAddress)) {
            String url = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=getPlayerCmd:slave_channel";
            String baseUrl = "http://" + ipAddress + "/";
            // A Retrofit base URL must end in a slash, which is why baseUrl adds one.
            Retrofit retrofit = new Retrofit
                    .Builder()
                    .baseUrl(baseUrl)
                    .build();
            RequestServices loginServices = retrofit.create(RequestServices.class);
            // The same service method serves both reading and setting; the command inside url
            // decides which.
            Call<ResponseBody> call = loginServices.setMulChannel(url);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit on Android runs this callback on the main thread. Failure is
                    // preset, so any exception below leaves it in place.
                    Message msg = new Message();
                    msg.what = Constants.MSG_GET_MUL_CHANNEL_FAIL;
                    try {
                        // body() is null for a non-2xx status, so the resulting
                        // NullPointerException is caught and reported as failure.
                        String result = response.body().string();
                        log("getMulChannel: " + result);
                        // The reply must be a bare integer: "2" gives arg1 2 and success, while
                        // JSON or extra text makes parseInt throw and the message stays a failure.
                        msg.arg1 = Integer.parseInt(result);
                        msg.what = Constants.MSG_GET_MUL_CHANNEL_SUCC;
                    } catch (Exception e) {
                        log("getMulChannel>>>e: " + e.toString());
                    }
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    log("getMulChannel>>>onFailure: " + t.toString());
                    Message msg = new Message();
                    msg.what = Constants.MSG_GET_MUL_CHANNEL_FAIL;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    public void setMulChannel(final String ipAddress, int channel) {
        if (!TextUtils.isEmpty(ipAddress)) {
            // For channel 1 the command ends in slave_channel:1; the channel is sent as given,
            // with no range check here.
            String url = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=setPlayerCmd:slave_channel:" + channel;
            String baseUrl = "http://" + ipAddress + "/";
            Retrofit retrofit = new Retrofit
                    .Builder()
                    .baseUrl(baseUrl)
                    .build();
            RequestServices loginServices = retrofit.create(RequestServices.class);
            Call<ResponseBody> call = loginServices.setMulChannel(url);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Message msg = new Message();
                    msg.what = Constants.MSG_SET_MUL_CHANNEL_FAIL;
                    try {
                        String result = response.body().string();
                        log("setChannel: " + result);
                        JSONObject json = new JSONObject(result);
                        // Unlike the getter, this reply is parsed as JSON, and a missing ret
                        // throws into the catch and keeps the failure code.
                        if (json.getString("ret").equalsIgnoreCase("OK")) {
                            msg.what = Constants.MSG_SET_MUL_CHANNEL_SUCC;
                        }
                    } catch (Exception e) {
                        log("setChannel>>>e: " + e.toString());
                    }
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    log("setChannel>>>onFailure: " + t.toString());
                    Message msg = new Message();
                    msg.what = Constants.MSG_SET_MUL_CHANNEL_FAIL;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    private void log(String message) {
        Log.e(TAG, message);
    }

}
