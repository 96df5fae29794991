/*
 * Shows firmware and bluetooth update progress for one device, whose IP comes from the intent, by
 * polling it through BothUpdate. Each poll arms an 8 s timeout and asks for status. The reply
 * comes back to mHandler as a ProgressEntity. The handler updates the title, tip, text and bar for
 * the reported state, starts the update once when the state asks for it, and queues the next poll
 * 6 s later. Once progress passes 90 the screen blinks a success text, then removes the device and
 * closes. onDestroy clears every pending step.
 */
package com.quavidex.wifiversabridge.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.quavidex.wifiversabridge.entity.ProgressEntity;
import com.quavidex.wifiversabridge.http.BothUpdate;
import com.quavidex.wifiversabridge.utils.Constants;
import com.quavidex.wifiversabridge.utils.ToastUI;
import com.quavidex.wifiversabridge.widget.ColorGradientProgressBar;
import com.quavidex.wifiversabridge.widget.LastestDialog;
import com.quavidex.wifiversabridge.widget.LoadingDialog;

import org.json.JSONException;

public class FirmwareUpdateActivity extends BaseActivity {
    private static final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    @Bind(R.id.progressBar)
    ColorGradientProgressBar progressBar;
    @Bind(R.id.tv_progress)
    TextView tvProgress;
    @Bind(R.id.tv_update_title)
    TextView tvUpdateTitle;
    @Bind(R.id.tv_tip)
    TextView tvTip;

    private Context mContext;
    private LoadingDialog loadingDialog;

    private static final int MSG_CLOSE_LOADING_DIALOG = 10001;
    private static final int MSG_TIME_OUT = 10002;
    private static final int MSG_SUCCESS_SHOW = 10003;
    private static final int MSG_SUCCESS_HIDE = 10004;
    /**
     * How long a status request may go unanswered, in ms, before MSG_TIME_OUT starts a fresh poll.
     */
    private static final int TIME_DELAY = 8000;
    private int lastUpgrade = 0;
    /**
     * Success blink cycles done so far. MSG_SUCCESS_SHOW checks it against 6 before closing the
     * screen.
     */
    private int count = 0;
    /**
     * Guards update() so the update request goes out only once per screen, even though states 1 to
     * 3 repeat on every poll.
     */
    private boolean isUpdate = false;
    /**
     * Taken from the "deviceIP" intent extra and used for status polls, the update request and the
     * final device removal.
     */
    private String deviceIP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        ButterKnife.bind(this);

        mContext = this;
        deviceIP = getIntent().getStringExtra("deviceIP");

        // The first poll starts at once and also arms the first timeout. Until its reply comes,
        // the lines below show the waiting text and an empty bar.
        getProgress();

        tvProgress.setText(R.string.update_waiting);
        progressBar.setProgress(0);
    }

    /**
     * Built on the thread that creates the activity, so status replies, timeouts and delayed
     * runnables all run there in order. The mContext check drops any message that arrives after
     * onDestroy.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Drops any send-result messages still queued. Nothing else is closed here.
                    case MSG_CLOSE_LOADING_DIALOG:
                        Log.e( TAG, "MSG_CLOSE_LOADING_DIALOG" );
                        removeMessages( Constants.MSG_FIRMWARE_UPDATE_SEND_SUCC );
                        removeMessages( Constants.MSG_FIRMWARE_UPDATE_SEND_FAIL );
                        break;
                    case Constants.MSG_CLOSE_ACTIVITY:
                        finish();
                        break;
                    // An answer to the bluetooth update arrived, so the pending close-loading
                    // message is cancelled. On failure the user also gets a toast.
                    case Constants.MSG_UPDATE_FIRMWARE_BLUETOOTH_SUCC:
                        Log.e( TAG, "MSG_UPDATE_FIRMWARE_BLUETOOTH_SUCC" );
                        removeMessages( MSG_CLOSE_LOADING_DIALOG );
                        break;
                    case Constants.MSG_UPDATE_FIRMWARE_BLUETOOTH_FAIL:
                        Log.e( TAG, "MSG_UPDATE_FIRMWARE_BLUETOOTH_FAIL" );
                        removeMessages( MSG_CLOSE_LOADING_DIALOG );
                        ToastUI.showShort( R.string.cmd_send_fail );
                        break;
                    case Constants.MSG_UPDATE_PROGRESS_SUCC:
                        Log.e( TAG, "MSG_UPDATE_PROGRESS_SUCC" );
                        // BothUpdate puts the parsed status under the "result" key. state picks
                        // the branch and progress is a percentage.
                        ProgressEntity progressEntity = (ProgressEntity) bundle.getSerializable( "result" );
                        int state = progressEntity.getState();
                        int progress = progressEntity.getProgress();
                        logShow( "state: " + state + "; progress" + progress );
                        // State 0 opens LastestDialog and wipes every pending poll and timeout.
                        // The break leaves the switch before the reschedule below, so polling
                        // stops here.
                        if (state == 0) {
                            new LastestDialog(mContext, this);
                            removeCallbacksAndMessages( null );
                            break;
                        } else if (state == 1) {
                            // States 1 to 3 send the update request, guarded by isUpdate, then
                            // fall through to the next poll.
                            update();
                        } else if (state == 2) {
                            update();
                        } else if (state == 3) {
                            update();
                        } else if (state == 4) {
                            // State 4 is firmware install progress and state 5 is bluetooth
                            // install progress. For example, progress 95 shows "95%" in the
                            // updating text and sets the bar to 95.
                            tvUpdateTitle.setText(R.string.firmware_update);
                            tvTip.setText(R.string.firmware_tip);
                            tvProgress.setText(getResources().getString(R.string.updating_25_complete, progress + "%"));
                            progressBar.setProgress(progress);
                            // Above 90, the success text and a full bar appear 5 s later. The
                            // runnable clears whatever polls and timeouts are still queued, then
                            // starts the blinking. The break skips the reschedule, so this reply
                            // queues no further poll.
                            if (progress > 90) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvProgress.setText(R.string.update_success);
                                        progressBar.setProgress(100f);
                                        removeCallbacksAndMessages(null);
                                        sendEmptyMessage(MSG_SUCCESS_SHOW);
                                    }
                                }, 5000);
                                break;
                            }
                        } else if (state == 5) {
                            tvUpdateTitle.setText(R.string.bluetooth_update);
                            tvTip.setText(R.string.bluetooth_tip);
                            tvProgress.setText(getResources().getString(R.string.updating_25_complete, progress + "%"));
                            progressBar.setProgress(progress);
                            if (progress > 90) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvProgress.setText(R.string.update_success);
                                        progressBar.setProgress(100f);
                                        removeCallbacksAndMessages(null);
                                        sendEmptyMessage(MSG_SUCCESS_SHOW);
                                    }
                                }, 5000);
                                break;
                            }
                        } else if (state == 6) {
                            tvUpdateTitle.setText(R.string.firmware_update);
                            tvTip.setText(R.string.firmware_tip);
                            // States 6 and 7 show the same title pairs as 4 and 5 but with the
                            // downloading text, and they never trigger the success path.
                            tvProgress.setText(getResources().getString(R.string.downloading_25_complete, progress + "%"));
                            progressBar.setProgress(progress);
                        } else if (state == 7) {
                            tvUpdateTitle.setText(R.string.bluetooth_update);
                            tvTip.setText(R.string.bluetooth_tip);
                            tvProgress.setText(getResources().getString(R.string.downloading_25_complete, progress + "%"));
                            progressBar.setProgress(progress);
                        }
                        // A reply arrived, so its timeout is cancelled. Removing progressRun first
                        // keeps at most one poll queued before the next one is posted 6 s out.
                        removeMessages(MSG_TIME_OUT);
                        removeCallbacks(progressRun);
                        postDelayed(progressRun, 6000);
                        break;
                    case Constants.MSG_UPDATE_PROGRESS_FAIL:
                        Log.e( TAG, "MSG_UPDATE_PROGRESS_FAIL" );
                        // A failed status request is retried on the same 6 s cycle as a successful
                        // one.
                        removeCallbacks( progressRun );
                        removeMessages( MSG_TIME_OUT );
                        postDelayed( progressRun, 6000 );
                        break;
                    // no status reply in time: poll again
                    case MSG_TIME_OUT:
                        Log.e( TAG, "MSG_TIME_OUT" );
                        removeMessages( Constants.MSG_FIRMWARE_UPDATE_SEND_SUCC );
                        removeMessages( Constants.MSG_FIRMWARE_UPDATE_SEND_FAIL );
                        removeCallbacks( progressRun );
                        post( progressRun );
                        break;
                    // SHOW and HIDE alternate every second. With count going from 0 to 5 there are
                    // six visible phases, about 12 s in all, before the seventh SHOW finds count
                    // at 6 and takes the closing branch.
                    case MSG_SUCCESS_SHOW:
                        if (count < 6) {
                            count++;
                            tvProgress.setVisibility(View.VISIBLE);
                            sendEmptyMessageDelayed(MSG_SUCCESS_HIDE, 1000);
                        } else {
                            // Removes the updated device from the shared device list. If no
                            // devices are left, the application's finishActivity is called;
                            // otherwise result 102 is set for the caller before this screen
                            // finishes.
                            DLNAContainer.getInstance().removeDeviceByIp(deviceIP);
                            if (DLNAContainer.getInstance().getDevices().size() == 0) {
                                DossEGoAplication.getInstance().finishActivity();
                            } else {
                                setResult(102);
                            }
                            finish();
                        }
                        break;
                    case MSG_SUCCESS_HIDE:
                        tvProgress.setVisibility(View.INVISIBLE);
                        sendEmptyMessageDelayed(MSG_SUCCESS_SHOW, 1000);
                        break;
                }
            }
        }
    };

    /**
     * Wraps getProgress in one fixed object so the handler can post it and later remove that same
     * pending poll.
     */
    Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            getProgress();
        }
    };

    /**
     * BothUpdate reports back through mHandler. If the request throws JSONException, isUpdate is
     * already true, so later polls don't retry it.
     */
    private void update() {
        if (!isUpdate) {
            isUpdate = true;
            BothUpdate both = new BothUpdate(FirmwareUpdateActivity.this, mHandler);
            try {
                both.update(deviceIP, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timeout is armed before the request goes out, so a reply that comes back quickly still
     * finds it queued and can cancel it.
     */
    private void getProgress() {
        BothUpdate both = new BothUpdate(FirmwareUpdateActivity.this, mHandler);
        try {
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_DELAY);
            both.status(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.v_back)
    public void onViewClicked() {
        // Finishing leads to onDestroy, which stops polling and blinking.
        finish();
    }

    private void showDialog() {
        if (mContext != null) {
            loadingDialog = new LoadingDialog(FirmwareUpdateActivity.this);
        }
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dissmiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears polls, timeouts and the blink loop so none run after the screen is gone. With
        // mContext cleared, a status reply still under way is dropped.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mContext = null;
    }

    public void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
