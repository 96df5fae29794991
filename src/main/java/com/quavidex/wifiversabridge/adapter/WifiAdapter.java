/*
 * Shows Wi-Fi scan results as rows with the SSID, a lock icon for secured networks, a two-level
 * signal icon and a grey background on the chosen row. Rows are recycled through a ViewHolder kept
 * in each view's tag. setDataChange and setChose only store state, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.quavidex.wifiversabridge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiAdapter extends BaseAdapter {
	private String TAG = WifiAdapter.class.getSimpleName();
	private List<ScanResult> lists = new ArrayList<>();
	/**
	 * Index of the highlighted row; the start value -1 matches no position.
	 */
	private int chose = -1;
	private Context mContext;

	public WifiAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setChose(int chose) {
		this.chose = chose;
	}

	public void setDataChange(ArrayList<ScanResult> scanResults) {
		lists.clear();
		lists.addAll(scanResults);

	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		// Only a new view is inflated and bound; a recycled one reuses the holder stored in its
		// tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_device_name, null);
			mHolder = new ViewHolder(view);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		ScanResult scanResult = lists.get(i);
		mHolder.tvSsid.setText(scanResult.SSID);
		int security = WifiUtils.getSecurity(scanResult);
		if (security == Constants.SECURITY_NONE) {
			// INVISIBLE rather than GONE keeps the icon's space in the row.
			mHolder.ivLock.setVisibility(View.INVISIBLE);
		} else {
			mHolder.ivLock.setVisibility(View.VISIBLE);
		}

		// Levels from -49 up to 0 dBm show the stronger icon: for example, -45 gives wifi_icon_3
		// and -60 gives wifi_icon_2.
		if (scanResult.level <= 0 && scanResult.level > -50) {
			mHolder.ivState.setImageResource(R.drawable.wifi_icon_3);
		} else {
			mHolder.ivState.setImageResource(R.drawable.wifi_icon_2);
		}
		
		// Both branches set a colour because a recycled view keeps the previous row's background.
		if (i == chose) {
			mHolder.layContent.setBackgroundColor(Color.parseColor("#7f7f7f"));
		} else {
			mHolder.layContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		return view;
	}

	static class ViewHolder {

		@Bind(R.id.lay_content)
		LinearLayout layContent;
		@Bind(R.id.tv_ssid)
		TextView tvSsid;
		@Bind(R.id.iv_lock)
		ImageView ivLock;
		@Bind(R.id.iv_state)
		ImageView ivState;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
