package com.lanlevio.sports;

import static com.lanlevio.sports.sport.RunningTest.idle;
import static com.lanlevio.sports.sport.RunningTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevio.sports.sport.RunningTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The old run screen: its countdown, camera probe and sounds, then the steps it shares with the new one. */
@RunWith(RobolectricTestRunner.class)
public class OldRunningTest {
    private final RunningTest run = new RunningTest();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        run.setUp();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** A finger's tap: down and up, which a view that is not clickable ignores. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(50);
    }

    @Test
    public void startTappedTwiceCountsDownOnceWithItsNumbersThenRunsAsTheNewScreen() {
        ActivityController<Running_Activity> c = Robolectric.buildActivity(Running_Activity.class).setup();
        Running_Activity a = c.get();
        assertNull(a.camera); // the flash probe gave the camera back at once

        ShadowChoreographer.setPaused(true); // frames wait for the clock, so the numbers keep their times
        tap(a.findViewById(R.id.control_btn));
        tap(a.findViewById(R.id.control_btn)); // a second tap in the countdown starts no second one
        idle(1450);
        assertEquals(View.VISIBLE, a.findViewById(R.id.num_imgv).getVisibility()); // 2 shows for its second
        ShadowChoreographer.setPaused(false);
        idle(3400);
        assertEquals("00:00:01", text(a, R.id.content1_tv)); // one clock

        run.quickPauseFirstFixesAndLeaving(c);
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState()); // let go when its sound ended
        }
    }
}
