/*
 * Follows the app from its launch screen as far as it goes on its own. Each time Phone.next()
 * reports a new activity, that activity becomes the current screen and its arrival time is noted.
 */
package com.quavidex.wifiversabridge;

import android.app.Activity;
import android.view.View;

import com.quavidex.wifiversabridge.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: runs the app as a phone on the Wi-Fi network "HomeNet" would, from its launcher screen,
 * against the speakers that are running on this machine, and prints the screen it reaches.
 * Run with `mvn -q test -Dtest=AppStart` (the normal test run leaves it out).
 */
@RunWith(LegacyHttpRunner.class)
public class AppStart {
    private Activity screen;
    private long arrived;

    @Test
    public void start() {
        Phone.wifi("HomeNet");
        screen = Phone.launch(SearchActivity.class);
        arrived = System.currentTimeMillis();
        Phone.waitFor(() -> {
            Activity next = Phone.next();
            if (next != null) {
                screen = next;
                arrived = System.currentTimeMillis();
            }
            // The search screen counts as done once its close icon is visible. Any other screen
            // counts as settled after 4 s with no newer activity, and the whole wait is capped at
            // 30 s.
            if (screen instanceof SearchActivity) {
                return screen.findViewById(R.id.iv_close).getVisibility() == View.VISIBLE;
            }
            return System.currentTimeMillis() - arrived > 4000;
        }, 30000);
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(Phone.screen(screen));
    }
}
