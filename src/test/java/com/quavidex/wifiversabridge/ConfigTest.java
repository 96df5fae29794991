package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiversabridge.activity.AlexaActivity;
import com.quavidex.wifiversabridge.omnicfg.ConfigDialogActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import speaker.Speaker;

/** Wi-Fi setup of a new speaker (J14–J16): one key, direct over HTTP, direct over HTTPS. */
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
    public void j14OneKeyBringsSpeakerOnAndGoesOnToAlexa() {
        Speaker s = Phone.speaker("New@127.0.0.30+setup");
        ConfigDialogActivity a = start();
        click(a, R.id.tv_next);
        assertTrue(Phone.waitFor(() -> shows(a, R.string.config_success), 20000));
        assertEquals("Home", s.joinedSsid);
        assertEquals("pass1234", s.joinedPwd);
        assertTrue(Phone.waitFor(() -> !s.newConf, 10000));
        click(a, R.id.tv_next);
        Intent alexa = shadowOf(a).getNextStartedActivity();
        assertEquals(AlexaActivity.class.getName(), alexa.getComponent().getClassName());
        assertEquals("intent_from_config", alexa.getStringExtra("intent_from"));
        assertEquals("127.0.0.30", alexa.getStringExtra("com.quavidex.wifiaudio.ipaddress"));
        assertTrue(a.isFinishing());
    }

    /** One key fails (no speaker, 120 s), fails again on retry; then direct over HTTP. */
    @Test
    public void j15DirectHttpAfterOneKeyFails() {
        ConfigDialogActivity a = start();
        click(a, R.id.tv_next);
        Phone.run(121000);
        assertTrue(shows(a, R.string.config_fail));
        click(a, R.id.tv_retry);
        assertFalse(shows(a, R.string.config_fail));
        Phone.run(121000);
        assertTrue(shows(a, R.string.config_fail));

        Speaker s = Phone.speaker("New@127.0.0.31+setup");
        click(a, R.id.tv_direct);
        click(a, R.id.tv_wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        Phone.wifi(s.ssid);
        Phone.gateway(s.ip);
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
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
        list.performItemClick(home, 0, 0);
        ((EditText) a.findViewById(R.id.edit_router_pwd)).setText("pass5678");
        click(a, R.id.veasy_link_next);
        assertTrue(Phone.waitFor(() -> shows(a, R.string.config_success), 30000));
        assertEquals("Home", s.joinedSsid);
        assertEquals("pass5678", s.joinedPwd);
        assertTrue(Phone.waitFor(() -> !s.newConf, 10000));
    }

    @Test
    public void j16DirectHttpsFromTip() {
        Speaker s = Phone.speaker("New@127.0.0.32+setup");
        ConfigDialogActivity a = start();
        Phone.wifi(s.ssid);
        Phone.gateway(s.ip);
        click(a, R.id.tv_direct);
        assertTrue(Phone.waitFor(() -> "Home".equals(s.joinedSsid), 20000));
        assertEquals("pass1234", s.joinedPwd);
        Phone.wifi("Home");
        click(a, R.id.tv_next);
        assertTrue(Phone.waitFor(() -> shows(a, R.string.config_success), 20000));
        assertTrue(Phone.waitFor(() -> !s.newConf, 10000));
    }

    @Test
    public void directFailBackReturnsFourScreens() {
        ConfigDialogActivity a = start();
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
        ConfigDialogActivity a = Phone.launch(ConfigDialogActivity.class);
        ((EditText) a.findViewById(R.id.edit_router_pwd)).setText("pass1234");
        click(a, R.id.veasy_link_next);
        return a;
    }

    private static void click(ConfigDialogActivity a, int id) {
        a.findViewById(id).performClick();
        Phone.run(100);
    }

    private static boolean shows(ConfigDialogActivity a, int text) {
        return Phone.screen(a).contains(a.getString(text));
    }
}
