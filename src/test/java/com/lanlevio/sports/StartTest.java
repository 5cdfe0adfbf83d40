/*
 * Drives the start of the program: the splash screen, the tab screen with its sports list, the
 * switching between tabs, the location request and the version check. startTabs builds
 * Tab_Activity and drains the main looper, so the answers to the first requests are already in
 * when a test looks. The version test first checks the state with the stored latest version, then
 * raises latest_vcode on the server row and starts the tabs a second time. It grants storage
 * before confirming the dialog and expects a downloaded apk and an install intent. The last test
 * stops and destroys the tabs before any answer arrives and expects the ad flag to stay unwritten.
 */
package com.lanlevio.sports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.lanlevio.sports.circle.Publishs_Fragment;
import com.lanlevio.sports.sport.News_Activity;
import com.lanlevio.sports.sport.Plank_Activity;
import com.lanlevio.sports.sport.Running_Activity;
import com.lanlevio.sports.sport.SiteSearch_Activity;
import com.lanlevio.sports.sport.Sites_Activity;
import com.lanlevio.sports.sport.Sports_Fragment;
import com.lanlevio.sports.sport.Videos_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import utility.Common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application object whose preferences, location service and permission grants these tests
     * use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Tab_Activity startTabs() {
        Tab_Activity tab = Robolectric.buildActivity(Tab_Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return tab;
    }

    /**
     * The user_info preferences, where the tab screen stores the saved location and the displatAD
     * flag.
     */
    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Test
    public void splashOpensTheTabsAfter900msAndFinishes() {
        Launch_Activity launch = Robolectric.buildActivity(Launch_Activity.class).setup().get();
        // At 500 ms nothing has started yet; adding another 400 ms reaches 900, and only then is
        // Tab_Activity expected.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(launch).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Tab_Activity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void sportsTabListsTenRowsAndEachOpensItsScreen() {
        Tab_Activity tab = startTabs();
        ListView list = (ListView) tab.findViewById(R.id.main_lv);
        // Ten rows in all: four rows that open screens, then six sport rows.
        assertEquals(10, list.getAdapter().getCount());
        Class<?>[] screens = {Videos_Activity.class, News_Activity.class, Running_Activity.class, Plank_Activity.class};
        for (int i = 0; i < screens.length; i++) {
            // performItemClick with a null view is enough here, because the listener only uses the
            // position.
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
        // each sport row opens the venue list of the sport it names
        for (int i = 4; i < 10; i++) {
            list.performItemClick(null, i, i);
            assertEquals(Sites_Activity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
            // Row i maps to entry i - 4 of Common.content_resource and Common.content_type; for
            // example row 4 uses entry 0 for its name and for the type it hands on.
            assertEquals(Common.content_resource[i - 4], ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
            // The clicked row's type is handed to the venue list through the static site_type
            // field and not in the intent.
            assertEquals(Common.content_type[i - 4], Sites_Activity.site_type);
        }
        tab.findViewById(R.id.right_btn).performClick();
        assertEquals(SiteSearch_Activity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchBetweenFragmentsMadeOnce() {
        Tab_Activity tab = startTabs();
        // The sports fragment is the first one added, and the circle feed is added after it at
        // index 1.
        Fragment sports = tab.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sports instanceof Sports_Fragment);
        tab.findViewById(R.id.tab_circle_tv).performClick();
        shadowOf(getMainLooper()).idle();
        // Switching tabs hides the sports fragment and does not remove it.
        assertTrue(sports.isHidden());
        tab.findViewById(R.id.tab_sport_tv).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(sports.isHidden());
        // The same instance is still at index 0 after switching back, which shows each tab's
        // fragment is made only once.
        assertSame(sports, tab.getSupportFragmentManager().getFragments().get(0));
        assertTrue(tab.getSupportFragmentManager().getFragments().get(1) instanceof Publishs_Fragment);
    }

    @Test
    public void locationIsAskedThenSavedWhenGranted() {
        Tab_Activity tab = startTabs();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(tab).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 101 is the one answered here; a grant result of 0 is
        // PackageManager.PERMISSION_GRANTED.
        tab.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.94);
        // Gives the fix a time and an elapsed-realtime stamp so that it is a complete Location
        // when it is passed in.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        // The location is saved as floats, so it is compared with a tolerance of 0.0001.
        assertEquals(22.54f, userInfo().getFloat("latitude", 0), 0.0001f);
        assertEquals(113.94f, userInfo().getFloat("longitude", 0), 0.0001f);
    }

    @Test
    public void versionCheckOffersANewerVersionAndInstallsIt() {
        // the seeded latest version is this build's: no dialog; the ad switch is stored
        startTabs();
        // No dialog is expected while the stored latest version matches this build, yet the ad
        // flag is still written to true.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(userInfo().getBoolean("displatAD", false));

        new AVQuery<AVObject>("VersionInfo").getInBackground(Common.APP_versionInfo_objectID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject version, AVException e) {
                // Raises latest_vcode to 2 so the next start of the tabs sees a version newer than
                // this build.
                version.put("latest_vcode", 2);
                version.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                    }
                });
            }
        });
        shadowOf(getMainLooper()).idle();
        // Storage permission is granted before the second start, so the downloaded apk can be
        // written under Common.Main_Path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Tab_Activity tab = startTabs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.title_tw)).getText().toString().startsWith("发现新版本：V"));
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // A file longer than zero bytes shows the download wrote something before the install
        // intent was sent.
        assertTrue(new File(Common.Main_Path, "iLoveSports.apk").length() > 0);
        Intent install = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void tabsClosedBeforeTheVersionAndAdAnswersDropThem() {
        // The screen is created, started, stopped and destroyed without ever resuming, and the
        // answers come in only at the idle() below.
        Robolectric.buildActivity(Tab_Activity.class).create().start().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertFalse(userInfo().contains("displatAD"));
    }
}
