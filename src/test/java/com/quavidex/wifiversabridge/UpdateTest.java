package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quavidex.wifiversabridge.activity.FirmwareUpdateActivity;
import com.quavidex.wifiversabridge.activity.SpeakerInfoActivity;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import speaker.Speaker;

/** Firmware update from the details screen. */
@RunWith(LegacyHttpRunner.class)
public class UpdateTest {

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
    public void updateRunsFromWaitingThroughDownloadAndUpdateToSuccess() throws Exception {
        // In Speaker, "+update" starts a speaker at update state 1 with firmware 4.2.8020, while a
        // speaker without it is at state 0 with the new firmware.
        Speaker s = speakers("Kitchen@127.0.0.12+update", "Office@127.0.0.13");
        Activity info = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SpeakerInfoActivity.class)
                .putExtra("deviceIP", s.ip));
        info.findViewById(R.id.tv_update).performClick();
        Activity update = Phone.next();
        assertTrue(update instanceof FirmwareUpdateActivity);
        // This is checked at once, before any wait, so it is the screen's first state, before any
        // status reply has been shown.
        assertTrue(Phone.screen(update).endsWith("Waiting…\n"));
        // Speaker.progress() adds 50 per status query while updating. So the first poll after the
        // start shows downloading at 50%. Once downloading reaches 100, the next poll switches to
        // updating at 50%.
        assertTrue(Phone.waitFor(() -> Phone.screen(update).contains("Downloading 50% complete"), 15000));
        assertTrue(Phone.waitFor(() -> Phone.screen(update).contains("Updating 50% complete"), 15000));
        // The query that answers updating at 100% also puts the speaker back to state 0 and sets
        // firmware 4.2.8021. The checks below read that state.
        assertTrue(Phone.waitFor(() -> Phone.screen(update).contains("Update successful"), 15000));
        // The screen closes itself after success; nothing in the test finishes it.
        assertTrue(Phone.waitFor(update::isFinishing, 15000));
        assertEquals(102, shadowOf(update).getResultCode());
        // The speaker finished by itself: new firmware, nothing pending.
        assertTrue(deviceInfo(s).contains("\"firmware\":\"4.2.8021\""));
        assertEquals(0, s.updateState);
    }

    @Test
    public void speakerWithoutUpdateShowsLatestVersion() {
        Speaker s = speakers("Office@127.0.0.14");
        Activity update = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)
                .putExtra("deviceIP", s.ip));
        // A speaker without "+update" answers the start commands with FAIL and status queries with
        // state 0, and the test only waits for the latest dialog to be non-null.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest.isShowing());
        // The status text is still the first waiting line when the dialog is up.
        assertTrue(Phone.screen(update).endsWith("Waiting…\n"));
        latest.findViewById(R.id.tv_ok).performClick();
        Phone.run(100);
        assertTrue(update.isFinishing());
    }

    /** The screen is left while its status request is under way: the late reply is dropped. */
    @Test
    public void replyAfterLeavingIsDropped() {
        Speaker s = speakers("Kitchen@127.0.0.15+update");
        // Speaker.call runs every request inside synchronized (Speaker.class). While this block
        // holds that lock, each request the screen sends during setup waits, and is answered only
        // after destroy() has run.
        synchronized (Speaker.class) { // the speaker answers once the screen is gone
            Robolectric.buildActivity(FirmwareUpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    FirmwareUpdateActivity.class).putExtra("deviceIP", s.ip)).setup().pause().stop().destroy();
        }
        // Had the app acted on the late reply and started the update, startUpdate would move the
        // speaker to state 6. waitFor giving false means the state stayed at 1 for the whole 3000
        // ms.
        assertFalse(Phone.waitFor(() -> s.updateState != 1, 3000));
    }

    /**
     * Reads the speaker directly over HTTP on port 80, bypassing the app. The "\A" delimiter makes
     * next() return the whole reply body as one token.
     */
    private static String deviceInfo(Speaker s) throws Exception {
        try (Scanner in = new Scanner(new URL("http://" + s.ip + "/cgi-bin/httpapi.cgi?command=GetDeviceInfo").openStream())) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Starts the speakers and waits until the app lists them; returns the first. */
    private static Speaker speakers(String... specs) {
        Speaker first = Phone.speaker(specs[0]);
        for (int i = 1; i < specs.length; i++) {
            Phone.speaker(specs[i]);
        }
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().size() == specs.length, 10000));
        return first;
    }
}
