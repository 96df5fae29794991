/*
 * Closing screen of a setup flow. The continue button opens the app whose package is
 * ALEXA_PACKAGENAME, or its store page when no launch intent exists. The skip button either opens
 * MainActivity or just closes, depending on the "from" extra set by the caller. The views are
 * injected by the generated ViewBinder, and both buttons share onViewClicked.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.R;

public class AlexaCompletionActivity extends BaseActivity {


    /**
     * The fallback store listing; its id parameter is the same package as ALEXA_PACKAGENAME, so
     * both constants point at one app.
     */
    private static final String URL_DOWNLOAD = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";
    private static final String ALEXA_PACKAGENAME = "com.amazon.dee.app";
    @Bind(R.id.continue_btn)
    TextView continueBtn;
    @Bind(R.id.skip_btn)
    TextView skipBtn;
    @Bind(R.id.main_layout)
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_completion);
        ButterKnife.bind(this);

    }

    /**
     * One handler serves both buttons; the switch on the view id picks the branch.
     */
    @OnClick({R.id.continue_btn, R.id.skip_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.continue_btn:

                PackageManager pm = getPackageManager();
                // Launch the Alexa app if installed, otherwise open its store page
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                Intent intent=pm.getLaunchIntentForPackage(ALEXA_PACKAGENAME);
                // ACTION_VIEW on an https URI lets the system choose a handler for the store page.
                if (intent == null){
                    Uri uri = Uri.parse(URL_DOWNLOAD);
                    intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }else {
                    startActivity(intent);
                }

                break;
            case R.id.skip_btn:
                // AlexaMuteActivity sets this to "config". A missing extra gives null, which
                // "config".equals handles without a null check, so that case and any other value
                // take the finish branch.
                String from = getIntent().getStringExtra("from");
                if("config".equals(from)){
                    // This activity is not finished after starting MainActivity, so it stays on
                    // the back stack beneath it.
                    Intent main=new Intent(this,MainActivity.class);
                    startActivity(main);
                }else {
                    finish();
                }
                break;
        }
    }
}
