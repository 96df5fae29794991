/*
 * Tests the path from a speaker's row in the main list to SpeakerInfoActivity and on to removing
 * the speaker. Two speakers are discovered, a tap made of a down and an up event opens Kitchen's
 * details, and the full details text is compared. Remove is first cancelled, which leaves the
 * speaker announcing, and then confirmed, which finishes the screen, silences the speaker and
 * leaves only Office in DLNAContainer and in the list.
 */
package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavidex.wifiversabridge.activity.MainActivity;
import com.quavidex.wifiversabridge.activity.SpeakerInfoActivity;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import speaker.Speaker;

/** A row's details and removing the speaker. */
@RunWith(LegacyHttpRunner.class)
public class DetailsTest {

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
    public void rowOpensDetailsAndRemoveTakesItOffTheList() {
        Speaker s = Phone.speaker("Kitchen@127.0.0.10+update");
        Phone.speaker("Office@127.0.0.11");
        MainActivity main = ListTest.list(2);
        ListView lv = ListTest.list(main);
        View row = ListTest.row(main, "Kitchen");
        // The tap is sent as raw down and up events at one point 10 px into the row, since the
        // list handles touches itself, dragging included.
        ListTest.touch(lv, MotionEvent.ACTION_DOWN, lv.getWidth() / 2f, row.getTop() + 10);
        ListTest.touch(lv, MotionEvent.ACTION_UP, lv.getWidth() / 2f, row.getTop() + 10);
        Activity info = Phone.next();
        assertTrue(info instanceof SpeakerInfoActivity);
        // The details arrive from the speaker over time; the NEW mark and the MAC address show
        // once they are in.
        assertTrue(Phone.waitFor(() -> Phone.screen(info).contains("NEW") && Phone.screen(info).contains(s.mac), 10000));
        assertEquals("Back\nKitchen\nKitchen\n70%\nAmazon Alexa\nAlexa language\nSSID\n" + s.ssid
                + "\nFirmware\n4.2.8020\nIP address\n127.0.0.10\nMAC address\n" + s.mac + "\nRelease\n20240315\n"
                + "Bluetooth version\n2.1.7\nConexant version\n3.6.12\nFirmware update\nNEW\nRemove speaker\n",
                Phone.screen(info));

        info.findViewById(R.id.tv_remove).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; the speaker is still announcing afterwards.
        ask.findViewById(R.id.tv_cancel).performClick();
        Phone.run(100);
        assertFalse(ask.isShowing());
        assertTrue(s.announcing);
        info.findViewById(R.id.tv_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Phone.waitFor(info::isFinishing, 10000));
        assertFalse(s.announcing);
        // Two children means Office's row plus the list's last row, which is no speaker.
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().size() == 1 && lv.getChildCount() == 2, 10000));
        assertEquals("Office", DLNAContainer.getDevices().get(0).getName());
    }
}
