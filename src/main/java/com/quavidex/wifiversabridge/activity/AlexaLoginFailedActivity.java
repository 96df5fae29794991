/*
 * Shown after a failed sign-in. Continue finishes with RESULT_OK. Skip finishes without setting a
 * result, so the caller gets the default RESULT_CANCELED. Back is swallowed.
 */
package com.quavidex.wifiversabridge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.R;

public class AlexaLoginFailedActivity extends BaseActivity {


    @Bind(R.id.continue_btn)
    TextView continueBtn;
    @Bind(R.id.skip_btn)
    TextView skipBtn;
    @Bind(R.id.main_layout)
    RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_login_failed);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.continue_btn, R.id.skip_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.continue_btn:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.skip_btn:
                finish();
                break;
        }
    }
    /**
     * An empty override without calling super ignores the back key, so the caller's result always
     * comes from one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
