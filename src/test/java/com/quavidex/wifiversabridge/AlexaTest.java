/*
 * Robolectric tests that drive the Alexa screens through taps against speakers the Phone helper
 * starts. Each test resets Phone and joins "HomeNet" first. speaker() then waits until the app has
 * registered the speaker in DLNAContainer. The helpers open screens, tap buttons and poll
 * Phone.next() for the activity the app starts next, with waitFor bounding every wait. Assertions
 * check both the screen that opened and what the Speaker recorded (alexaState, language).
 */
package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quavidex.wifiversabridge.activity.AlexaActivity;
import com.quavidex.wifiversabridge.activity.AlexaCompletionActivity;
import com.quavidex.wifiversabridge.activity.AlexaLanguageActivity;
import com.quavidex.wifiversabridge.activity.AlexaLoginFailedActivity;
import com.quavidex.wifiversabridge.activity.AlexaLoginSuccessActivity;
import com.quavidex.wifiversabridge.activity.AlexaMuteActivity;
import com.quavidex.wifiversabridge.activity.AlexaSignOutActivity;
import com.quavidex.wifiversabridge.activity.MainActivity;
import com.quavidex.wifiversabridge.activity.SpeakerInfoActivity;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import speaker.Speaker;

/** Alexa sign-in, sign-out, language and the setup tail, against the speaker stand-in. */
@RunWith(LegacyHttpRunner.class)
public class AlexaTest {

    @Before
    public void setUp() {
        // Phone.reset runs on both sides of each test so that one test's speakers and started
        // activities do not carry over into the next.
        Phone.reset();
        Phone.wifi("HomeNet");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    @Test
    public void signInFromDetailsEndsOnSuccessScreen() {
        Speaker s = speaker("Den@127.0.0.20");
        details(s).findViewById(R.id.tv_amazon).performClick();
        // Tapping the Alexa entry starts AlexaActivity, which Phone.next() hands back as the next
        // started activity.
        Activity alexa = Phone.next();
        Activity success = login(alexa);
        assertTrue(success instanceof AlexaLoginSuccessActivity);
        // The speaker records the sign-in as alexaState 2, the same value the sign-out test sets
        // up front for a signed-in speaker.
        assertEquals(2, s.alexaState);
        assertTrue(alexa.isFinishing());
        // One status poll at a time: the success screen opens once.
        assertFalse(Phone.waitFor(() -> Phone.next() != null, 2000));
        assertTrue(Phone.screen(success).contains(text(R.string.alexa_signed_in)));
        success.findViewById(R.id.continue_btn).performClick();
        assertTrue(success.isFinishing());
    }

    /** A signed-in speaker's details → Alexa → success screen → Sign out; Alexa then offers Login. */
    @Test
    public void signOutFromSuccessScreenTellsSpeakerAndCloses() {
        Speaker s = speaker("Den@127.0.0.21");
        // Starting from alexaState 2, AlexaActivity opens the success screen by itself, with no
        // Login tap.
        s.alexaState = 2;
        details(s).findViewById(R.id.tv_amazon).performClick();
        Activity alexa = Phone.next();
        Activity success = nextScreen();
        assertTrue(success instanceof AlexaLoginSuccessActivity);
        assertTrue(alexa.isFinishing());
        success.findViewById(R.id.tv_sign_out).performClick();
        // Sign-out completes asynchronously, so the test polls until the screen has finished and
        // the speaker is back at alexaState 0.
        assertTrue(Phone.waitFor(() -> success.isFinishing() && s.alexaState == 0, 10000));
        // The signed-out news that the speaker-details screen listens for.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.quavidex.wifiaudio.logout".equals(i.getAction())));
        // Opening the Alexa entry again must now offer Login, which shows the speaker's new state
        // is read afresh.
        details(s).findViewById(R.id.tv_amazon).performClick();
        Activity again = Phone.next();
        assertTrue(Phone.waitFor(() -> again.findViewById(R.id.lay_login).isShown(), 10000));
    }

    /** Sign out is offered only from the Alexa entry; a failed sign-out toasts and stays. */
    @Test
    public void signOutOnlyFromAlexaEntryAndFailureToasts() {
        Speaker s = speaker("Den@127.0.0.28");
        // The same success screen, reached with intent_from set to intent_from_config, must hide
        // Sign out.
        Activity fromConfig = Phone.launch(alexaIntent(s, "intent_from_config").setClass(RuntimeEnvironment.getApplication(),
                AlexaLoginSuccessActivity.class));
        assertFalse(fromConfig.findViewById(R.id.tv_sign_out).isShown());
        Activity success = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AlexaLoginSuccessActivity.class)
                .putExtra("intent_from", "intent_from_alexa").putExtra("com.quavidex.wifiaudio.ipaddress", "127.0.0.29"));
        success.findViewById(R.id.tv_sign_out).performClick();
        assertTrue(Phone.waitFor(() -> text(R.string.amazon_logout_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(success.isFinishing());
    }

    @Test
    public void languageHighlightsCurrentAndSetsTapped() {
        Speaker s = speaker("Den@127.0.0.22");
        details(s).findViewById(R.id.tv_amazon_languages).performClick();
        Activity lang = Phone.next();
        assertTrue(lang instanceof AlexaLanguageActivity);
        // The list fills in asynchronously, and a fresh speaker's current language, English
        // (United States), must be the highlighted row.
        assertTrue(Phone.waitFor(() -> highlighted(lang, "English (United States)"), 10000));
        row(lang, "Deutsch").performClick();
        assertTrue(Phone.waitFor(() -> highlighted(lang, "Deutsch"), 10000));
        // Tapping the Deutsch row makes the speaker record the code de-DE.
        assertEquals("de-DE", s.language);
        assertFalse(highlighted(lang, "English (United States)"));
    }

    @Test
    public void setupTailRunsThroughMuteAndCompletionToList() {
        Speaker s = speaker("Den@127.0.0.23");
        // Built through a controller rather than Phone.launch, so the test can take this activity
        // through pause, stop and destroy below.
        ActivityController<AlexaActivity> alexa = Robolectric.buildActivity(AlexaActivity.class,
                alexaIntent(s, "intent_from_config")).setup();
        Activity success = login(alexa.get());
        assertTrue(success instanceof AlexaLoginSuccessActivity);
        // As the system does with a finished screen, so that its pending status polls stop.
        alexa.pause().stop().destroy();
        success.findViewById(R.id.continue_btn).performClick();
        Activity mute = nextScreen();
        assertTrue(mute instanceof AlexaMuteActivity);
        mute.findViewById(R.id.txt_title).performClick();
        Activity done = nextScreen();
        assertTrue(done instanceof AlexaCompletionActivity);
        done.findViewById(R.id.skip_btn).performClick();
        assertTrue(nextScreen() instanceof MainActivity);
    }

    @Test
    public void signOutScreenShows() {
        speaker("Den@127.0.0.24");
        Activity a = Phone.launch(AlexaSignOutActivity.class);
        assertTrue(Phone.screen(a).contains(text(R.string.alexa_signed_out)));
    }

    /** No product id: authorization fails, the failed screen's continue tries again, its skip leaves. */
    @Test
    public void missingProductIdFailsThenRetryAndSkip() {
        Speaker s = speaker("Den@127.0.0.25+noproduct");
        Activity alexa = Phone.launch(alexaIntent(s, "intent_from_alexa"));
        Activity failed = login(alexa);
        assertTrue(failed instanceof AlexaLoginFailedActivity);
        // Continue's result makes AlexaActivity try again. That attempt fails the same way and
        // opens a second failed screen while AlexaActivity stays open.
        answer(alexa, failed, R.id.continue_btn);
        Activity again = nextScreen();
        assertTrue(again instanceof AlexaLoginFailedActivity);
        assertFalse(alexa.isFinishing());
        // Skip's result makes AlexaActivity finish, and the speaker stays at alexaState 0.
        answer(alexa, again, R.id.skip_btn);
        assertTrue(alexa.isFinishing());
        assertEquals(0, s.alexaState);
    }

    /** The status call fails (no speaker at the address): network error, Login is offered. */
    @Test
    public void unreachableSpeakerShowsNetworkErrorAndLogin() {
        speaker("Den@127.0.0.26");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlexaActivity.class);
        i.putExtra("com.quavidex.wifiaudio.ipaddress", "127.0.0.27");
        Activity alexa = Phone.launch(i);
        assertTrue(Phone.waitFor(() -> alexa.findViewById(R.id.lay_login).isShown(), 10000));
        assertEquals(text(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageWithoutAddressShowsInvalidAddress() {
        Phone.launch(AlexaLanguageActivity.class);
        // No address extra is given, so the language screen toasts the invalid-address text as
        // soon as it launches.
        assertEquals(text(R.string.ip_invalid), ShadowToast.getTextOfLatestToast());
    }

    /** A speaker the app has heard announce itself, so the screens' connection watch keeps them open. */
    private static Speaker speaker(String spec) {
        Speaker s = Phone.speaker(spec);
        // Polls for up to 10 s until the announcement has put the speaker into DLNAContainer under
        // its address.
        assertTrue(Phone.waitFor(() -> DLNAContainer.getInstance().getDevice(s.ip) != null, 10000));
        return s;
    }

    private static Activity details(Speaker s) {
        return Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SpeakerInfoActivity.class)
                .putExtra("deviceIP", s.ip));
    }

    private static Intent alexaIntent(Speaker s, String from) {
        return new Intent(RuntimeEnvironment.getApplication(), AlexaActivity.class)
                .putExtra("intent_from", from).putExtra("com.quavidex.wifiaudio.ipaddress", s.ip);
    }

    /** Waits until the Alexa screen offers Login, taps it and returns the screen the app opens next. */
    private static Activity login(Activity alexa) {
        // Login is offered only once the speaker's status has been read, hence the wait before
        // tapping.
        assertTrue(Phone.waitFor(() -> alexa.findViewById(R.id.lay_login).isShown(), 10000));
        assertTrue(Phone.screen(alexa).contains(text(R.string.alexa_login)));
        alexa.findViewById(R.id.v_login).performClick();
        return nextScreen();
    }

    private static Activity nextScreen() {
        Activity[] next = new Activity[1];
        // The one-element array lets the lambda pass the found activity out, because a lambda can
        // only capture effectively final locals.
        assertTrue(Phone.waitFor(() -> (next[0] = Phone.next()) != null, 15000));
        return next[0];
    }

    /** Taps a button of the login-failed screen and hands its result back to the Alexa screen. */
    private static void answer(Activity alexa, Activity failed, int button) {
        failed.findViewById(button).performClick();
        assertTrue(failed.isFinishing());
        ShadowActivity shadow = shadowOf(failed);
        // Robolectric does not deliver activity results by itself, so the failed screen's result
        // code and data are fed to the Alexa screen by hand.
        shadowOf(alexa).receiveResult(failed.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static TextView row(Activity lang, String name) {
        RecyclerView rv = lang.findViewById(R.id.rv_language);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only the rows currently laid out are children of the RecyclerView, so a row that is
            // not laid out gives null.
            TextView t = (TextView) rv.getChildAt(i);
            if (t.getText().toString().equals(name)) {
                return t;
            }
        }
        return null;
    }

    private static boolean highlighted(Activity lang, String name) {
        TextView t = row(lang, name);
        // A row counts as highlighted when its text colour equals tab_selected_underline_color; a
        // missing row never does.
        return t != null && t.getCurrentTextColor() == lang.getResources().getColor(R.color.tab_selected_underline_color);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
