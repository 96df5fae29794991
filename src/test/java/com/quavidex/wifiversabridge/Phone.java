/*
 * Test helper that controls the phone side of a run: the Wi-Fi connection and gateway the app
 * sees, the main looper's fake clock, the activities the app starts and the text on screen. wifi,
 * wifiOff and gateway set Robolectric's shadow ConnectivityManager and WifiManager, with only
 * wifiOff also sending a broadcast. waitFor and run advance the main looper, which is where posted
 * work and broadcasts reach the app. Every speaker started here is kept in one static list so that
 * reset() can stop them all and empty DLNAContainer, both of which outlive a single test.
 */
package com.quavidex.wifiversabridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import speaker.Speaker;

/**
 * The host's part of a run: puts the phone on a Wi-Fi network, drives the main looper while replies
 * arrive, follows started activities and reads the screen. Used by the start and the tests.
 */
public final class Phone {
    /**
     * Shared by all tests in the process; only reset() empties it.
     */
    private static final List<Speaker> speakers = new ArrayList<>();

    private Phone() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static WifiManager wifiManager() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is connected to the Wi-Fi network ssid. */
    public static void wifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the Wi-Fi entry and the active network are set to connected Wi-Fi, so either lookup
        // sees it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The SSID is given as UTF-8 bytes, with a strong -45 dBm signal and network id 1.
        WifiInfo wifiInfo = new WifiInfo.Builder()
                .setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setRssi(-45).setNetworkId(1).build();
        // Nothing is broadcast, so code reads the new network only when it next asks.
        shadowOf(wifiManager()).setConnectionInfo(wifiInfo);
    }

    /** Wi-Fi drops, and the system tells the app so. */
    public static void wifiOff() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // No active network at all, while the Wi-Fi entry reports disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        // The broadcast is what makes the app react; the shadow state alone is seen only when
        // read.
        app().sendBroadcast(intent);
    }

    /** The DHCP gateway of the Wi-Fi network, e.g. a speaker's hotspot in direct mode. */
    public static void gateway(String ip) {
        // The address must have four numeric parts, else parsing fails with an exception.
        String[] parts = ip.split("\\.");
        DhcpInfo dhcp = new DhcpInfo();
        for (int i = 0; i < 4; i++) {
            dhcp.gateway |= Integer.parseInt(parts[i]) << (8 * i);
        }
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
    }

    /** Runs the main looper, the fake clock going about five times real time, until cond holds. */
    public static boolean waitFor(BooleanSupplier cond, long realMillis) {
        // Real time bounds the wait, so background threads get about as long as they would on a
        // device.
        long end = System.currentTimeMillis() + realMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked at least once, even when realMillis is 0.
            if (cond.getAsBoolean()) {
                return true;
            }
            // The check comes after the condition, so a condition that holds on the last step
            // still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep lets other threads run; at 100 ms fake per roughly 20 ms real,
                // fake time runs about five times faster.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports the condition as unmet.
                return false;
            }
        }
    }

    /** Lets fakeMillis pass on the main looper's clock. */
    public static void run(long fakeMillis) {
        // Advances the clock by fakeMillis at once and runs every task that falls due, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fakeMillis));
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        // setup() creates, starts and resumes the activity, so its views are laid out.
        return Robolectric.buildActivity(activity).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The activity class comes from the intent's component, which must name a class on the
            // test's class path.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the next activity that the app started, or returns null if it started none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue; one without a component, such
        // as the Wi-Fi settings action, gives null here and is gone afterwards.
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** The texts of the activity's visible text views, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, so screen() holds one line per non-empty text, in depth-first
        // view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Starts a speaker stand-in in this process; reset() stops it. */
    public static Speaker speaker(String spec) {
        try {
            // Any failure to start is rethrown unchecked so that tests need no throws clause.
            Speaker s = Speaker.start(spec);
            speakers.add(s);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the speakers and empties the app's device list, which outlives a test. */
    public static void reset() {
        // Runs tasks still queued from the last test before its speakers stop.
        shadowOf(Looper.getMainLooper()).idle(); // runs ButterKnife's re-enable of clicks, else lost with the looper
        for (Speaker s : speakers) {
            s.stop();
        }
        speakers.clear();
        // The sync device is cleared first, then every device, so the next test starts with an
        // empty list.
        DLNAContainer.getInstance().clearSyncDevice();
        DLNAContainer.getInstance().removeAllDevice();
    }
}
