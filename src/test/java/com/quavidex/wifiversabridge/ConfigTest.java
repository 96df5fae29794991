/*
 * Tests ConfigDialogActivity's Wi-Fi setup flows against in-process Speaker objects, checking what
 * reaches the speaker (joinedSsid, joinedPwd, newConf) and which screen or started activity
 * follows. Every test begins with start(), which types the router password "pass1234" and moves on
 * to the tip screen; setUp puts the phone on "Home", so that SSID and password are what a
 * successful setup must deliver. Phone.run jumps the fake clock at once, as with the 121000 ms
 * that outlasts the 120 s one-key attempt, while Phone.waitFor mixes fake time with real sleeps so
 * that replies from other threads can arrive. Speakers and the app's device list outlive a test,
 * so reset() clears them before and after each one.
 */
package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiversabridge.activity.AlexaActivity;
import com.quavidex.wifiversabridge.omnicfg.ConfigDialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import speaker.Speaker;

/** Wi-Fi setup of a new speaker: one key, direct over HTTP, direct over HTTPS. */
@RunWith(LegacyHttpRunner.class)
public class ConfigTest {

    @Before
    public void setUp() {
        Phone.reset();
        Phone.wifi("Home");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    @Test
    public void oneKeyBringsSpeakerOnAndGoesOnToAlexa() {
        Speaker s = Phone.speaker("New@127.0.0.30+setup");
        ConfigDialogActivity a = start();
        click(a, R.id.tv_next);
        // 20 s of real waiting lets up to about 100 s of fake time pass, since each waitFor step
        // advances 100 ms of fake time per roughly 20 ms of real sleep.
        assertTrue(Phone.waitFor(() -> shows(a, R.string.config_success), 20000));
        assertEquals("Home", s.joinedSsid);
        assertEquals("pass1234", s.joinedPwd);
        // The success text can show before the speaker's newConf flag is seen to clear, so the
        // flag gets its own wait.
        assertTrue(Phone.waitFor(() -> !s.newConf, 10000));
        // On the success screen, next starts AlexaActivity with the speaker's address and finishes
        // the dialog.
        click(a, R.id.tv_next);
        Intent alexa = shadowOf(a).getNextStartedActivity();
        assertEquals(AlexaActivity.class.getName(), alexa.getComponent().getClassName());
        assertEquals("intent_from_config", alexa.getStringExtra("intent_from"));
        assertEquals("127.0.0.30", alexa.getStringExtra("com.quavidex.wifiaudio.ipaddress"));
        assertTrue(a.isFinishing());
    }

    /** One key fails (no speaker, 120 s), fails again on retry; then direct over HTTP. */
    @Test
    public void directHttpAfterOneKeyFails() {
        ConfigDialogActivity a = start();
        click(a, R.id.tv_next);
        // No speaker exists, so once 121 s of fake time have passed the one-key attempt has given
        // up.
        Phone.run(121000);
        assertTrue(shows(a, R.string.config_fail));
        click(a, R.id.tv_retry);
        assertFalse(shows(a, R.string.config_fail));
        // Back from the setup screen that retry returned to goes back one screen, to the tip.
        a.onBackPressed();
        Phone.run(100);
        // A count of 1 is where the tip screen sits, as start() leaves it; a second one-key
        // attempt can be started from here.
        assertEquals(1, a.getCount());
        click(a, R.id.tv_next);
        Phone.run(121000);
        assertTrue(shows(a, R.string.config_fail));

        // The speaker appears only after one key has failed twice, so only the direct path can
        // reach it.
        Speaker s = Phone.speaker("New@127.0.0.31+setup");
        click(a, R.id.tv_direct);
        click(a, R.id.tv_wifi);
        // Only the action can be checked here, because Phone.next would return null for an intent
        // with no component.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The test then acts as the user would in settings: it joins the speaker's network and
        // makes the speaker's address the gateway.
        Phone.wifi(s.ssid);
        Phone.gateway(s.ip);
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Home is secured and stronger (-40), Cafe is open and weaker (-70), so Home must come
        // first in the list and only Home may show a lock.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        click(a, R.id.tv_next);
        ListView list = a.findViewById(R.id.content_view);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 2, 5000));
        View home = list.getChildAt(0);
        assertEquals("Home", ((TextView) home.findViewById(R.id.tv_ssid)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
        // The password typed here replaces the one from start(), so the speaker must receive
        // "pass5678", not "pass1234".
        list.performItemClick(home, 0, 0);
        ((EditText) a.findViewById(R.id.edit_router_pwd)).setText("pass5678");
        click(a, R.id.veasy_link_next);
        assertTrue(Phone.waitFor(() -> shows(a, R.string.config_success), 30000));
        assertEquals("Home", s.joinedSsid);
        assertEquals("pass5678", s.joinedPwd);
        assertTrue(Phone.waitFor(() -> !s.newConf, 10000));
    }

    @Test
    public void directHttpsFromTip() {
        // The phone is on the speaker's network before the direct button is pressed, so the tip
        // screen sends Home's SSID and password straight away.
        Speaker s = Phone.speaker("New@127.0.0.32+setup");
        ConfigDialogActivity a = start();
        Phone.wifi(s.ssid);
        Phone.gateway(s.ip);
        click(a, R.id.tv_direct);
        assertTrue(Phone.waitFor(() -> "Home".equals(s.joinedSsid), 20000));
        assertEquals("pass1234", s.joinedPwd);
        // The phone goes back to Home before next, which is where success is checked.
        Phone.wifi("Home");
        click(a, R.id.tv_next);
        assertTrue(Phone.waitFor(() -> shows(a, R.string.config_success), 20000));
        assertTrue(Phone.waitFor(() -> !s.newConf, 10000));
    }

    /** The HTTPS tip screen, left for the waiting screen and come back to, sends until the speaker answers. */
    @Test
    public void directHttpsTipRetriesAfterComingBack() {
        ConfigDialogActivity a = start();
        // The gateway points at an address where no speaker is running yet, so the first sends
        // cannot be answered.
        Phone.gateway("127.0.0.33");
        click(a, R.id.tv_direct);
        click(a, R.id.tv_next);
        click(a, R.id.veasy_link_next);
        // A condition that never holds turns waitFor into a one-second pause that keeps running
        // the main looper.
        Phone.waitFor(() -> false, 1000);
        // The speaker starts only after the return to the tip screen, so a join proves that
        // sending went on.
        Speaker s = Phone.speaker("New@127.0.0.33+setup");
        assertTrue(Phone.waitFor(() -> "Home".equals(s.joinedSsid), 10000));
    }

    /** Sixty networks in range, their signals alike in threes: all are listed, strongest first. */
    @Test
    public void scanListsManyNetworksStrongestFirst() {
        ConfigDialogActivity a = start();
        click(a, R.id.tv_next);
        // One key fails first, so direct mode is reached the way a user reaches it.
        Phone.run(121000);
        Phone.gateway("127.0.0.34");
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // i % 3 gives signals of -40, -50 and -60 dBm in turn, so Net0, Net3, Net6 and so on
            // are the strongest; the BSSID's fifth byte is i in hex, which keeps all 60 distinct.
            scan.add(ShadowScanResult.newInstance("Net" + i, String.format("02:00:00:00:%02x:00", i), "[ESS]",
                    -40 - 10 * (i % 3), 2412));
        }
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(scan);
        click(a, R.id.tv_direct);
        click(a, R.id.tv_next);
        ListView list = a.findViewById(R.id.content_view);
        // The adapter's count covers all 60 entries, not just the rows laid out on screen.
        assertEquals(60, list.getAdapter().getCount());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.tv_ssid)).getText().toString();
        // substring(3) drops the "Net" prefix; the first row's number must be a multiple of 3,
        // whichever of the equal -40 networks is placed first.
        assertEquals(0, Integer.parseInt(first.substring(3)) % 3);
    }

    /** The network list is left while the phone joins the home network: the join ends with it. */
    @Test
    public void leavingWhileJoiningEndsTheJoin() {
        Speaker s = Phone.speaker("New@127.0.0.35+setup");
        ConfigDialogActivity a = start();
        click(a, R.id.tv_next);
        Phone.run(121000);
        click(a, R.id.tv_direct);
        Phone.wifi(s.ssid);
        Phone.gateway(s.ip);
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        click(a, R.id.tv_next);
        ListView list = a.findViewById(R.id.content_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(a, R.id.veasy_link_next);
        assertTrue(Phone.waitFor(() -> "Home".equals(s.joinedSsid), 10000));
        // A short pause so that the join is still running when the screen is left.
        Phone.waitFor(() -> false, 500);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Failures on background threads do not fail the test by themselves, so they are gathered
        // here; the old handler is restored in finally so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            click(a, R.id.btn_back);
            assertEquals(0, a.getCount());
            // false means that for 8 s there was no crash and no screen came back.
            assertFalse(Phone.waitFor(() -> !crashes.isEmpty() || a.getCount() != 0, 8000));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void directFailBackReturnsFourScreens() {
        ConfigDialogActivity a = start();
        // No speaker answers at this gateway, so the direct attempt fails once the fake clock
        // passes 121 s.
        Phone.gateway("127.0.0.39");
        click(a, R.id.tv_direct);
        click(a, R.id.tv_next);
        Phone.run(121000);
        assertTrue(shows(a, R.string.config_direct_fail));
        a.onBackPressed();
        Phone.run(100);
        assertEquals(0, a.getCount());
        assertTrue(shows(a, R.string.config_title));
    }

    /** ConfigDialogActivity as SearchActivity's "set up" starts it; password, next to the tip. */
    private static ConfigDialogActivity start() {
        // Phone.launch runs the activity through setup(), so its views exist and can be clicked at
        // once.
        ConfigDialogActivity a = Phone.launch(ConfigDialogActivity.class);
        ((EditText) a.findViewById(R.id.edit_router_pwd)).setText("pass1234");
        click(a, R.id.veasy_link_next);
        return a;
    }

    private static void click(ConfigDialogActivity a, int id) {
        a.findViewById(id).performClick();
        // 100 ms of fake time let the click's posted work run, including ButterKnife re-enabling
        // clicks; without it a following click could be ignored.
        Phone.run(100);
    }

    private static boolean shows(ConfigDialogActivity a, int text) {
        // A substring match, so the text may sit anywhere among the screen's visible texts.
        return Phone.screen(a).contains(a.getString(text));
    }
}
