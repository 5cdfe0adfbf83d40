/*
 * Robolectric tests of the run screen: its totals at start, the countdown, distance and clock fed
 * by simulated GPS fixes, pausing, the short-run dialog, the detail screen with its upload, and
 * the flashlight. setUp grants location, turns GPS on and stores this phone's imei and a 60 kg
 * weight in "user_info", so calories follow 60 × km × 1.036. The static helpers idle, text, save
 * and rows, along with IMEI, are also used by RunRecordsTest. save and rows work on the
 * RunningRecord store and drain the main looper before returning. fix advances the clock 3 s
 * before each location, so fixes arrive one scan span apart. quickPauseFirstFixesAndLeaving is
 * public and takes any activity controller, so the same steps can drive another screen class.
 */
package com.lanlevio.sports.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanlevio.sports.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The run screen from start to the detail screen, its short-run dialog and its flashlight; steps the old screen shares. */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    /**
     * This phone's id, stored as "imei" in setUp and used by RunRecordsTest too; rows saved under
     * it are the ones the screens count.
     */
    public static final String IMEI = "860000000000001";
    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the raw wavs: a short known clip for every data source
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The run screen needs location permission to receive the fixes that fix simulates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A 60 kg weight, so a 2 km run is expected to give 60 × 2 × 1.036 = 124.32, about 124
        // kcal.
        app.getSharedPreferences("user_info", 0).edit().putString("imei", IMEI).putInt("weight", 60).commit();
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String text(Object activityOrView, int id) {
        // Works on an Activity or a View; any other argument fails the cast, and the view found
        // must be a TextView.
        View v = activityOrView instanceof View ? ((View) activityOrView).findViewById(id)
                : ((android.app.Activity) activityOrView).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void save(String imei, double distance, long duration, double calorie) {
        AVObject o = new AVObject("RunningRecord");
        o.put("imei", imei);
        o.put("begin_time", new Date());
        o.put("duration", duration);
        // Every seeded row gets the same two-point track; the list and totals tests read only
        // distance, duration and calorie.
        o.put("track", "22.54,113.94;22.545,113.94");
        o.put("distance", distance);
        o.put("calorie", calorie);
        // No callback; the idle(0) that follows lets the save's posted work run before the test
        // goes on.
        o.saveInBackground(null);
        idle(0);
        try {
            Thread.sleep(5); // rows sort by createdAt, taken from the wall clock
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static List<AVObject> rows(String imei) {
        final List<AVObject> found = new ArrayList<>();
        // Fills found from the callback, so found stays empty unless the callback has run by the
        // time it is returned.
        new AVQuery<>("RunningRecord").whereEqualTo("imei", imei).findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        // Drains the looper so the query's callback runs before found is returned.
        idle(0);
        return found;
    }

    /** A fix one scan span (3 s) after the last one. */
    private void fix(double lat, double lng) {
        // Three seconds pass before each fix, so four fixes take 12 s of looper time.
        idle(3000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // 5 m accuracy, so no fix is expected to be rejected for poor accuracy.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Wall-clock and elapsed times are taken now, after the idle, so the fix is current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle(0);
    }

    @Test
    public void runFedWithFixesEndsInDetailAndIsUploaded() {
        // An earlier run on this phone, so the totals start at 1 and 0.50 km.
        save(IMEI, 500, 300, 30);
        save("another-phone", 900, 600, 50);
        Running_Activity a = Robolectric.setupActivity(Running_Activity.class);
        idle(0);
        assertEquals("1", text(a, R.id.content1_tv)); // this phone's totals only
        assertEquals("0.50 km", text(a, R.id.content2_tv));
        // GPS was enabled in setUp, so the screen reports it on.
        assertEquals("GPS：开", text(a, R.id.content3_tv));

        fix(22.5400, 113.9400); // before the start: where the track begins
        a.findViewById(R.id.control_btn).performClick();
        idle(3500); // 3-2-1, then the clock starts
        assertEquals("结束跑步", text(a, R.id.control_btn));
        fix(22.5405, 113.9400);
        fix(22.5410, 113.9406);
        fix(22.54101, 113.9406); // ~1 m of jitter at no speed: dropped
        fix(22.5415, 113.9412);
        // The expected distance is the sum of the three legs; the jitter fix adds nothing.
        double metres = DistanceUtil.getDistance(new LatLng(22.5400, 113.9400), new LatLng(22.5405, 113.9400))
                + DistanceUtil.getDistance(new LatLng(22.5405, 113.9400), new LatLng(22.5410, 113.9406))
                + DistanceUtil.getDistance(new LatLng(22.5410, 113.9406), new LatLng(22.5415, 113.9412));
        DecimalFormat km = new DecimalFormat("0.00 km");
        assertEquals(km.format(metres / 1000), text(a, R.id.content2_tv));
        // Live calories use the 60 kg weight from setUp: 60 × km × 1.036.
        assertEquals("卡路里：" + new DecimalFormat("0 kcal").format(60 * metres / 1000 * 1.036), text(a, R.id.content4_tv));
        // the clock ticks each second from the countdown's end; the fixes took 12 s
        String clock = text(a, R.id.content1_tv);
        // The clock reads like 00:00:12, so substring(6) is the seconds; this holds only for runs
        // under a minute.
        long seconds = Long.parseLong(clock.substring(6));
        // Four fixes at 3 s each are 12 s after the countdown; 11 is also allowed, since the first
        // tick may fall just after a fix.
        assertTrue(clock, seconds >= 11 && seconds <= 12);

        a.findViewById(R.id.control_btn).performClick(); // 结束跑步: 完成/继续
        assertEquals(View.VISIBLE, a.findViewById(R.id.control_view).getVisibility());
        // Completing updates the totals to 2 runs and 500 m plus this run's metres.
        a.findViewById(R.id.complete_btn).performClick();
        assertEquals("2", text(a, R.id.content1_tv));
        assertEquals(km.format((500 + metres) / 1000), text(a, R.id.content2_tv));

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RunDetail_Activity.class.getName(), next.getComponent().getClassName());
        // Started from the intent the run screen sent, so the detail gets the run through it.
        RunDetail_Activity d = Robolectric.buildActivity(RunDetail_Activity.class, next).setup().get();
        idle(0);
        assertTrue(text(d, R.id.content0_tv).endsWith("跑了个步"));
        assertEquals("里程 " + km.format(metres / 1000), text(d, R.id.content1_tv));
        assertEquals("卡路里 " + new DecimalFormat("0 kcal  ").format(60 * metres / 1000 * 1.036), text(d, R.id.content2_tv));
        assertEquals("时长 " + clock, text(d, R.id.content3_tv));

        List<AVObject> mine = rows(IMEI);
        assertEquals(2, mine.size());
        // Rows come back in creation order, so index 1 is the run just finished; index 0 is the
        // one seeded at the start.
        AVObject run = mine.get(1);
        // The stored duration matches the seconds the clock showed.
        assertEquals(seconds, run.getLong("duration"));
        assertEquals(metres, run.getDouble("distance"), 1e-6);
        // the whole track, its last longitude included
        assertEquals("22.54,113.94;22.5405,113.94;22.541,113.9406;22.5415,113.9412", run.getString("track"));

        d.findViewById(R.id.right_btn).performClick(); // share
        // Sharing sends a chooser intent rather than opening one target directly.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void runStartedBeforeAnyFixPausedAndGoneOnAtOnceKeepsTrackAndTimeAndStopsWithTheScreen() {
        // A controller is kept so the shared steps can pause, stop and destroy the screen.
        ActivityController<Running_Activity> c = Robolectric.buildActivity(Running_Activity.class).setup();
        c.get().findViewById(R.id.control_btn).performClick();
        // 4.9 s after the tap: past the 3.4 s countdown, with no fix sent yet.
        idle(4900);
        quickPauseFirstFixesAndLeaving(c);
    }

    /**
     * A run 4.9 s after its start tap (its clock started at 3.4 s and has ticked once), with no fix yet: paused
     * and gone on with at once, then fed three fixes. One clock counts, the track begins at the first fix, a
     * volume key is not kept; leaving stops the clock, and a screen left in its countdown starts no run.
     */
    public void quickPauseFirstFixesAndLeaving(ActivityController<? extends Activity> c) {
        Activity a = c.get();
        a.findViewById(R.id.control_btn).performClick(); // pause
        // The pause panel's continue button resumes the run right away.
        a.findViewById(R.id.continue_btn).performClick(); // and go on at once
        fix(22.5400, 113.9400); // the first fix comes after the start: where the track begins
        fix(22.5405, 113.9400);
        fix(22.5410, 113.9406);
        double metres = DistanceUtil.getDistance(new LatLng(22.5400, 113.9400), new LatLng(22.5405, 113.9400))
                + DistanceUtil.getDistance(new LatLng(22.5405, 113.9400), new LatLng(22.5410, 113.9406));
        // Only two legs count, because the track starts at the first fix and not at the start tap.
        assertEquals(new DecimalFormat("0.00 km").format(metres / 1000), text(a, R.id.content2_tv));
        String clock = text(a, R.id.content1_tv); // about 1 s, the pause, then 9 s: one clock, not two
        long seconds = Long.parseLong(clock.substring(6));
        // 9 to 10 s in all: about 1.5 s before the pause plus 9 s of fixes; a second clock left
        // running would show more.
        assertTrue(clock, seconds >= 9 && seconds <= 10);
        // false means the volume key is not consumed and is passed on as usual.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        c.pause().stop().destroy(); // left while running: the clock stops
        idle(3000);
        // Three more seconds leave the clock text unchanged, so its ticking stopped when the
        // screen was destroyed.
        assertEquals(clock, text(a, R.id.content1_tv));
        // A fresh screen of the same class as a, so the steps hold for whichever screen class c
        // drives.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(a.getClass()).setup();
        left.get().findViewById(R.id.control_btn).performClick();
        // Only one second of the countdown has passed when the screen is left.
        idle(1000);
        left.pause().stop().destroy(); // left during the countdown: no run starts
        idle(5000);
        // The run count stays 0, so no run was started or saved after the screen closed.
        assertEquals("0", text(left.get(), R.id.content1_tv));
    }

    @Test
    public void shortRunOffersToGoOnOrToDrop() {
        Running_Activity a = Robolectric.setupActivity(Running_Activity.class);
        assertEquals(View.GONE, a.findViewById(R.id.flashlight_btn).getVisibility()); // no camera with a flash
        a.findViewById(R.id.control_btn).performClick();
        // The countdown ends, so the run lasts almost no time before it is ended.
        idle(3500);
        a.findViewById(R.id.control_btn).performClick();
        // Completing so short a run opens a confirm dialog instead of the detail screen.
        a.findViewById(R.id.complete_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is read through the dialog's decor view, because text needs an Activity or a
        // View.
        assertEquals("真的要结束吗", text(dialog.getWindow().getDecorView(), R.id.title_tw));
        dialog.findViewById(R.id.cancel_btn).performClick(); // 继续运动
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.control_btn).getVisibility());
        // The run goes on: the button still offers to end it.
        assertEquals("结束跑步", text(a, R.id.control_btn));

        a.findViewById(R.id.control_btn).performClick();
        a.findViewById(R.id.complete_btn).performClick();
        // Confirming drops the run.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick(); // 结束运动
        assertEquals("开始跑步", text(a, R.id.control_btn));
        assertEquals("0", text(a, R.id.content1_tv));
        // Nothing is started and nothing is stored: the run is dropped.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(rows(IMEI).isEmpty());
    }

    @Test
    public void flashlightAsksForTheCameraThenLightsTheTorch() {
        CameraManager cm = app.getSystemService(CameraManager.class);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(cc)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager scm = Shadow.extract(cm);
        scm.addCamera("0", cc);
        ActivityController<Running_Activity> c = Robolectric.buildActivity(Running_Activity.class).setup();
        Running_Activity a = c.get();
        View button = a.findViewById(R.id.flashlight_btn);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick(); // no CAMERA yet: asked for, not lit
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered through the result callback, and that callback lights the torch.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(scm.getTorchMode("0"));

        button.performClick();
        // Each later tap toggles the torch.
        assertFalse(scm.getTorchMode("0"));
        button.performClick();
        assertTrue(scm.getTorchMode("0"));
        Robolectric.buildActivity(Running_Activity.class).setup().destroy(); // never lit: nothing to put out
        assertTrue(scm.getTorchMode("0"));
        // Destroying the screen that lit the torch turns it off.
        c.destroy();
        assertFalse(scm.getTorchMode("0")); // put out when the screen closes
    }
}
