/*
 * Shows the speakers in DLNAContainer as a draggable list and keeps it current by polling. A
 * runnable posted on resume asks each master for its group, volume and channel, redraws REPLY_TIME
 * later, and reposts itself every REFRESH_TIME; pause and destroy cancel it. The public methods
 * carry the group edits: setListItemIsDragging freezes redraws, setSyncDevice with
 * pushMainDeviceJson joins one master to another, and setRemoveDevice with removeSubDevice splits
 * a slave out. DevicesSync replies come back to mHandler, which ends the pending sync and restarts
 * polling at once.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.adapter.DeviceAdapter;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.entity.DeviceSlaveEntity;
import com.quavidex.wifiversabridge.http.DevicesSync;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.utils.ToastUI;
import com.quavidex.wifiversabridge.widget.DragListView;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker list: each master, then its connected slaves as sub-speakers. While resumed it asks
 * every master for its group, volume and channel every REFRESH_TIME and redraws from the replies;
 * nothing is redrawn while a row or volume bar is dragged.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Message id for the delayed redraw; it must differ from the Constants reply ids that share
     * mHandler.
     */
    private static final int MSG_UPDATE_LIST = 1001;
    /**
     * Poll period in milliseconds. With REPLY_TIME at 1000, one cycle queries at 0 ms, redraws at
     * 1000 ms and queries again at 3000 ms.
     */
    private static final int REFRESH_TIME = 3000;
    /**
     * The list is redrawn this long after the queries, when their replies are in.
     */
    private static final int REPLY_TIME = 1000;

    private DragListView lvDevice;
    private DeviceAdapter adapter;
    private DeviceReceiver receiver;
    /**
     * While true, both the poll and updateList do nothing, so rows don't move under the finger.
     * Besides setListItemIsDragging, only refresh clears it.
     */
    private boolean isDragging = false;
    private boolean noClick = false;
    /**
     * The master being dragged onto another; it has left DLNAContainer by the time its ssid is sent.
     */
    private Device syncDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sendBroadcast(new Intent("ACTION_FINISH_SEARCH"));

        lvDevice = (DragListView) findViewById(R.id.lv_device);
        adapter = new DeviceAdapter(this);
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap that ends a "not supported" long press is not a tap on the row.
                if (noClick) {
                    noClick = false;
                    return;
                }
                Device device = (Device) adapter.getItem(i);
                // A sub-speaker row holds its master's IP, so only masters open details.
                if (device == null || device.isSubDevice()) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, SpeakerInfoActivity.class);
                intent.putExtra("deviceIP", device.getIp());
                startActivity(intent);
            }
        });

        receiver = new DeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOSS_EGO_ACTION_DEVICE_ADD");
        filter.addAction("DOSS_EGO_ACTION_DEVICE_REMOVE");
        registerReceiver(receiver, filter);
        // The first draw uses what DLNAContainer already holds, before any poll reply.
        updateList();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The redraw is scheduled once, REPLY_TIME after the queries, not per reply, so a
            // reply slower than that shows up in the next cycle.
            if (!isDragging) {
                for (Device device : DLNAContainer.getDevices()) {
                    device.getDeviceSync();
                    device.getVolByHttp();
                    device.getChannelByHttp();
                }
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, REPLY_TIME);
            }
            // Reposted even while dragging, so polling picks up again by itself within
            // REFRESH_TIME after the drag ends.
            mHandler.postDelayed(this, REFRESH_TIME);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    updateList();
                    break;
                case Constants.MSG_SET_DEVICES_SYNC_SUCC:
                    logShow("MSG_SET_DEVICES_SYNC_SUCC");
                    // The sync is answered either way, so the refusal set up in setSyncDevice ends
                    // and the dragged master can be listed again.
                    DLNAContainer.getInstance().clearSyncDevice();
                    refresh();
                    break;
                case Constants.MSG_SET_DEVICES_SYNC_FAIL:
                    logShow("MSG_SET_DEVICES_SYNC_FAIL");
                    DLNAContainer.getInstance().clearSyncDevice();
                    ToastUI.showShort(R.string.cmd_send_fail);
                    refresh();
                    break;
                // Success or failure, the list is rebuilt from a fresh poll; setRemoveDevice has
                // already dropped the slave locally.
                case Constants.MSG_REMOVE_DEVICES_SYNC_SUCC:
                    logShow("MSG_REMOVE_DEVICES_SYNC_SUCC");
                    refresh();
                    break;
                case Constants.MSG_REMOVE_DEVICES_SYNC_FAIL:
                    logShow("MSG_REMOVE_DEVICES_SYNC_FAIL");
                    refresh();
                    break;
            }
        }
    };

    /**
     * Rows: each master, followed by its connected slaves as Device(masterIp, slaveMac, slaveName).
     */
    private void updateList() {
        if (isDragging) {
            return;
        }
        List<Device> list = new ArrayList<Device>();
        for (Device device : DLNAContainer.getDevices()) {
            list.add(device);
            // Slaves are listed only under a master that is in a group. Each sub row takes the
            // master's IP and version and the slave's mac and name.
            if (device.isMainSync()) {
                for (DeviceSlaveEntity slave : device.getmSubDevices()) {
                    Device sub = new Device(device.getIp(), slave.getMac(), slave.getName(), device.getVersion());
                    sub.setSubDevice(true);
                    list.add(sub);
                }
            }
        }
        // The adapter's whole list is replaced each time, so sub rows are rebuilt rather than
        // updated in place.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * A drop has been answered: the list follows the speakers again at once.
     */
    private void refresh() {
        isDragging = false;
        // Removing first keeps a single refreshTask chain; posting a second one would double the
        // polling rate.
        mHandler.removeCallbacks(refreshTask);
        mHandler.post(refreshTask);
    }

    /**
     * After a volume or channel change the next query waits a full period, so the speaker has the
     * new value before the list is redrawn from it.
     */
    public void restart() {
        mHandler.removeCallbacks(refreshTask);
        // Also drops a pending redraw, which would otherwise show the old value read before the
        // change.
        mHandler.removeMessages(MSG_UPDATE_LIST);
        mHandler.postDelayed(refreshTask, REFRESH_TIME);
    }

    public void setNoClick(boolean no) {
        noClick = no;
    }

    public void setListItemIsDragging(boolean isDraging) {
        isDragging = isDraging;
    }

    /**
     * The dragged master joins the master at ip as its slave.
     */
    public void pushMainDeviceJson(String ip, String mac) {
        logShow("pushMainDeviceJson ip: " + ip + "; mac: " + mac);
        DevicesSync devicesSync = new DevicesSync(mHandler);
        try {
            // The master at ip receives the dragged master's ssid, and mac is only logged.
            // setSyncDevice must run first, because syncDevice supplies the ssid.
            devicesSync.setDevicesSyncEx(ip, 1, syncDevice.getSsid(), "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeSubDevice(String ip, String mac) {
        logShow("removeSubDevice ip: " + ip + "; mac: " + mac);
        DevicesSync devicesSync = new DevicesSync(mHandler);
        try {
            // Asks the master at ip to drop the slave with this mac; the reply reaches mHandler as
            // a MSG_REMOVE_DEVICES_SYNC result.
            devicesSync.removeSyncDevicesByMac(ip, mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dragged master leaves the list; DLNAContainer refuses it until the sync reply.
     */
    public void setSyncDevice(String mac) {
        // Looked up before the removal below, which takes the device out of the container.
        syncDevice = DLNAContainer.getInstance().getDeviceByMac(mac);
        DLNAContainer.getInstance().setSyncDevice(mac);
        DLNAContainer.getInstance().removeDevice(mac);
    }

    /**
     * The sub-speaker dragged out leaves its master's slaves, so no redraw shows it there again.
     */
    public void setRemoveDevice(String mac) {
        for (Device device : DLNAContainer.getDevices()) {
            for (DeviceSlaveEntity slave : device.getmSubDevices()) {
                // Matched ignoring case. Every master is scanned, and the break right after
                // removing stops iterating a list that has just changed.
                if (slave.getMac().equalsIgnoreCase(mac)) {
                    device.getmSubDevices().remove(slave);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list watches the connection (BaseActivity); the search screen had switched it off.
        DossEGoAplication.getInstance().setAllowNoWifi(false);
        // Polling starts at once on each resume; onPause removes it, so nothing polls while the
        // screen is hidden.
        mHandler.post(refreshTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(refreshTask);
        mHandler.removeMessages(MSG_UPDATE_LIST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Passing null clears every message and runnable still queued on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logShow("action: " + intent.getAction());
            // Any add or remove broadcast only redraws from the container, and like the poll it is
            // ignored during a drag.
            updateList();
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
