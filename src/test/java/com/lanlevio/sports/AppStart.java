/*
 * Starts a local API server and runs the launch activity through setup. It then advances the main
 * looper by 900 ms of virtual time so the splash starts its next activity. That activity is built
 * from the captured intent, and every visible non-empty text in its view tree is printed. The
 * server is stopped in finally even when a step throws.
 */
package com.lanlevio.sports;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import localapi.LocalApiServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: opens Launch_Activity, lets the splash hand over, and prints what the first
 * screen shows. Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        LocalApiServer api = LocalApiServer.start();
        try {
            Launch_Activity launch = Robolectric.buildActivity(Launch_Activity.class).setup().get();
            // idleFor moves Robolectric's paused clock forward, running delayed tasks that fall
            // due within those 900 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
            Intent next = shadowOf(launch).getNextStartedActivity();
            // Robolectric only records the started intent, so the next activity is built by hand
            // from it.
            Tab_Activity tab = Robolectric.buildActivity(Tab_Activity.class, next).setup().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("== " + tab.getClass().getSimpleName());
            print(tab.getWindow().getDecorView());
        } finally {
            api.stop();
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE has its whole subtree skipped, so texts inside hidden
        // containers are never printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
