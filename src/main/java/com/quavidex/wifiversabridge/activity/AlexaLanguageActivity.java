/*
 * Fills a list from two resource arrays, display names and codes, then asks the speaker for its
 * current language and highlights that row when the reply reaches mHandler. Tapping a row calls
 * setLanguage, which sends the code and keeps it in mLanguage. Only the success reply moves the
 * highlight, so a failed set leaves the old row marked and shows a network-error toast. Both calls
 * are skipped, with a toast, when the IP extra is missing, empty or 0.0.0.0.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.adapter.LanguageAdapter;
import com.quavidex.wifiversabridge.http.AlexaLanguage;
import com.quavidex.wifiversabridge.utils.Constants;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the Alexa languages, highlights the speaker's current one and sets the one tapped. The
 * speaker is given by the "deviceIP" extra.
 */
public class AlexaLanguageActivity extends BaseActivity {
    private static final String TAG = AlexaLanguageActivity.class.getSimpleName();

    /**
     * Set in onCreate and set to null in onDestroy; the handler checks it so replies that arrive
     * after the screen closes are ignored.
     */
    private Context mContext;
    private String mDeviceIP;
    /**
     * The code last sent to the speaker; the set-success reply carries no language of its own, so
     * this is what gets highlighted.
     */
    private String mLanguage;
    private LanguageAdapter languageAdapter;
    private AlexaLanguage alexaLanguage;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_SUCC:
                    // The speaker's current code, from the bundle AlexaLanguage fills, is handed
                    // to the adapter as the row to highlight.
                    languageAdapter.setType(msg.getData().getString("language"));
                    break;
                case Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_SUCC:
                    // mLanguage holds the most recently tapped code, so the highlight follows the
                    // last request sent.
                    languageAdapter.setType(mLanguage);
                    break;
                // Get and set failures share one network-error toast, and the highlight stays as
                // it was.
                case Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL:
                case Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL:
                    showToast(mContext.getResources().getString(R.string.network_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_language);
        mContext = this;
        mDeviceIP = getIntent().getStringExtra("deviceIP");

        RecyclerView rvLanguage = (RecyclerView) findViewById(R.id.rv_language);
        rvLanguage.setLayoutManager(new LinearLayoutManager(this));
        languageAdapter = new LanguageAdapter(this);
        // Wrapped in ArrayList so the adapter gets a resizable list rather than the fixed-size
        // Arrays.asList view.
        languageAdapter.setLanguagesData(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.alexa_language_names))));
        languageAdapter.setLanguageShort(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.alexa_language_codes))));
        rvLanguage.setAdapter(languageAdapter);

        // The Handler was created on the main thread, so replies are handled there.
        alexaLanguage = new AlexaLanguage(this, mHandler);
        // The current language is read only once, here; after that the highlight changes only
        // through a successful set.
        if (checkIp()) {
            try {
                alexaLanguage.getAlexaLanguage(mDeviceIP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by LanguageAdapter with the tapped row's code. The row is highlighted once the speaker
     * accepts it.
     */
    public void setLanguage(String language) {
        if (!checkIp()) {
            return;
        }
        mLanguage = language;
        log("setLanguage " + language);
        try {
            alexaLanguage.setAlexaLanguage(mDeviceIP, language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkIp() {
        // Rejects a missing or empty extra and the all-zero address. It toasts on every call, so a
        // bad IP gives a toast on open and again on each tap.
        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            showToast(getResources().getString(R.string.ip_invalid));
            return false;
        }
        return true;
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With mContext null, the handler ignores replies still queued in Volley.
        mContext = null;
    }

    private void log(String text) {
        Log.e(TAG, text);
    }
}
