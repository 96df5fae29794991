/*
 * Tests discovery, the main speaker list and what its rows do: volume, channel, drag to group and
 * ungroup, and the return to the search screen when Wi-Fi drops or the last speaker falls silent.
 * The helper list(int) follows the app from SearchActivity to MainActivity once DLNAContainer
 * holds the given number of speakers; row, drag, touch and slide then drive the list with raw
 * MotionEvents. The list always has one more child than it has speakers, a last row that is not a
 * Device, which row() and rows() skip. A row is built again on each refresh, so a changed View
 * instance shows that a refresh happened, and values read after it show what survived. The other
 * tests reuse list, row, touch and text.
 */
package com.quavidex.wifiversabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.wifiversabridge.activity.MainActivity;
import com.quavidex.wifiversabridge.activity.SearchActivity;
import com.quavidex.wifiversabridge.activity.SpeakerInfoActivity;
import com.quavidex.wifiversabridge.devicemanager.DLNAContainer;
import com.quavidex.wifiversabridge.devicemanager.Device;
import com.quavidex.wifiversabridge.utils.DeviceUdpServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import speaker.Speaker;

/** Discovery, the speaker list, volume, channel, grouping and the connection watch. */
@RunWith(LegacyHttpRunner.class)
public class ListTest {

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
    public void searchMovesToListShowingBoth() {
        Phone.speaker("Kitchen@127.0.0.10+update");
        Phone.speaker("Office@127.0.0.11+IM699");
        MainActivity main = list(2);
        // Kitchen's row carries NEW; Office's, an IM699 speaker, shows no mark.
        assertTrue(Phone.waitFor(() -> Phone.screen(main).contains("Kitchen\nNEW\n70%\n")
                && Phone.screen(main).contains("Office\n70%\n"), 10000));
        // The last visible text is the drag tip from the list's last row.
        assertTrue(Phone.screen(main).endsWith(text(R.string.list_drag_tip) + "\n"));
    }

    /** None found: after 5 s the search screen says so; a speaker heard later still opens the list. */
    @Test
    public void noneFoundThenLateSpeakerOpensList() {
        Activity search = Phone.launch(SearchActivity.class);
        // The close icon appears once the search gives up, about 5 s of app time in.
        assertTrue(Phone.waitFor(() -> search.findViewById(R.id.iv_close).isShown(), 10000));
        assertTrue(Phone.screen(search).contains(text(R.string.list_search_none)));
        // Nothing was started while no speaker was found.
        assertNull(Phone.next());
        Phone.speaker("Kitchen@127.0.0.10");
        Activity[] next = new Activity[1];
        // A one-element array lets the lambda hand back the activity it launched.
        assertTrue(Phone.waitFor(() -> (next[0] = Phone.next()) != null, 10000));
        assertTrue(next[0] instanceof MainActivity);
    }

    @Test
    public void volumeReachesSpeakerAndSurvivesRefresh() {
        Speaker s = Phone.speaker("Kitchen@127.0.0.12");
        MainActivity main = list(1);
        // 30 is the volume each speaker starts with.
        assertTrue(Phone.waitFor(() -> volume(main) == 30, 10000));
        SeekBar bar = row(main, "Kitchen").findViewById(R.id.sb_vol);
        // Sliding to 0.8 of the bar's width should leave the progress above 60; the exact value
        // depends on the bar's padding, so it is read back instead of computed.
        slide(bar, 0.8f);
        int set = bar.getProgress();
        assertTrue(set > 60);
        assertTrue(Phone.waitFor(() -> s.volume == set, 10000));
        View before = row(main, "Kitchen");
        // Waits for a rebuilt row, then checks that the new row still shows the set volume rather
        // than an older value.
        assertTrue(Phone.waitFor(() -> row(main, "Kitchen") != before, 10000));
        assertEquals(set, volume(main));
    }

    @Test
    public void channelTapCyclesOnSpeakerAndSurvivesRefresh() {
        Speaker s = Phone.speaker("Kitchen@127.0.0.13");
        MainActivity main = list(1);
        View before = row(main, "Kitchen");
        // One tap moves the speaker's channel from its start to 1, which the list shows as the
        // left-channel icon.
        before.findViewById(R.id.iv_channel).performClick();
        assertTrue(Phone.waitFor(() -> s.channel == 1, 10000));
        assertTrue(Phone.waitFor(() -> row(main, "Kitchen") != before, 10000));
        ImageView icon = row(main, "Kitchen").findViewById(R.id.iv_channel);
        assertEquals(R.drawable.ic_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dragOntoAnotherGroupsAndDragOutUngroups() throws Exception {
        Speaker kitchen = Phone.speaker("Kitchen@127.0.0.14");
        Speaker office = Phone.speaker("Office@127.0.0.15");
        MainActivity main = list(2);
        // The drag waits until the app has learned Kitchen's SSID.
        assertTrue(Phone.waitFor(() -> !DLNAContainer.getInstance().getDevice(kitchen.ip).getSsid().isEmpty(), 10000));
        View target = row(main, "Office");
        // Dropping on the middle of Office's row makes Kitchen a sub-speaker of Office.
        drag(main, row(main, "Kitchen"), target.getTop() + target.getHeight() / 2);
        assertTrue(Phone.waitFor(() -> rows(main).equals("Office Kitchen(sub) "), 10000));
        assertEquals(office, kitchen.master);
        row(main, "Kitchen").findViewById(R.id.iv_channel).performClick();
        assertTrue(Phone.waitFor(() -> kitchen.channel == 1, 10000));
        SeekBar bar = row(main, "Kitchen").findViewById(R.id.sb_vol);
        slide(bar, 0.5f);
        // The volume goes to the sub-speaker alone; Office stays at 30.
        assertTrue(Phone.waitFor(() -> kitchen.volume == bar.getProgress() && office.volume == 30, 10000));

        // Dropping near the bottom edge of the list, off any speaker row, ungroups; the two rows
        // may then come in either order.
        drag(main, row(main, "Kitchen"), list(main).getHeight() - 2);
        assertTrue(Phone.waitFor(() -> rows(main).matches("(Office Kitchen|Kitchen Office) "), 10000));
        assertNull(kitchen.master);
    }

    /** An IM699 speaker can't be dragged: "not supported", and the release is no tap on the row. */
    @Test
    public void im699DragShowsNotSupportedAndNoDetails() throws Exception {
        Phone.speaker("Den@127.0.0.16+IM699");
        Phone.speaker("Office@127.0.0.17");
        MainActivity main = list(2);
        assertTrue(Phone.waitFor(() -> "IM699".equals(DLNAContainer.getInstance().getDevice("127.0.0.16").getProject()), 10000));
        View den = row(main, "Den");
        // The finger ends one pixel below where drag() puts it down, so this is a press held in
        // place.
        drag(main, den, den.getTop() + den.getHeight() / 4 + 1);
        assertEquals(text(R.string.sync_not_support), ShadowToast.getTextOfLatestToast());
        // The release did not open the details screen.
        assertNull(Phone.next());

        // Office dropped onto the IM699 speaker: "not supported", and Office's row shows again.
        ShadowToast.reset();
        View office = row(main, "Office");
        drag(main, office, row(main, "Den").getTop() + row(main, "Den").getHeight() / 2);
        assertEquals(text(R.string.sync_not_support), ShadowToast.getTextOfLatestToast());
        // The dragged row was hidden during the drag and must show again after the refused drop.
        assertEquals(View.VISIBLE, office.findViewById(R.id.layout_device_item).getVisibility());
    }

    /** The system cancels the gesture while a speaker is dragged: the list is kept fresh again. */
    @Test
    public void cancelledDragLetsListRefresh() throws Exception {
        Phone.speaker("Kitchen@127.0.0.20");
        MainActivity main = list(1);
        View kitchen = row(main, "Kitchen");
        float x = list(main).getWidth() / 2f;
        float y = kitchen.getTop() + kitchen.getHeight() / 4f;
        touch(list(main), MotionEvent.ACTION_DOWN, x, y);
        // A press of over a second starts a drag, so the cancel comes in the middle of one.
        Thread.sleep(1100);
        touch(list(main), MotionEvent.ACTION_MOVE, x, y + 1);
        touch(list(main), MotionEvent.ACTION_CANCEL, x, y + 1);
        // A rebuilt row shows that the list refreshes again after the cancel.
        assertTrue(Phone.waitFor(() -> row(main, "Kitchen") != kitchen, 10000));
    }

    /** Wi-Fi goes: the list empties and the app returns to the search screen. */
    @Test
    public void wifiOffEmptiesListAndReturnsToSearch() {
        Phone.speaker("Kitchen@127.0.0.18");
        MainActivity main = list(1);
        // The broadcast from wifiOff reaches the app while waitFor runs the looper.
        Phone.wifiOff();
        Activity[] next = new Activity[1];
        assertTrue(Phone.waitFor(() -> (next[0] = Phone.next()) != null, 10000));
        assertTrue(next[0] instanceof SearchActivity);
        assertTrue(main.isFinishing());
        assertEquals(0, DLNAContainer.getDevices().size());
    }

    /** A screen that is closed no longer watches the connection: losing Wi-Fi then starts nothing. */
    @Test
    public void closedScreenStopsWatching() {
        Speaker s = Phone.speaker("Kitchen@127.0.0.21");
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().size() == 1, 10000));
        // The screen is taken through its whole life to destroy, so any connection watch it
        // started should be gone.
        Robolectric.buildActivity(SpeakerInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SpeakerInfoActivity.class).putExtra("deviceIP", s.ip)).setup().pause().stop().destroy();
        Phone.wifiOff();
        // No activity may be started within 2 s of losing Wi-Fi.
        assertFalse(Phone.waitFor(() -> Phone.next() != null, 2000));
    }

    /** The search screen, once closed, stops its "..." ticker. */
    @Test
    public void closedSearchScreenStopsTicking() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        TextView dots = c.get().findViewById(R.id.tv_ellipsis);
        // The ticker is running once the dots have text.
        assertTrue(Phone.waitFor(() -> dots.getText().length() > 0, 5000));
        c.pause().stop().destroy();
        // Lets any tick already posted run, so the text read next is final.
        Phone.run(100);
        String shown = dots.getText().toString();
        assertFalse(Phone.waitFor(() -> !dots.getText().toString().equals(shown), 2000));
    }

    /** A listener that fails on an announce ends the receive loop; a reset then listens on the port again. */
    @Test
    public void udpServerListensAgainAfterFailingListener() throws Exception {
        AtomicBoolean heard = new AtomicBoolean();
        // This listener throws on the first announce it hears, which ends the server's receive
        // loop.
        DeviceUdpServer.getInstance(null).reset((data, address) -> {
            heard.set(true);
            throw new IllegalStateException(data);
        });
        Phone.speaker("Kitchen@127.0.0.22");
        assertTrue(Phone.waitFor(heard::get, 10000));
        // Gives the failed loop time to end before the reset.
        Thread.sleep(200);
        // Resetting with the application as listener again; discovery succeeding afterwards shows
        // the port is read once more.
        DeviceUdpServer.getInstance(null).reset(DossEGoAplication.getInstance());
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().size() == 1, 10000));
    }

    /**
     * A speaker silent for 50 s drops out; with none left the list returns to the search screen. The
     * app times the silence with System.currentTimeMillis, which Robolectric's clock does not drive
     * in app code, so this waits a real minute.
     */
    @Test
    public void silentSpeakerDropsAndEmptyListReturnsToSearch() {
        Speaker s = Phone.speaker("Kitchen@127.0.0.19");
        MainActivity main = list(1);
        s.stop();
        // false means the device was still listed after 40 s of real time, short of the 50 s
        // limit.
        assertFalse(Phone.waitFor(() -> DLNAContainer.getDevices().isEmpty(), 40000));
        Activity[] next = new Activity[1];
        // The remaining wait covers the 50 s limit and the switch back to the search screen.
        assertTrue(Phone.waitFor(() -> (next[0] = Phone.next()) != null, 25000));
        assertTrue(next[0] instanceof SearchActivity);
        assertTrue(main.isFinishing());
    }

    /** Launches the app as a user does and follows it from the search screen to the list. */
    static MainActivity list(int speakers) {
        // Waits until the app knows all the speakers, so the search screen moves on as soon as it
        // opens.
        assertTrue(Phone.waitFor(() -> DLNAContainer.getDevices().size() == speakers, 10000));
        Phone.launch(SearchActivity.class);
        Activity[] next = new Activity[1];
        assertTrue(Phone.waitFor(() -> (next[0] = Phone.next()) != null, 15000));
        MainActivity main = (MainActivity) next[0];
        // speakers + 1 children: one row per speaker and the last row.
        assertTrue(Phone.waitFor(() -> list(main).getChildCount() == speakers + 1, 10000));
        return main;
    }

    static ListView list(Activity main) {
        return main.findViewById(R.id.lv_device);
    }

    /** The row showing name. */
    static View row(Activity main, String name) {
        ListView lv = list(main);
        // Stops before the last child, and uses child i for position i, which holds only while the
        // list is scrolled to the top.
        for (int i = 0; i < lv.getChildCount() - 1; i++) {
            if (((Device) lv.getItemAtPosition(i)).getName().equals(name)) {
                return lv.getChildAt(i);
            }
        }
        // No speaker row with that name is laid out.
        throw new AssertionError("no row " + name);
    }

    private static int volume(Activity main) {
        return ((SeekBar) row(main, "Kitchen").findViewById(R.id.sb_vol)).getProgress();
    }

    /** The rows' names, sub-speakers marked. */
    private static String rows(Activity main) {
        ListView lv = list(main);
        StringBuilder out = new StringBuilder();
        // Walks the adapter rather than the children, so rows off screen count too; the last item
        // is skipped.
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
            Device d = (Device) lv.getItemAtPosition(i);
            out.append(d.getName()).append(d.isSubDevice() ? "(sub) " : " ");
        }
        return out.toString();
    }

    /** Presses the row for over a second, moves the finger to toY and lifts it. */
    static void drag(Activity main, View row, int toY) throws InterruptedException {
        ListView lv = list(main);
        float x = lv.getWidth() / 2f;
        // The press lands a quarter of the way down the row, clear of the row's edges.
        float y = row.getTop() + row.getHeight() / 4f;
        touch(lv, MotionEvent.ACTION_DOWN, x, y);
        // Real time, since the press has to last over a second for the drag to start.
        Thread.sleep(1100);
        // A one-pixel move first, then the jump to the target, so the drag starts before the
        // finger travels.
        touch(lv, MotionEvent.ACTION_MOVE, x, y + 1);
        touch(lv, MotionEvent.ACTION_MOVE, x, toY);
        touch(lv, MotionEvent.ACTION_UP, x, toY);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, which the view takes as a fresh gesture for each
        // event.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger on the bar's start, slid to the fraction of its width, and lifted. */
    private static void slide(SeekBar bar, float to) {
        float y = bar.getHeight() / 2f;
        // Starts one pixel inside the left padding, where the bar's thumb begins.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y);
        // A halfway move before the end, so the bar follows a drag instead of a jump.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * to / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * to, y);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
