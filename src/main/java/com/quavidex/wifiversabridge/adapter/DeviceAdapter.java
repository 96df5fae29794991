/*
 * Shows the device list for MainActivity. Each Device row shows its name, channel and volume, and
 * main devices also show battery and a new-version badge. One extra play-all row is appended
 * whenever the list is non-empty. Row controls change the Device through its setChannelByHttp and
 * setVolByHttp calls and then call MainActivity.restart, and the other public methods pass their
 * work on to MainActivity. Every method that casts mContext needs the adapter to have been built
 * with a MainActivity context.
 */
package com.quavidex.wifiversabridge.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.activity.MainActivity;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.utils.ToastUI;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private String TAG = DeviceAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The adapter's own copy of the rows: setList replaces its contents rather than keeping the
     * caller's list, and remove edits only this copy.
     */
    private List<Device> list = new ArrayList<>();

    public DeviceAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so after replacing the data.
     */
    public void setList(List<Device> datalist) {
        this.list.clear();
        list.addAll(datalist);
    }

    @Override
    public int getCount() {
        // A non-empty list gets one extra trailing row for the play-all layout. For example, 3
        // devices give a count of 4, while an empty list gives 0 and no play-all row.
        return list == null ? 0 : list.size() > 0 ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Position list.size() is the play-all row and has no Device, so it yields null.
        return i < list.size() ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call, because the three row layouts differ and the
        // passed view is never reused.
        View convertView;

        // Only the position just past the last device, which exists when the list is non-empty, is
        // the play-all row.
        if (list.size() > 0 && i == list.size()) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_list_play_all, null);
        } else {
            final Device device = list.get(i);

            // Sub-devices use a plain layout; the battery and badge views exist only in the
            // main-device layout below.
            if (device.isSubDevice()) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sync_sub_device, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, null);
                //背景
                LinearLayout layContent = (LinearLayout) convertView.findViewById(R.id.layout_device_item_bg);
                TextView tvNew = (TextView) convertView.findViewById(R.id.tv_new);
                TextView tvBattery = (TextView) convertView.findViewById(R.id.tv_battery);
                ImageView iv_battery = (ImageView) convertView.findViewById(R.id.iv_battery);
                // The battery value is on a 0 to 10 scale, each step worth ten percent.
                int persent = Integer.valueOf(device.getBatteryPercent());

                // Each icon covers two steps: for example, 7 falls in 6 to 8 and shows b_60, while
                // the text below reads 70%. Values outside 0 to 10 leave the layout's default
                // icon.
                if (persent >= 0 && persent < 2) {
                    iv_battery.setImageResource(R.drawable.b_0);
                } else if (persent >= 2 && persent < 4) {
                    iv_battery.setImageResource(R.drawable.b_20);
                } else if (persent >= 4 && persent < 6) {
                    iv_battery.setImageResource(R.drawable.b_40);
                } else if (persent >= 6 && persent < 8) {
                    iv_battery.setImageResource(R.drawable.b_60);
                } else if (persent >= 8 && persent < 10) {
                    iv_battery.setImageResource(R.drawable.b_80);
                } else if (persent == 10) {
                    iv_battery.setImageResource(R.drawable.b_100);
                }

                tvBattery.setText(persent * 10 + "%");
                if (device.isNewVersion()) {
                    tvNew.setVisibility(View.VISIBLE);
                } else {
                    tvNew.setVisibility(View.GONE);
                }
                Log.e("tester", "persent:" + persent);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.device_Name);
            final ImageView ivChannel = (ImageView) convertView.findViewById(R.id.iv_channel);
            // Each tap cycles the channel 1 to 2 to 0 and back to 1, and any value other than 1 or
            // 2 goes to 1. The icon is set at once instead of waiting for a redraw.
            ivChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (device.getChannel() == 1) {
                        device.setChannelByHttp(2);
                        ivChannel.setImageResource(R.drawable.ic_right);
                    } else if (device.getChannel() == 2) {
                        device.setChannelByHttp(0);
                        ivChannel.setImageResource(R.drawable.ic_both);
                    } else {
                        device.setChannelByHttp(1);
                        ivChannel.setImageResource(R.drawable.ic_left);
                    }

                    // restart runs after every tap, once the new channel has been sent.
                    MainActivity mainActivity = (MainActivity) mContext;
                    mainActivity.restart();
                }
            });

            SeekBar sbVol = (SeekBar) convertView.findViewById(R.id.sb_vol);

            tvName.setText(device.getName());

            // Uses the same mapping as the click handler: 1 is left, 2 is right, and anything else
            // is both.
            if (device.getChannel() == 1) {
                ivChannel.setImageResource(R.drawable.ic_left);
            } else if (device.getChannel() == 2) {
                ivChannel.setImageResource(R.drawable.ic_right);
            } else {
                ivChannel.setImageResource(R.drawable.ic_both);
            }

            // Set before the listener is attached, so this initial value does not flag the list as
            // being dragged.
            sbVol.setProgress(device.getVolume());

            sbVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Fires on every progress change, keeping MainActivity's dragging flag raised
                    // until the touch ends.
                    setListItemIsDragging(true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Clears the flag and restarts MainActivity, then sends only the released
                    // value, not each intermediate step.
                    setListItemIsDragging(false);
                    MainActivity mainActivity = (MainActivity) mContext;
                    mainActivity.restart();
                    device.setVolByHttp(seekBar.getProgress());
                }
            });
        }

        return convertView;
    }

    /**
     * Shows the sync-not-supported toast and redraws the rows from the current list.
     */
    public void showNotSupport() {
        ToastUI.showShort(R.string.sync_not_support);
        notifyDataSetChanged();
    }

    public void noClick(boolean no) {
        MainActivity main = (MainActivity) mContext;
        main.setNoClick(no);
    }

    public void setListItemIsDragging(boolean isDraging) {
        MainActivity main = (MainActivity) mContext;
        main.setListItemIsDragging(isDraging);
    }

    public void pushMainDeviceJson(String ip, String mac) {
        MainActivity main = (MainActivity) mContext;
        main.pushMainDeviceJson(ip, mac);
    }

    public void removeSubDevice(String ip, String mac) {
        MainActivity main = (MainActivity) mContext;
        main.removeSubDevice(ip, mac);
    }

    /**
     * A sub-device's MAC goes to setRemoveDevice and a main device's MAC to setSyncDevice; then
     * the row is dropped from the local list and the list is redrawn.
     */
    public void remove(Device item) {
        MainActivity main = (MainActivity) mContext;
        String mac = item.getMac();

        if (item.isSubDevice()) {
            main.setRemoveDevice(mac);
            logShow("RemoveMac:" + mac);
        } else {
            main.setSyncDevice(mac);
            logShow("SyncMac:" + mac);
        }

        list.remove(item);
        notifyDataSetChanged();
    }

    public void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
