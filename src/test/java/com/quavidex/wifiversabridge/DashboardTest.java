/*
 * Tests DashboardActivity for one discovered speaker: it opens device info and the Alexa language
 * screen for that speaker, and a factory reset removes it. The Device taken from DLNAContainer
 * reaches each screen inside an intent that binder() has passed through a Parcel, as when the
 * system starts it, so the Device must survive being written out and read back.
 */
package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.quavidex.wifiversabridge.activity.AlexaLanguageActivity;
import com.quavidex.wifiversabridge.activity.DashboardActivity;
import com.quavidex.wifiversabridge.activity.DeviceInfoActivity;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import speaker.Speaker;

/** The dashboard of one speaker: info, Alexa language, factory reset. */
@RunWith(LegacyHttpRunner.class)
public class DashboardTest {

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
    public void dashboardOpensInfoAndLanguageForItsDeviceAndResetsIt() {
        Speaker s = Phone.speaker("Kitchen@127.0.0.15");
        // Discovery runs in the background; the dashboard needs a Device from the container.
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().size() == 1, 10000));
        Activity dash = Phone.launch(binder(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("com.quavidex.wifiaudio.device", DLNAContainer.getDevices().get(0))));

        dash.findViewById(R.id.v_info).performClick();
        Activity info = Phone.launch(binder(shadowOf(dash).getNextStartedActivity()));
        assertTrue(info instanceof DeviceInfoActivity);
        // An exact match of the visible texts, in view-tree order.
        assertEquals("Name\nKitchen\nDevice\n" + s.mac + "\nVersion\n1.0\n", Phone.screen(info));

        // Lets ButterKnife's posted re-enable of clicks run, otherwise the next click could be
        // dropped.
        Phone.run(100);
        dash.findViewById(R.id.v_alexa).performClick();
        Intent lang = shadowOf(dash).getNextStartedActivity();
        assertEquals(AlexaLanguageActivity.class.getName(), lang.getComponent().getClassName());
        assertEquals(s.ip, lang.getStringExtra("deviceIP"));

        Phone.run(100);
        dash.findViewById(R.id.v_factory_reset).performClick();
        // A factory reset finishes the dashboard, the speaker stops announcing, and the app then
        // drops the device.
        assertTrue(Phone.waitFor(dash::isFinishing, 10000));
        assertFalse(s.announcing);
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().isEmpty(), 10000));
    }

    /** The intent as the system hands it to the started screen: written to a parcel and read back. */
    private static Intent binder(Intent intent) {
        // Parcel.obtain takes a parcel from the pool; recycle returns it once the copy has been
        // read.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Reading starts at the current position, which is at the end after writing, so it is set
        // back to 0 first.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }
}
