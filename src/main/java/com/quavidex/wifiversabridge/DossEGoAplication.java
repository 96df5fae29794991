/*
 * Application-wide singleton that tracks open activities, owns the shared Volley queue and the
 * image loader setup, and keeps the device list in DLNAContainer in step with the network. A UDP
 * server calls back into onReceiveBroadcastInfo, which adds devices and stamps their last-seen
 * time in deviceMap. A handler task repeating every 8 seconds restarts that server when the local
 * IP changes and evicts devices whose stamp has aged out. The broadcast receiver forwards reset
 * and remove intents to the same handler, so that work runs on the thread owning mHandler.
 * getInstance returns null until onCreate has run.
 */
package com.quavidex.wifiversabridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidex.wifiversabridge.activity.SearchActivity;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.http.OneKeyConfig;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.utils.DeviceUdpServer;
import com.quavidex.wifiversabridge.utils.IpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DossEGoAplication extends Application implements DeviceUdpServer.IUdpServerCallback {
	private static final String TAG = DossEGoAplication.class.getSimpleName();
	private static DossEGoAplication mInstance;
	/**
	 * Activities registered by screens, kept in the order they were last added; finishActivity
	 * walks this list.
	 */
	private List<Activity> activities;
	private RequestQueue mRequestQueue;
	/**
	 * Local IP seen at the last check; while it is empty the IP-change restart in checkStatus is
	 * skipped.
	 */
	private String lastIpAddress = "";
	/**
	 * Maps a device MAC to the time in milliseconds of its last UDP broadcast. Accessed under its
	 * own lock by the UDP callback and the periodic check.
	 */
	private Map<String, Long> deviceMap = new HashMap<String, Long>();
	/**
	 * Marker a UDN must contain before getMAC will take a MAC from it.
	 */
	private static final String MANUFACTURER_EX = "xzxaudio-wifi-";
	private WifiReciver receiver;
	private NotificationManager mNotifyMgr;
	private Notification notify;
	private RemoteViews remoteViews;
	
	private static final int MSG_RESET_STATUS = 1101;
	private static final int MSG_RESET_MAC = 1102;

	/**
	 * Flag held for other code to read and set; nothing in this class acts on it.
	 */
	private boolean allowNoWifi = false;
	
	public boolean isAllowNoWifi() {
		return allowNoWifi;
	}

	public void setAllowNoWifi(boolean allowNoWifi) {
		this.allowNoWifi = allowNoWifi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		if (activities != null) {
			activities = null;
		}
		logshow("onCreate");
		activities = new ArrayList<Activity>();
		initImageLoader(this);
		receiver = new WifiReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("ACTION_DEVICE_REMOVE_SPEAKER");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
		registerReceiver(receiver, filter);
		// Schedules the first status check 8 seconds from now; lastIpAddress is filled in just
		// below, before that check runs.
		checkStatus();
		lastIpAddress = IpUtils.getLocalIpAddress();
		startUdpServer();
	}

	public void startUdpServer() {
		logshow("startUdpServer");
		// Resets the shared UDP server with this object as the callback, which starts listening
		// again.
		DeviceUdpServer.getInstance(this).reset(this);
	}

	public void stopUdpServer() {
		logshow("stopUdpServer");
		DeviceUdpServer.getInstance(this).stopUdpServer();
	}

	public static synchronized DossEGoAplication getInstance() {
		return mInstance;
	}

	/**
	 * Re-adding an activity moves it to the end, so the list never holds duplicates.
	 */
	public void addActivity(Activity activity) {

		if (activities != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {

		if (activities != null && activities.contains(activity)) {
			activities.remove(activity);

		}
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public boolean isNetworkConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Offline state is reported as a JSONException rather than queued, so callers must catch it;
	 * the tag lets queued requests be found later by tag.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag)
			throws JSONException {
		if (!isNetworkConnected()) {
			throw new JSONException("Network Exception");
		}
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"/cn.dossav.ds163901/userimg/");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Only acts while this app's task is on top: it opens SearchActivity in a new task, then one
	 * second later finishes every activity tracked at that moment.
	 */
	private void backSearch(Context context) {
		Log.e(TAG, "isForeground:" + isForeground(context));
		if (isForeground(context)) {
			Intent i = new Intent(context, SearchActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishActivity();
				}
			}, 1000);
		}
	}

	/**
	 * Takes the top activity of the most recent running task and checks whether its package
	 * matches this app's package.
	 */
	private boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}
	
	public void finishActivity() {
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
	}

	/**
	 * Every 8 seconds, first restarts the UDP server if the local IP changed to a new non-empty
	 * value, with a 2 second gap between stop and start. Then it evicts devices not heard from
	 * within Constants.TIME_VIRTUAL_DISMISS.
	 */
	private void checkStatus() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String localIpAddress = IpUtils.getLocalIpAddress();
				if (!TextUtils.isEmpty(lastIpAddress)
						&& !lastIpAddress.equals(localIpAddress) && !TextUtils.isEmpty(localIpAddress)) {
					lastIpAddress = localIpAddress;
					stopUdpServer();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startUdpServer();
						}
					}, 2000);
				}
				// The loop stops after the first removal, so at most one stale device is dropped
				// per tick; removing through the map while its iterator is live is only followed
				// by break, never by another next().
				synchronized (deviceMap) {
					Iterator<Map.Entry<String, Long>> iter = deviceMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Long> entry = iter.next();
						String key = entry.getKey();
						long val = entry.getValue();
						if (System.currentTimeMillis() - val > Constants.TIME_VIRTUAL_DISMISS) {
							deviceMap.remove(key);
							logshow("key: " + key);
							DLNAContainer.getInstance().removeDevice(key);
							break;
						}
					}
				}
				// Reschedules the same runnable, keeping the check running for the life of the
				// process.
				mHandler.postDelayed(this, 8000);
			}
		}, 8000);
	}

	/**
	 * Returns the text after the last hyphen of a UDN that contains the marker, e.g.
	 * "xzxaudio-wifi-A1B2C3" gives "A1B2C3". It returns null for an empty UDN or one without the
	 * marker.
	 */
	public String getMAC(String udn) {
		String s = null;
		if (!TextUtils.isEmpty(udn) && udn.contains(MANUFACTURER_EX)) {
			int startPosi = udn.lastIndexOf("-") + 1;
			if (-1 != startPosi) {
				s = udn.substring(startPosi);
			}
		}
		return s;
	}

	private class WifiReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch hands work to mHandler, or clears state directly on a Wi-Fi disconnect.
			final String action = intent.getAction();
			if (action.equals("com.quavidex.wifiaudio.ACTION_DEVICE_RESET")) {
				String ip = intent.getStringExtra("deviceIP");
				Bundle bundle = new Bundle();
				bundle.putString("deviceIP", ip);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = MSG_RESET_STATUS;
				mHandler.sendMessage(msg);
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					logshow("wifi disconnect");
					// Losing Wi-Fi drops every known device together with its last-seen stamp, so
					// devices must broadcast again to reappear.
					DLNAContainer.getInstance().removeAllDevice();
					deviceMap.clear();
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
				}
			} else if (action.equals("ACTION_DEVICE_REMOVE_SPEAKER")) {
				String mac = intent.getStringExtra("deviceMac");
				Bundle bundle = new Bundle();
				bundle.putString("deviceMac", mac);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = MSG_RESET_MAC;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread creating the Application, so
	 * messages and posted runnables run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_RESET_STATUS:
				String ip = data.getString("deviceIP");
				logshow("ip:" + ip);
				// This handler is passed to OneKeyConfig so that its replies can come back through
				// this same handler.
				OneKeyConfig oneKeyConfig = new OneKeyConfig(mInstance, this);
            	try {
					oneKeyConfig.setNetworkStatus(ip);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_RESET_MAC:
				final String mac = data.getString("deviceMac");
				logshow("mac:" + mac);
				// The device named by MAC is dropped from the container only after 5 seconds.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						DLNAContainer.getInstance().removeDevice(mac);
					}
				}, 5000);
				break;
			}
		};
	};

	private void logshow(String string) {
		Log.e(TAG, string);
	}

	@Override
	public void onReceiveBroadcastInfo(String info, InetAddress address) {
		try {
			logshow("info:" + info);
			// Fields are read in order inside the inner try; if one is missing, it and any later
			// ones keep their defaults and processing continues with what was read.
			JSONObject data = new JSONObject(info);
			String ip = "", name = "", uuid = "";
			try {
				ip = data.getString("wan_ip");
				name = data.getString("audio_name");
				uuid = data.getString("uuid");
				String newConf = data.getString("new_conf");
				logshow("ip: " + ip + ";name: " + name + ";uuid: " + uuid + ";config: " + newConf);
				// A new_conf of "1" is announced to the rest of the app as a device added over
				// UDP, carrying its IP.
				if(newConf.equals("1")){
					Intent intent = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
					intent.putExtra("deviceIP", ip);
					sendBroadcast(intent);
				}
			} catch (JSONException e) {
				Log.e(TAG, "e: " + e.toString());
			}
			String mac = getMAC(uuid);
			logshow("mac: " + mac);
			List<Device> devices = DLNAContainer.getDevices();
			// Iterates over a copy so that changes to the container during the loop do not disturb
			// it.
			List<Device> mDevices = new ArrayList<Device>();
			mDevices.addAll(devices);
			boolean isExist = false;
			boolean isIPSame = true;
			// Devices are matched by MAC ignoring case. A known MAC with a changed IP is removed
			// here rather than updated; the next broadcast finds it absent and adds it again with
			// the new IP.
			if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(name)) {
				for (Device device : mDevices) {
					logshow("device  ===== mac: " + device.getMac());
					if (device.getMac().equalsIgnoreCase(mac)) {
						isExist = true;
						if(!device.getIp().equals(ip)){
							isIPSame = false;
						}
						break;
					}
				}
				logshow("isExist: " + isExist);
				if (!isExist) {
					DLNAContainer.getInstance().addDevice(new Device(ip, mac, name, "1.0"));
				} else {
					if(!isIPSame){
						DLNAContainer.getInstance().removeDevice(mac);
					}
				}
			}
			// Refreshes the last-seen stamp that checkStatus compares against the dismissal
			// timeout, whether or not the device was added above.
			synchronized (deviceMap) {
				deviceMap.remove(mac);
				deviceMap.put(mac, System.currentTimeMillis());
				logshow("receive: " + System.currentTimeMillis());
			}
			logshow("size: " + deviceMap.size());
		} catch (Exception e) {
			Log.e(TAG, "udpReceiveThread>>>e: " + e);
		}
	}
}
