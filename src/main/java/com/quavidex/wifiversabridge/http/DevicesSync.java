package com.quavidex.wifiversabridge.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.entity.DeviceSyncInfoEx;
import com.quavidex.wifiversabridge.utils.Constants;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class DevicesSync {
	private static final String TAG = DevicesSync.class.getSimpleName();
	/**
	 * Receives all result messages; every callback sends to it unchecked, so it must be non-null.
	 */
	private Handler mHandler;
	/**
	 * Last URL built; the Retrofit methods pass its value into the call before enqueuing, and no
	 * callback reads it, so a later call overwriting it leaves pending requests unaffected.
	 */
	private String mRequestUrl;

	public DevicesSync(Handler handler) {
		this.mHandler = handler;
	}


	/**
	 * Posts the mode as a JSON body to postsynchronousinfoex.cgi on the given host. With slave 0
	 * the body is {"slave":0}; with slave 1 and SSID "Den" it is {"slave":1,"master_ssid":"Den"}.
	 */
	public void setDevicesSyncEx(String masterIpAddress, int slave, String SSID, String password) throws JSONException {
		if (!TextUtils.isEmpty(masterIpAddress)) {
			JsonObjectRequest jsonObjReq = null;
			mRequestUrl = "http://" + masterIpAddress + "/cgi-bin/postsynchronousinfoex.cgi";
			log("setDevicesSyncEx mRequestUrl = " + mRequestUrl);

			log("setDevicesSyncEx getParams slaveMode:" + slave + "  ssid:" + SSID + "ipAddress: " + masterIpAddress);


			JSONObject reqJson = new JSONObject();
			reqJson.put("slave", slave);
			if (slave != 0) {
				reqJson.put("master_ssid", SSID);
			}
			// JsonObjectRequest sends reqJson as the request body and expects a JSON object back;
			// a reply that does not parse as JSON reaches the error listener rather than
			// onResponse.
			jsonObjReq = new JsonObjectRequest(Request.Method.POST, mRequestUrl, reqJson,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							log(response.toString());
							Message msg = new Message();
							msg.what = Constants.MSG_SET_DEVICES_SYNC_FAIL;
							try {
								// getString throws when ret is absent, and the catch leaves the
								// preset failure code in place.
								if (response.getString("ret").equalsIgnoreCase("OK")) {
									msg.what = Constants.MSG_SET_DEVICES_SYNC_SUCC;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								log("e: " + e.toString());
							}
							// The error listener sends its own failure message, and only one of
							// the two listeners fires per request, so one message results.
							mHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					log("Error: " + error.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_SET_DEVICES_SYNC_FAIL;
					mHandler.sendMessage(msg);
				}
			});
			DossEGoAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
		}
	}

	/**
	 * On an OK ret the bundle carries the parsed client list under "deviceInfo", the same key
	 * DevicesInfo uses for a DeviceInfoEntity, so receivers must dispatch on msg.what before
	 * reading it.
	 */
	public void getDevicesSyncEx(String ip) throws JSONException {
		mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=getSynchronousInfoEx/";
		if (!TextUtils.isEmpty(ip)) {
			String url = "http://" + ip + "/";
			// Retrofit requires the base URL to end in "/", hence the trailing slash; a new client
			// and service proxy are built on every call.
			Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
					.build();
			RequestServices request = retrofit.create(RequestServices.class);
			Call<ResponseBody> call = request.getSync();
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
					Gson gson = new Gson();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.what = Constants.MSG_GET_DEVICES_SYNC_INFO_FAIL;

					try {
						// Retrofit's body() is null for a non-2xx status, so string() then throws
						// and the catch keeps the failure code. An empty or malformed body fails
						// the same way through Gson.
						String responses = response.body().string();
						log("getDevicesSyncEx: " + responses);
						DeviceSyncInfoEx mDevicesSyncInfo = gson.fromJson(responses, DeviceSyncInfoEx.class);
						if (mDevicesSyncInfo.getRet().equalsIgnoreCase("OK")) {
							msg.what = Constants.MSG_GET_DEVICES_SYNC_INFO_SUCC;
							bundle.putSerializable("deviceInfo", (Serializable) mDevicesSyncInfo.getClient());
							msg.setData(bundle);
						}
					} catch (Exception e) {
						log("e: " + e.toString());
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					log("getDevicesSyncEx>>>onFailure: " + t.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_GET_DEVICES_SYNC_INFO_FAIL;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * mac is appended unencoded after "removeSynchronousEx:", and the reply yields the remove
	 * success code only for ret "OK".
	 */
	public void removeSyncDevicesByMac(String ipSyncMaster, String mac) throws JSONException {
		if (!TextUtils.isEmpty(ipSyncMaster)) {
			mRequestUrl = "http://" + ipSyncMaster + "/cgi-bin/httpapi.cgi?command=removeSynchronousEx:" + mac;
			String url = "http://" + ipSyncMaster + "/";
			Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
					.build();
			RequestServices request = retrofit.create(RequestServices.class);
			Call<ResponseBody> call = request.removeSync(mRequestUrl);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
					Message msg = new Message();
					msg.what = Constants.MSG_REMOVE_DEVICES_SYNC_FAIL;
					try {
						String responses = response.body().string();
						log("removeSyncDevicesByMac" + responses);
						JSONObject mJSONObject = new JSONObject(responses);
						if (mJSONObject.getString("ret")
								.equalsIgnoreCase("OK")) {
							msg.what = Constants.MSG_REMOVE_DEVICES_SYNC_SUCC;
						}
					} catch (Exception e) {
						log("removeSyncDevicesByMac>>>e: " + e.toString());
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					log("removeSyncDevicesByMac>>>onFailure: " + t.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_REMOVE_DEVICES_SYNC_FAIL;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Builds setPlayerCmd:vol:<level>, e.g. level 30 gives command=setPlayerCmd:vol:30; level is
	 * not range-checked here, so any int, negative included, is sent as is.
	 */
	public void setMulVol(String ip, int level) throws JSONException {
		if (!TextUtils.isEmpty(ip)) {
			mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=setPlayerCmd:vol:" + level;
			String url = "http://" + ip + "/";
			Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
					.build();
			RequestServices request = retrofit.create(RequestServices.class);
			Call<ResponseBody> call = request.setMulVol(mRequestUrl);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
					Message msg = new Message();
					msg.what = Constants.MSG_SET_MUL_VOLUME_FAIL;
					try {
						String responses = response.body().string();
						log("setMulVol: " + responses);
						JSONObject mJSONObject = new JSONObject(responses);
						if (mJSONObject.getString("ret")
								.equalsIgnoreCase("OK")) {
							msg.what = Constants.MSG_SET_MUL_VOLUME_SUCC;
						}
					} catch (Exception e) {
						log("setMulVol>>>e: " + e.toString());
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					log("setMulVol>>>onFailure: " + t.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_SET_MUL_VOLUME_FAIL;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * On an OK ret the volume goes into msg.arg1. getString coerces the JSON value, so
	 * {"ret":"OK","volume":30} and {"ret":"OK","volume":"30"} both give arg1 = 30.
	 */
	public void getMulVol(String ip) throws JSONException {
		if (!TextUtils.isEmpty(ip)) {
			mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=getPlayerCmd:vol:";
			String url = "http://" + ip + "/";
			Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
					.build();
			RequestServices request = retrofit.create(RequestServices.class);
			Call<ResponseBody> call = request.getMulVol(mRequestUrl);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
					Message msg = new Message();
					msg.what = Constants.MSG_GET_MUL_VOLUME_FAIL;
					try {
						String responses = response.body().string();
						log("getMulVol: " + responses);
						JSONObject mJSONObject = new JSONObject(responses);
						if (mJSONObject.getString("ret")
								.equalsIgnoreCase("OK")) {
							msg.what = Constants.MSG_GET_MUL_VOLUME_SUCC;
							msg.arg1 = Integer.parseInt(mJSONObject.getString("volume"));
						}
					} catch (Exception e) {
						log("getMulVol>>>e: " + e.toString());
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					log("getMulVol>>>onFailure: " + t.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_GET_MUL_VOLUME_FAIL;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Targets one client through the master: level 40 with a given mac gives
	 * command=setSynchronousEx:vol:40: followed by that mac.
	 */
	public void setSlaveVol(String ipSyncMaster, int level, String mac) throws JSONException {
		if (!TextUtils.isEmpty(ipSyncMaster)) {
			mRequestUrl = "http://" + ipSyncMaster + "/cgi-bin/httpapi.cgi?command=setSynchronousEx:vol:" + level + ":" + mac;
			String url = "http://" + ipSyncMaster + "/";
			Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
					.build();
			RequestServices request = retrofit.create(RequestServices.class);
			Call<ResponseBody> call = request.setSlaveVol(mRequestUrl);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
					Message msg = new Message();
					msg.what = Constants.MSG_SET_SLAVE_VOLUME_FAIL;
					try {
						String responses = response.body().string();
						log("setSlaveDeviceVolByMac" + responses);
						JSONObject mJSONObject = new JSONObject(responses);
						if (mJSONObject.getString("ret")
								.equalsIgnoreCase("OK")) {
							msg.what = Constants.MSG_SET_SLAVE_VOLUME_SUCC;
						}
					} catch (Exception e) {
						log("setSlaveDeviceVolByMac>>>e: " + e.toString());
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					log("setSlaveDeviceVolByMac>>>onFailure: " + t.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_SET_SLAVE_VOLUME_FAIL;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Keeps its URL in a local rather than mRequestUrl. itemPosition 1 gives
	 * command=setSynchronousChannel:1: followed by the mac, and the position's range is not
	 * checked.
	 */
	public void setSlaveChannel(String ip, int itemPosition, String mac) {
		if (!TextUtils.isEmpty(ip)) {
			String url = "http://" + ip + "/cgi-bin/httpapi.cgi?command=setSynchronousChannel:" + itemPosition + ":" + mac;
			String baseUrl = "http://" + ip + "/";
			Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
					.build();
			RequestServices request = retrofit.create(RequestServices.class);
			Call<ResponseBody> call = request.setSlaveChannel(url);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
					Message msg = new Message();
					msg.what = Constants.MSG_SET_SLAVE_CHANNEL_FAIL;
					try {
						String responses = response.body().string();
						log("setSlaveChannel: " + responses);
						JSONObject mJSONObject = new JSONObject(responses);
						if (mJSONObject.getString("ret")
								.equalsIgnoreCase("OK")) {
							msg.what = Constants.MSG_SET_SLAVE_CHANNEL_SUCC;
						}
					} catch (Exception e) {
						log("setSlaveChannel>>>e: " + e.toString());
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					log("setSlaveChannel>>>onFailure: " + t.toString());
					Message msg = new Message();
					msg.what = Constants.MSG_SET_SLAVE_CHANNEL_FAIL;
					mHandler.sendMessage(msg);
				}
			});
		}
	}



	/**
	 * Sends the same slave and master_ssid fields as setDevicesSyncEx, with master_ssid only for a
	 * nonzero slave, but as a map handed to RequestServices.setSync. It reports with the same sync
	 * success and failure codes.
	 */
	private void setSync(String ipEquipment, int slave, String ssid) {
		String url = "http://" + ipEquipment + "/";
		Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
				.build();
		RequestServices request = retrofit.create(RequestServices.class);
		Map<String, Object> map = new HashMap<>();
		map.put("slave", slave);
		if (slave != 0) {
			map.put("master_ssid", ssid);
		}
		log("map: " + map.toString());

		Call<ResponseBody> call = request.setSync(map);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call,
					retrofit2.Response<ResponseBody> response) {
				Message msg = new Message();
				msg.what = Constants.MSG_SET_DEVICES_SYNC_FAIL;
				try {
					String responses = response.body().string();
					log("setSlaveVol: " + responses);
					JSONObject mJSONObject = new JSONObject(responses);
					if (mJSONObject.getString("ret")
							.equalsIgnoreCase("OK")) {
						msg.what = Constants.MSG_SET_DEVICES_SYNC_SUCC;
					}
				} catch (Exception e) {
					log("setSlaveVol>>>e: " + e.toString());
				}

				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				log("setSlaveVol>>>onFailure: " + t.toString());

				Message msg = new Message();
				msg.what = Constants.MSG_SET_DEVICES_SYNC_FAIL;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
