/*
 * Calls each http/ helper with one shared main-looper Handler and checks what comes back. Every
 * message the helpers send is turned into a string and collected in got. The test waits on the
 * count, then sorts and compares the whole list, and finally checks the state the speaker
 * recorded. The dialog test builds each widget dialog on a plain activity and taps through it.
 */
package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiversabridge.activity.FirmwareUpdateActivity;
import com.quavidex.wifiversabridge.http.BluetoothUpdate;
import com.quavidex.wifiversabridge.http.DevicesInfo;
import com.quavidex.wifiversabridge.http.DevicesName;
import com.quavidex.wifiversabridge.http.DirectConnect;
import com.quavidex.wifiversabridge.http.FirmwareUpdate;
import com.quavidex.wifiversabridge.widget.LoadingDialog;
import com.quavidex.wifiversabridge.widget.UpdateBlueToothDialog;
import com.quavidex.wifiversabridge.widget.UpdateFirmwareDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import speaker.Speaker;

/** The http/ calls and widget/ dialogs that other code uses. */
@RunWith(LegacyHttpRunner.class)
public class CallsTest {
    /**
     * The handler appends to this list while the waitFor conditions read it; a copy-on-write list
     * lets both happen without extra locking.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each entry is msg.what, plus the deviceIP and tf values when the message carries a
            // non-empty Bundle. A key missing from the Bundle shows as "null", as in "20026 null
            // 1".
            got.add(msg.what + (msg.getData().isEmpty() ? "" : " " + msg.getData().getString("deviceIP")
                    + " " + msg.getData().getString("tf")));
        }
    };

    @Before
    public void setUp() {
        Phone.reset();
        Phone.wifi("HomeNet");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    @Test
    public void callsReachTheSpeakerAndReport() throws Exception {
        Speaker s = Phone.speaker("Kitchen@127.0.0.16+update");
        Context app = RuntimeEnvironment.getApplication();
        new DevicesName(app, handler).setDevicesName(s.ip, "Den & Bar #2");
        new DevicesInfo(app, handler).getDevicesInfoIP(s.ip);
        new DevicesInfo(app, handler).getDevicesOnlineState(s.ip);
        new DirectConnect(app, handler).getCurConnect(s.ip);
        new FirmwareUpdate(app, handler).firmwareUpdate(s.ip);
        new BluetoothUpdate(app, handler).blueUpdate(s.ip);
        // Six calls give six replies, one message per helper call for this speaker.
        assertTrue(Phone.waitFor(() -> got.size() == 6, 10000));
        new FirmwareUpdate(app, handler).firmwareUpdateProgress(s.ip);
        new BluetoothUpdate(app, handler).bluetoothUpdateProgress(s.ip);
        new DevicesInfo(app, handler).getDevicesInfoIP("127.0.0.9");
        assertTrue(Phone.waitFor(() -> got.size() == 9, 10000));
        // Replies arrive in whatever order the requests finish, so the list is sorted before it is
        // compared with a fixed list.
        got.sort(null);
        assertEquals(Arrays.asList("20016", "20022", "20024 127.0.0.16 null", "20025", "20026 null 1", "20038",
                "20040", "20042 null null", "20044 null null"), got);
        // The name with spaces, & and # reaches the speaker unchanged.
        assertEquals("Den & Bar #2", s.name);
        assertEquals(6, s.updateState);
    }

    @Test
    public void dialogsForOtherScreens() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateFirmwareDialog(a, handler);
        Dialog firmware = ShadowDialog.getLatestDialog();
        // OK dismisses the firmware dialog and starts FirmwareUpdateActivity from the activity the
        // dialog was given.
        firmware.findViewById(R.id.tv_ok).performClick();
        assertFalse(firmware.isShowing());
        assertEquals(FirmwareUpdateActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        new UpdateBlueToothDialog(a, handler);
        Dialog bluetooth = ShadowDialog.getLatestDialog();
        bluetooth.findViewById(R.id.tv_ok).performClick();
        assertFalse(bluetooth.isShowing());

        LoadingDialog loading = new LoadingDialog(a);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loading.dissmiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // got stays empty: none of the three dialogs sent a message to the handler they were
        // given, not even after Phone.run(100).
        Phone.run(100);
        assertTrue(got.isEmpty());
    }
}
