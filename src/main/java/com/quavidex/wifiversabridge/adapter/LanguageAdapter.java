/*
 * Lists language names in a RecyclerView for AlexaLanguageActivity and colours as selected the row
 * whose short code equals the current type. Names and short codes sit in two lists matched by
 * position, so both setters must supply lists in the same order, with at least as many codes as
 * names. A tap passes that row's short code to AlexaLanguageActivity.setLanguage, so the adapter
 * must be built with that activity.
 */
package com.quavidex.wifiversabridge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.activity.AlexaLanguageActivity;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

	private Context mContext;
	private ArrayList<String> languages = new ArrayList<>();
	private ArrayList<String> languageShort = new ArrayList<>();
	private String type;
	private String TAG = LanguageAdapter.class.getSimpleName();

	public LanguageAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Does not notify; setType or notifyDataSetChanged must follow for the new names to show.
	 */
	public void setLanguagesData(ArrayList<String> datas) {
		this.languages.clear();
		languages.addAll(datas);
	}

	public void setLanguageShort(ArrayList<String> datas) {
		this.languageShort.clear();
		languageShort.addAll(datas);
	}

	/**
	 * Rebinds every row so the highlight moves to the item whose code matches; a null type
	 * highlights none.
	 */
	public void setType(String type){
		this.type = type;
		this.notifyDataSetChanged();
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false));
	}

	
	@Override
	public void onBindViewHolder(ViewHolder mHolder, final int position) {

		logShow("onBindViewHolder");
		mHolder.tvLanguages.setText(languages.get(position));
		// The colour is set in both branches because recycled holders keep the previous row's
		// colour.
		if(languageShort.get(position).equals(type)){
			mHolder.tvLanguages.setTextColor(mContext.getResources().getColor(R.color.tab_selected_underline_color));
		}else{
			mHolder.tvLanguages.setTextColor(mContext.getResources().getColor(R.color.cloud_title_background));
		}
		mHolder.tvLanguages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlexaLanguageActivity languageActivity = (AlexaLanguageActivity) mContext;
				languageActivity.setLanguage(languageShort.get(position));
			}
		});
	}

	@Override
	public int getItemCount() {
		return languages.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.tv_languages)
		TextView tvLanguages;

		ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	private void logShow(String msg) {
		Log.e(TAG, msg);
	}
}
