/*
 * Drives signing a networked speaker device in to and out of a voice-assistant account. It uses
 * the Login with Amazon authorization manager and AmazonLogin HTTP requests sent to the device at
 * the IP passed in the intent. On open it asks the device for its login status. Tapping login runs
 * a chain through mHandler: fetch the device's provisioning info, run authorization with that info
 * as scope data and a code challenge, post the returned code to the device, then poll its status
 * until it reports logged in or the retries run out. Shared flags (isLogin, isLoginExpReturn,
 * isFirstRun) and retry counters carry the state between these steps. mContext doubles as an alive
 * flag that onDestroy clears, and every step checks it.
 */
package com.quavidex.wifiversabridge.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.alexahttp.AmazonLogin;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.widget.CustomDialog;
import com.quavidex.wifiversabridge.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaActivity extends BaseActivity {
    private static final String TAG = AlexaActivity.class.getSimpleName();

    private static final String ALEXA_ALL_SCOPE = "alexa:all";
    private static final String PRODUCT_ID = "productID";
    private static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";
    private static final String PRODUCT_INSTANCE_ATTRIBUTES = "productInstanceAttributes";
    private static final String[] APP_SCOPES = {ALEXA_ALL_SCOPE};
    /**
     * A status of "in progress" is polled again while mRetryNum is at most 8. Starting from 0,
     * nine further polls are queued, and the tenth in-progress reply ends the attempt as failed,
     * about 18 s of polling at the 2 s interval.
     */
    private static final int RETRY_NUM_MAX = 8;
    private static final int TIME_GET_STATUS_INTERVAL = 2 * 1000;
    private static final String URL_DOWNLOAD = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";
    /**
     * The timeout after which the loading dialog and the device-info dialog are closed by queued
     * messages, whether or not a reply has come.
     */
    private static final int TIME_DELAY = 10 * 1000;
    /**
     * Local message codes handled in mHandler alongside the Constants codes of the device
     * requests.
     */
    private static final int MSG_GET_STATUS = 100001;
    private static final int MSG_LOGIN_SUCC = 100002;
    private static final int MSG_LOGIN_FAIL = 100003;
    private static final int MSG_CLOSE_LOADING_DIALOG = 100004;
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_CLOSE_GET_INFO_DIALOG = 10001;
    private static final int MSG_CLOSE_GET_LOGIN_STATUS_DIALOG = 10002;
    private static final String ALEXA_PACKAGENAME = "com.amazon.dee.app";

    /**
     * States passed to setControllerStatus, each mapping to one screen change.
     */
    private static final int CONTROLLER_STATUS_INIT = 0;
    private static final int CONTROLLER_STATUS_LOGIN_SUCC = 1;
    private static final int CONTROLLER_STATUS_LOGIN_FAILD = 2;
    private static final int CONTROLLER_STATUS_LOGGED = 3;
    /**
     * True only when constructing the authorization manager did not throw. It gates login,
     * sign-out and MSG_ALEXA_SIGN_OUT, all of which would otherwise use a null mAuthManager.
     */
    private boolean isKeyValid = false;
    /**
     * Set when authorization starts and cleared when the attempt ends. It decides whether a "not
     * logged in" status means the attempt failed or the device is simply signed out.
     */
    private boolean isLogin = false;
    /**
     * True from onCreate until the user taps login. A logged-in status then leads to LOGGED
     * (already signed in on open) rather than LOGIN_SUCC (just signed in).
     */
    private boolean isFirstRun = false;
    /**
     * Set just before authorize, which may take the user away from this screen. If onResume sees
     * it still set, no listener callback has come yet, so a failure is queued. Every listener
     * callback clears it.
     */
    private boolean isLoginExpReturn = false;
    private AmazonAuthorizationManager mAuthManager = null;
    private Context mContext;
    private String mDeviceIP = "";
    private int mRetryNum = 0;
    private boolean isLogged = false;
    /**
     * These four values are replaced from the device's provisioning reply before
     * getDeviceAuthorize uses them, since that method is only reached from
     * MSG_GET_AMAZON_DEVICE_INFO_SUCC.
     */
    private String mProductId = "YOUR_PRODUCT_ID";
    private String mDsn = "12345";
    private String mCodeChallenge = "Ot0LcYbp5eXXPSXv86Z3EwyHCy4MH7pVMs3KiC5hRDo";
    private String mCodeChallengeMethod = "S256";
    private AmazonLogin amazonLogin = null;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mGetInfoDialog;
    private ProgressDialog mGetLoginStatusDialog;
    /**
     * Filled by AuthorizeListener.onSuccess and sent to the device by postLoginInfo. They stay
     * empty if authorization never succeeds.
     */
    private String mAuthorizationCode = "";
    private String mRedirectUri = "";
    private String mClientId = "";
    /**
     * Retry caps for the two failing requests. With counters reset to 0 on the login tap, the
     * provisioning fetch is sent at most 6 times (the first plus 5 retries), and the auth post at
     * most 2 times.
     */
    private static int COMPANIONINFO_MAX = 1;
    private static int DEVICEINFO_MAX = 5;
    private int companionNum = 0;
    private int deviceNum = 0;
    private String from;
    private LoadingDialog loadingDialog;
    @Bind(R.id.v_back)
    LinearLayout vBack;
    @Bind(R.id.skip_btn)
    TextView skipBtn;
    @Bind(R.id.v_login)
    TextView vLogin;
    @Bind(R.id.loginProgressBar)
    ProgressBar loginProgressBar;
    @Bind(R.id.lay_login)
    LinearLayout layLogin;
    @Bind(R.id.lay_sigout)
    LinearLayout laySigout;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_sign_out)
    TextView tvSignOut;

    /**
     * Created at field initialisation on the main thread, so every request outcome and every
     * delayed timeout here runs on the UI thread. Messages still queued after onDestroy are
     * dropped by the mContext check, because nothing removes them.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mContext == null) {
                return;
            }

            // The bundle is only read by the device-info success case.
            Bundle bundle = msg.getData();
            String toastRes = "";
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    if (mProgressDialog != null) {
                        dismissDialog();
                        toastRes = mContext.getResources().getString(
                                R.string.network_error);
                        log("network_error3");
                        showToast(toastRes);
                    }
                    break;
                // Fires 10 s after each showGetDeviceInfoDialog. If the info reply already
                // dismissed and nulled the dialog, nothing happens. Otherwise the login button
                // comes back in place of the spinner.
                case MSG_CLOSE_GET_INFO_DIALOG:
                    log("MSG_CLOSE_GET_INFO_DIALOG");
                    if (mGetInfoDialog != null) {
                        mGetInfoDialog.dismiss();
                        mGetInfoDialog = null;

                        if (mContext == null) {
                            return;
                        }
                        vLogin.setVisibility(View.VISIBLE);
                        loginProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case MSG_CLOSE_GET_LOGIN_STATUS_DIALOG:
                    log("MSG_CLOSE_GET_LOGIN_STATUS_DIALOG");
                    if (mGetLoginStatusDialog != null) {
                        mGetLoginStatusDialog.dismiss();
                        mGetLoginStatusDialog = null;
                        toastRes = mContext.getResources().getString(
                                R.string.network_error);
                        log("network_error4");
                        showToast(toastRes);
                    }
                    break;
                case MSG_GET_STATUS:
                    log("MSG_GET_STATUS");
                    getDeviceLoginStatus();
                    break;
                // Authorization succeeded: send its result to the device. A status poll is also
                // queued for 5 s later, so polling still starts if the post's reply does not
                // cancel it.
                case MSG_LOGIN_SUCC:
                    log("MSG_LOGIN_SUCC");
                    postLoginInfo();
                    mHandler.sendEmptyMessageDelayed(MSG_GET_STATUS, 5 * 1000);
                    break;
                case MSG_LOGIN_FAIL:
                    log("MSG_LOGIN_FAIL");
                    vLogin.setVisibility(View.VISIBLE);
                    loginProgressBar.setVisibility(View.GONE);
                    dismissDialog();
                    setControllerStatus(CONTROLLER_STATUS_LOGIN_FAILD);
                    Intent it = new Intent(AlexaActivity.this, AlexaLoginFailedActivity.class);
                    startActivityForResult(it, Constants.REQUEST_CODE_ALEXA);
                    break;
                case MSG_CLOSE_LOADING_DIALOG:
                    dismissDialog();
                    break;
                // GET ALEXA LOGIN STATUS
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_SUCC:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_SUCC");
                    mRetryNum = 0;
                    isLogin = false;
                    isLogged = true;
                    dismissDialog();
                    if (mGetLoginStatusDialog != null) {
                        mGetLoginStatusDialog.dismiss();
                        mGetLoginStatusDialog = null;
                    }
                    if (isFirstRun) {
                        setControllerStatus(CONTROLLER_STATUS_LOGGED);
                    } else {
                        setControllerStatus(CONTROLLER_STATUS_LOGIN_SUCC);
                    }
                    break;
                // The device is still signing in. Each reply either queues the next poll 2 s
                // later, removing any poll already queued so only one stays pending, or ends the
                // attempt once the RETRY_NUM_MAX bound is passed.
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_ING:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_ING");
                    log("mRetryNum:" + mRetryNum);
                    isLogged = false;
                    if (mRetryNum > RETRY_NUM_MAX) {
                        mRetryNum = 0;
                        isLogin = false;
                        dismissDialog();
                        if (mGetLoginStatusDialog != null) {
                            mGetLoginStatusDialog.dismiss();
                            mGetLoginStatusDialog = null;
                        }
                        setControllerStatus(CONTROLLER_STATUS_LOGIN_FAILD);
                    } else {
                        mRetryNum++;
                        mHandler.removeMessages(MSG_GET_STATUS);
                        mHandler.sendEmptyMessageDelayed(MSG_GET_STATUS, TIME_GET_STATUS_INTERVAL);
                    }
                    break;
                // The device is not logged in. During an attempt this is a failure and the login
                // button reappears. Otherwise the initial sign-in layout is shown, which also
                // broadcasts a logout.
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_INIT:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_INIT");
                    isLogged = false;
                    dismissDialog();
                    if (isLogin) {
                        setControllerStatus(CONTROLLER_STATUS_LOGIN_FAILD);
                    } else {
                        if (mGetLoginStatusDialog != null) {
                            mGetLoginStatusDialog.dismiss();
                            mGetLoginStatusDialog = null;
                        }
                        setControllerStatus(CONTROLLER_STATUS_INIT);
                    }
                    isLogin = false;
                    break;
                // The status request itself failed, so the attempt ends with a network-error toast
                // and the sign-in layout.
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_FAIL");
                    isLogged = false;
                    isLogin = false;
                    if (mGetLoginStatusDialog != null) {
                        mGetLoginStatusDialog.dismiss();
                        mGetLoginStatusDialog = null;
                    }
                    dismissDialog();

                    toastRes = mContext.getResources().getString(
                            R.string.network_error);
                    log("network_error1");
                    showToast(toastRes);
                    setControllerStatus(CONTROLLER_STATUS_INIT);
                    break;
                // GET DEVICE_INFO
                case Constants.MSG_GET_AMAZON_DEVICE_INFO_SUCC:
                    log("MSG_GET_AMAZON_DEVICE_INFO_SUCC");
                    if (mGetInfoDialog != null) {
                        mGetInfoDialog.dismiss();
                        mGetInfoDialog = null;
                    }
                    mProductId = bundle.getString("productId");
                    mDsn = bundle.getString("dsn");
                    mCodeChallenge = bundle.getString("codeChallenge");
                    mCodeChallengeMethod = bundle.getString("codeChallengeMethod");
                    getDeviceAuthorize();
                    break;
                // Retries the fetch until deviceNum reaches DEVICEINFO_MAX. Example: the fifth
                // failure sees deviceNum 4, retries and sets it to 5. The sixth gives up, restores
                // the login button and shows a network error.
                case Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL:
                    log("MSG_GET_AMAZON_DEVICE_INFO_FAIL");
                    log("deviceNum:" + deviceNum);
                    if (deviceNum < DEVICEINFO_MAX) {
                        getDeviceProvisionInfo();
                        deviceNum++;
                    } else {
                        if (mGetInfoDialog != null) {
                            mGetInfoDialog.dismiss();
                            mGetInfoDialog = null;
                        }
                        vLogin.setVisibility(View.VISIBLE);
                        loginProgressBar.setVisibility(View.GONE);
                        toastRes = mContext.getResources().getString(
                                R.string.network_error);
                        log("network_error2");
                        showToast(toastRes);
                    }
                    break;
                // POST AUTH INFO
                case Constants.MSG_POST_AMAZON_AUTH_INFO_SUCC:
                    log("MSG_POST_AMAZON_AUTH_INFO_SUCC");
                    // polls now, in place of the delayed poll that MSG_LOGIN_SUCC queued
                    mHandler.removeMessages(MSG_GET_STATUS);
                    getDeviceLoginStatus();
                    break;
                case Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL:
                    log("MSG_POST_AMAZON_AUTH_INFO_FAIL");
                    log("companionNum:" + companionNum);
                    // With COMPANIONINFO_MAX 1, the first failed post is resent once. A second
                    // failure ends the attempt without a status poll, apart from any poll
                    // MSG_LOGIN_SUCC already queued.
                    if (companionNum < COMPANIONINFO_MAX) {
                        postLoginInfo();
                        companionNum++;
                    } else {
                        isLogin = false;
                        dismissDialog();
                    }

                    break;
                // SEND LOGOUT REQUEST
                case Constants.MSG_SEND_AMAZON_LOGOUT_CMD_SUCC:
                    log("MSG_SEND_AMAZON_LOGOUT_CMD_SUCC");
                    dismissDialog();
                    if (!TextUtils.isEmpty(from) && from.equals("intent_from_config")) {
                        //from config back
                        startActivity(new Intent(AlexaActivity.this, MainActivity.class));
                        finish();
                    } else {
                        // from main back
                        Intent intent = new Intent("com.quavidex.wifiaudio.logout");
                        sendBroadcast(intent);

                        finish();
                    }

                    break;
                case Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL:
                    log("MSG_SEND_AMAZON_LOGOUT_CMD_FAIL");
                    dismissDialog();
                    toastRes = mContext.getResources().getString(
                            R.string.amazon_logout_fail);
                    showToast(toastRes);
                    AlexaActivity.this.finish();
                    break;
                // Follows the same key check as the sign-out tap.
                case Constants.MSG_ALEXA_SIGN_OUT:
                    log("MSG_ALEXA_SIGN_OUT");
                    if (!isKeyValid) {
                        String str = mContext.getResources().getString(R.string.apikey_invalid);
                        showToast(str);
                    } else {
                        logout();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * mContext is set first because nearly every method returns early while it is null.
     * Construction of the authorization manager failing with IllegalArgumentException leaves
     * isKeyValid false, and the screen still opens.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa);

        mContext = this;
        ButterKnife.bind(this);

        try {
            mAuthManager = new AmazonAuthorizationManager(this, Bundle.EMPTY);
            isKeyValid = true;
        } catch (IllegalArgumentException e) {
            isKeyValid = false;
            showToast(e.toString());
            log(e.toString());
        }
        from = getIntent().getStringExtra("intent_from");
        mDeviceIP = getIntent().getStringExtra("com.quavidex.wifiaudio.ipaddress");// 得到传来的IP
        isFirstRun = true;
        isLogged = false;
        initUi();

        // 显示diglog
        showDialog();
        // Starts at once with the status query, so an already signed-in device goes straight to
        // the success screen.
        getDeviceLoginStatus();
    }

    /*
     * UI INIT
     */
    private void initUi() {

    }

    /*
     * AMAZON/GET_LOGIN_STATUS
     */
    private void getDeviceLoginStatus() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        // A single AmazonLogin is created lazily and shared by all requests. It is given mHandler,
        // the handler whose Constants cases react to each request's outcome.
        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext,
                    mHandler);
        }
        try {
            amazonLogin.getLoginStatus(mDeviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * AMAZON/GET_DEVICE_PROVISION_INFO
     */
    private void getDeviceProvisionInfo() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        // 显示diglog
        showGetDeviceInfoDialog();
        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext,
                    mHandler);
        }
        amazonLogin.getDeviceProvisioningInfoHttpsNoCheck(mDeviceIP);

    }

    /**
     * INIT and LOGIN_FAILD only change the view. LOGIN_SUCC and LOGGED both open
     * AlexaLoginSuccessActivity with the device IP and an origin tag, then finish. Only LOGIN_SUCC
     * outside the setup flow also broadcasts a login.
     */
    private void setControllerStatus(int sts) {
        if (mContext == null) {
            return;
        }

        switch (sts) {
            case CONTROLLER_STATUS_INIT:
                log("CONTROLLER_STATUS_INIT");

                // 改变UI显示状态
                tvTitle.setText(R.string.alexa_title);
                layLogin.setVisibility(View.VISIBLE);
                laySigout.setVisibility(View.GONE);
                sendBroadcast(new Intent("com.quavidex.wifiaudio.logout"));

                break;
            // CONTROLLER_STATUS_LOGIN_SUCC
            case CONTROLLER_STATUS_LOGIN_SUCC:
                log("CONTROLLER_STATUS_LOGIN_SUCC");
                Intent intent;
                if (!TextUtils.isEmpty(from) && from.equals("intent_from_config")) {
                    intent = new Intent(this, AlexaLoginSuccessActivity.class);
                    intent.putExtra("intent_from", "intent_from_config");
                    intent.putExtra("com.quavidex.wifiaudio.ipaddress", mDeviceIP);
                    startActivity(intent);
                } else {
                    Intent it = new Intent("com.quavidex.wifiaudio.login");
                    sendBroadcast(it);

                    intent = new Intent(this, AlexaLoginSuccessActivity.class);
                    intent.putExtra("intent_from", "intent_from_alexa");
                    intent.putExtra("com.quavidex.wifiaudio.ipaddress", mDeviceIP);
                    startActivity(intent);
                }
                finish();

                break;
            // CONTROLLER_STATUS_LOGIN_FAILD
            case CONTROLLER_STATUS_LOGIN_FAILD:
                log("CONTROLLER_STATUS_LOGIN_FAILD");

                // 改变UI显示状态
                tvTitle.setText(R.string.alexa_title);
                vLogin.setVisibility(View.VISIBLE);
                loginProgressBar.setVisibility(View.GONE);
                break;
            case CONTROLLER_STATUS_LOGGED:
                log("CONTROLLER_STATUS_LOGGED");
                Intent intentr = new Intent(this, AlexaLoginSuccessActivity.class);
                if (!TextUtils.isEmpty(from) && from.equals("intent_from_config")) {
                    intentr.putExtra("intent_from", "intent_from_config");
                } else {
                    intentr.putExtra("intent_from", "intent_from_alexa");
                }
                intentr.putExtra("com.quavidex.wifiaudio.ipaddress", mDeviceIP);
                startActivity(intentr);
                finish();
                break;
        }
    }


    /*
     * AMAZON/POST_LOGIN_INFO
     */
    private void postLoginInfo() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext,
                    mHandler);
        }
        // Sends the authorization code, redirect URI and client id to the device. The outcome
        // arrives as MSG_POST_AMAZON_AUTH_INFO_SUCC or _FAIL.
        amazonLogin.postLoginInfoHttps(mDeviceIP, mAuthorizationCode,
                mRedirectUri, mClientId);

    }

    /*
     * AUTHORIZATION AUTHORIZE
     */
    private void getDeviceAuthorize() {
        showLoginDialog();
        isLogin = true;
        isLoginExpReturn = true;
        Bundle options = new Bundle();
        JSONObject scopeData = new JSONObject();
        JSONObject productInfo = new JSONObject();
        JSONObject productInstanceAttributes = new JSONObject();
        try {
            productInstanceAttributes.put(DEVICE_SERIAL_NUMBER, mDsn);
            productInfo.put(PRODUCT_ID, mProductId);
            productInfo.put(PRODUCT_INSTANCE_ATTRIBUTES, productInstanceAttributes);
            scopeData.put(ALEXA_ALL_SCOPE, productInfo);
            log("getDeviceAuthorize PRODUCT_ID:" + mProductId);
            log("getDeviceAuthorize DEVICE_SERIAL_NUMBER:" + mDsn);
            log("getDeviceAuthorize CODE_CHALLENGE:" + mCodeChallenge);
            log("getDeviceAuthorize CODE_CHALLENGE_METHOD:" + mCodeChallengeMethod);

            options.putString(AuthzConstants.BUNDLE_KEY.SCOPE_DATA.val, scopeData.toString());
            options.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, true);
            options.putString(AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE.val, mCodeChallenge);
            options.putString(AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE_METHOD.val, mCodeChallengeMethod);

            mAuthManager.authorize(APP_SCOPES, options, new AuthorizeListener());
        } catch (JSONException ex) {
            ex.printStackTrace();
            log("AmazonAuthorizationManager JSONException:" + ex);
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 10);
            isLoginExpReturn = false;
        }
    }

    /**
     * Back and skip act the same: from the setup flow they open MainActivity before closing,
     * otherwise they only close.
     */
    @OnClick({R.id.v_back, R.id.skip_btn, R.id.v_login, R.id.tv_sign_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.v_back:
                if (!TextUtils.isEmpty(from) && from.equals("intent_from_config")) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.skip_btn:
                if (!TextUtils.isEmpty(from) && from.equals("intent_from_config")) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.v_login:
                if (!isKeyValid) {
                    String str = mContext.getResources().getString(R.string.apikey_invalid);
                    showToast(str);
                } else {
                    // Resetting the counters gives each tap a full set of retries. Clearing
                    // isFirstRun makes a later logged-in status take the LOGIN_SUCC path.
                    companionNum = 0;
                    deviceNum = 0;
                    isFirstRun = false;
                    getDeviceProvisionInfo();
                    vLogin.setVisibility(View.GONE);
                    loginProgressBar.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_sign_out:
                if (isKeyValid) {
                    logout();
                } else {
                    String str = mContext.getResources().getString(R.string.apikey_invalid);
                    showToast(str);
                }
                break;
        }
    }

    /**
     * The local authorization state is cleared first. Only its success sends the logout to the
     * device, while an error is only logged and the loading dialog closes on its 10 s timeout.
     */
    private void logout() {
        showDialog();
        mAuthManager.clearAuthorizationState(new APIListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                log("clearAuthorizationState onSuccess");
                logoutAmazon();
            }

            @Override
            public void onError(AuthError authError) {
                log("clearAuthorizationState onError");
            }
        });
    }

    /*
     * AMAZON/LOGOUT
     */
    private void logoutAmazon() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }
        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext,
                    mHandler);
        }
        try {
            amazonLogin.Logout(mDeviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returning while an authorization attempt has had no callback queues a failure 1 s later.
     * AuthorizeListener.onSuccess removes that message if it arrives within that second.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DossEGoAplication.getInstance().setAllowNoWifi(false);
        if (isLoginExpReturn) {
            isLogin = false;
            isLoginExpReturn = false;
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 1000);
        }
    }

    /**
     * Handles the result of the failed-login screen. RESULT_OK restarts the chain at the
     * provisioning fetch. Any other result leaves, through MainActivity when in the setup flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_ALEXA) {
            if (resultCode == Activity.RESULT_OK) {
                getDeviceProvisionInfo();
                vLogin.setVisibility(View.GONE);
                loginProgressBar.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(from) && from.equals("intent_from_config")) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            }
        }
    }

    /**
     * Receives the outcome of authorize. Each callback clears isLoginExpReturn so onResume does
     * not also report a failure. Success and failure reach the UI only through mHandler messages.
     */
    private class AuthorizeListener implements AuthorizationListener {
        /* Authorization was completed successfully. */
        @Override
        public void onSuccess(Bundle response) {
            log("AuthorizeListener onSuccess ...");
            mAuthorizationCode = response.getString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val);
            try {
                // If reading these throws, the error is only logged and the success message is
                // still sent. postLoginInfo then sends whatever values the fields held.
                mRedirectUri = mAuthManager.getRedirectUri();
                mClientId = mAuthManager.getClientId();
            } catch (AuthError e) {
                e.printStackTrace();
                log("AuthorizeListener onSuccess AuthError:" + e);
            }
            log("AuthorizeListener onSuccess mAuthorizationCode received:" + !TextUtils.isEmpty(mAuthorizationCode));
            log("AuthorizeListener onSuccess mRedirectUri:" + mRedirectUri);
            log("AuthorizeListener onSuccess mClientId:" + mClientId);
            // the sign-in did not fail: drop the failure that onResume queued if it came first
            mHandler.removeMessages(MSG_LOGIN_FAIL);
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_SUCC, 10);
            isLoginExpReturn = false;
        }

        /* There was an error during the attempt to authorize the application. */
        @Override
        public void onError(AuthError ae) {
            log("AuthorizeListener onError ... ae:" + ae);
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 10);
            isLogin = false;
            isLoginExpReturn = false;
        }

        /* Authorization was cancelled before it could be completed. */
        @Override
        public void onCancel(Bundle cause) {
            log("AuthorizeListener  onCancel... ");
            // A cancel after the activity is destroyed is ignored entirely, flags included.
            if (mContext != null) {
                Toast.makeText(mContext, "AuthorizeListener onCancel", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 10);
                isLogin = false;
                isLoginExpReturn = false;
            }
        }
    }

    /*
     * SHOW UI
     */
    private void showGetDeviceInfoDialog() {
        if (mContext == null) {
            return;
        }

        mGetInfoDialog = new CustomDialog(mContext, R.style.CustomDialog);
        log("showGetDeviceInfoDialog");
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_GET_INFO_DIALOG, TIME_DELAY);
    }

    /**
     * Each call replaces loadingDialog and queues its own 10 s close. An earlier timeout may
     * therefore close a newer dialog.
     */
    private void showDialog() {
        if (mContext == null) {
            return;
        }

        loadingDialog = new LoadingDialog(this);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_LOADING_DIALOG, TIME_DELAY);
    }

    private void showGetLoginStatusDialog() {
        if (mContext == null) {
            return;
        }
    }

    private void showLoginDialog() {
        if (mContext == null) {
            return;
        }
        dismissDialog();
    }

    private void showLogoutDialog() {
        if (mContext == null) {
            return;
        }

        dismissDialog();
    }

    /**
     * Safe to call repeatedly, because each dialog is nulled after dismissal. Many handler cases
     * call it regardless of which dialog is open.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dissmiss();
            loadingDialog = null;
        }
    }

    private void showToast(String str) {
        if (mContext != null) {
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing mContext turns handler cases, device requests and toasts into no-ops for messages
     * that arrive later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mContext = null;
    }

    /**
     * Writes at error level under the class-name tag with a fixed prefix.
     */
    private void log(String text) {
        Log.e(TAG, "rao" + text);
    }
}
