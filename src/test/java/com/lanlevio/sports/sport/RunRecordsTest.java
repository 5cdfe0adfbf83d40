/*
 * Robolectric tests of the records list and its totals, the record detail and the parameter
 * picker, run against the sport package's screens and the same-named screens in
 * com.lanlevio.sports. Records are seeded through RunningTest.save into the RunningRecord store.
 * Screens are started with Robolectric, and the main looper is drained with idle. Results are read
 * from TextViews or queried back with rows. The screens share state through the "user_info"
 * preferences (imei, gender, weight) and through static fields of both RunDetail_Activity classes,
 * which a test sets before it starts a detail screen. list lays out a ListView so its rows exist,
 * open taps a row and returns its picker dialog, and drag moves that dialog's wheel with synthetic
 * touches.
 */
package com.lanlevio.sports.sport;

import static com.lanlevio.sports.sport.RunningTest.IMEI;
import static com.lanlevio.sports.sport.RunningTest.idle;
import static com.lanlevio.sports.sport.RunningTest.rows;
import static com.lanlevio.sports.sport.RunningTest.save;
import static com.lanlevio.sports.sport.RunningTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.lanlevio.sports.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The records list with its totals, the detail of a record, the body parameters; and the old twins. */
@RunWith(RobolectricTestRunner.class)
public class RunRecordsTest {
    private Application app;
    private SharedPreferences info;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; these are the preferences the screens read imei, gender and
        // weight from, and the tests write to them before starting a screen.
        info = app.getSharedPreferences("user_info", 0);
    }

    private static ListView list(Activity a) {
        // Defaults to the records list; the parameter screen passes its own list id.
        return list(a, R.id.runrecordlist_lv);
    }

    /** The list laid out, so its rows show the adapter's data. */
    private static ListView list(Activity a, int id) {
        ListView lv = a.findViewById(id);
        // A ListView builds its row views only during layout, so without this measure and layout
        // getChildAt would return null; the exact 480 by 800 size leaves room for every row these
        // tests read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv;
    }

    /** Taps a parameter row; its picker dialog, laid out. */
    private static AlertDialog open(ListView lv, int row) {
        // Position and id are both the row index; the click goes through the list's item click
        // listener as a real tap would.
        lv.performItemClick(lv.getChildAt(row), row, row);
        // Runs what the click posted so the picker dialog is shown before it is fetched.
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Moves the wheel by dy pixels in ms milliseconds, lets it settle. */
    private static void drag(View v, float dy, long ms) {
        long t = SystemClock.uptimeMillis();
        // Touches start at the view's centre so every event lands inside the wheel.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten evenly spaced moves: with dy of -40 and ms of 1000 each step moves -4 px over 100
        // ms, while ms of 20 gives the same path in 2 ms steps, which is the fast flick the weight
        // test uses.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        // The up event lands at the final offset and time, so the last segment keeps the same
        // speed as the moves.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of looper time lets any glide or snapping animation finish before the dialog
        // is confirmed.
        idle(2000);
    }

    @Test
    public void listShowsThisPhonesRunsWithTotalsOpensAndDeletes() {
        // Only rows whose imei matches this stored value are listed and totalled.
        info.edit().putString("imei", IMEI).commit();
        save(IMEI, 3000, 1200, 200.4);
        save("another-phone", 900, 600, 50);
        // save sleeps between rows, so this 1500 m run is created last and is listed first.
        save(IMEI, 1500, 600, 100.2);
        Activity a = Robolectric.setupActivity(RunRecords_Activity.class);
        idle(0);
        ListView lv = list(a);
        // The another-phone row is left out, so two rows remain.
        assertEquals(2, lv.getCount());
        assertEquals("1.50 km", text(lv.getChildAt(0), R.id.mileage_tv)); // newest first
        // 600 s is shown as 00:10:00, and 100.2 kcal is shown as 100 kcal.
        assertEquals("00:10:00", text(lv.getChildAt(0), R.id.duration_tv));
        assertEquals("100 kcal", text(lv.getChildAt(0), R.id.cal_tv));
        // Totals: 3000 + 1500 = 4500 m shows as 4.50 km, 1200 + 600 = 1800 s shows as 00:30:00,
        // and 200.4 + 100.2 = 300.6 rounds to 301 kcal; the expected time and calorie strings end
        // in two spaces.
        assertEquals("总次数 2", text(a, R.id.content1_tv));
        assertEquals("总里程 4.50 km", text(a, R.id.content2_tv));
        assertEquals("总时长 00:30:00  ", text(a, R.id.content3_tv));
        assertEquals("总卡路里 301 kcal  ", text(a, R.id.content4_tv));

        lv.performItemClick(lv.getChildAt(1), 1, 1); // the older run's detail, by its id
        Intent next = shadowOf(a).getNextStartedActivity();
        Activity d = Robolectric.buildActivity(RunDetail_Activity.class, next).setup().get();
        idle(0);
        assertEquals("里程 3.00 km", text(d, R.id.content1_tv));
        assertEquals("卡路里 200 kcal  ", text(d, R.id.content2_tv));
        assertEquals("时长 00:20:00", text(d, R.id.content3_tv));
        // 3 km in 1200 s, a third of an hour, gives 9.00 km/h.
        assertEquals("平均速度 9.00 km/h", text(d, R.id.content4_tv));
        assertTrue(text(d, R.id.content0_tv).endsWith("跑了个步"));
        assertEquals(2, rows(IMEI).size()); // a record shown again is not uploaded again

        // The long-click listener is called directly on row 0, the newest 1.50 km run; its confirm
        // button deletes that run.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle(0);
        // list is called again so the shrunken adapter is laid out afresh before it is read.
        assertEquals(1, list(a).getCount());
        assertEquals("3.00 km", text(list(a).getChildAt(0), R.id.mileage_tv));
        assertEquals("总次数 1", text(a, R.id.content1_tv));
        assertEquals("总里程 3.00 km", text(a, R.id.content2_tv));
        assertEquals("总时长 00:20:00  ", text(a, R.id.content3_tv));
        assertEquals("总卡路里 200 kcal  ", text(a, R.id.content4_tv));
        List<AVObject> left = rows(IMEI);
        assertEquals(1, left.size());
        // The row left in the store is the 3000 m run, the one that was not deleted.
        assertEquals(3000, left.get(0).getDouble("distance"), 0);

        a.findViewById(R.id.right_btn).performClick();
        assertEquals(RunParameter_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordWithAnEmptyTrackOpensAndARunFinishedOfflineIsKeptOnBothDetailScreens() {
        info.edit().putString("imei", IMEI).commit();
        // Built by hand because save always writes a two-point track, and this record needs an
        // empty one.
        AVObject empty = new AVObject("RunningRecord"); // a record with no points
        empty.put("imei", IMEI);
        empty.put("begin_time", new Date());
        empty.put("duration", 60L);
        empty.put("track", "");
        empty.put("distance", 0.0);
        empty.put("calorie", 0.0);
        empty.saveInBackground(null);
        idle(0);
        // Each screen class reads its own static fields, so both are set; come_from 1 with
        // object_id makes the screen load that stored record.
        RunDetail_Activity.come_from = com.lanlevio.sports.RunDetail_Activity.come_from = 1;
        RunDetail_Activity.object_id = com.lanlevio.sports.RunDetail_Activity.object_id = empty.getObjectId();
        for (Class<? extends Activity> screen : Arrays.asList(RunDetail_Activity.class, com.lanlevio.sports.RunDetail_Activity.class)) {
            Activity d = Robolectric.setupActivity(screen);
            idle(0);
            // The 60 s duration still shows as 00:01:00 when the track holds no points.
            assertEquals("时长 00:01:00", text(d, R.id.content3_tv));
        }

        // No active network, so the runs below finish while offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // come_from 2 passes a just-finished run through the static fields instead of an object
        // id.
        RunDetail_Activity.come_from = com.lanlevio.sports.RunDetail_Activity.come_from = 2;
        RunDetail_Activity.begin_time = com.lanlevio.sports.RunDetail_Activity.begin_time = new Date();
        RunDetail_Activity.runDuration = com.lanlevio.sports.RunDetail_Activity.runDuration = 600;
        RunDetail_Activity.runDistance = com.lanlevio.sports.RunDetail_Activity.runDistance = 2000;
        RunDetail_Activity.runTrack = com.lanlevio.sports.RunDetail_Activity.runTrack = "22.54,113.94;22.558,113.9412;";
        Robolectric.setupActivity(RunDetail_Activity.class);
        Robolectric.setupActivity(com.lanlevio.sports.RunDetail_Activity.class);
        idle(0);
        List<AVObject> mine = rows(IMEI);
        assertEquals(3, mine.size()); // each kept to be sent when the network is back
        // The trailing semicolon of the passed track is not kept in the stored track.
        assertEquals("22.54,113.94;22.558,113.9412", mine.get(1).getString("track"));
        assertEquals("22.54,113.94;22.558,113.9412", mine.get(2).getString("track"));
    }

    @Test
    public void withoutImeiItAsksForThePhoneStateAndStoresTheDeviceId() {
        // No imei is stored yet, so this row only shows once the device id has been read and
        // matches it.
        save("865166020000007", 2000, 700, 140);
        Activity a = Robolectric.setupActivity(RunRecords_Activity.class);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Until the permission is answered nothing is listed.
        assertEquals(0, list(a).getCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("865166020000007");
        // The grant and the device id are set first, so the screen can read the id when the result
        // arrives.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals("865166020000007", info.getString("imei", ""));
        assertEquals(1, list(a).getCount());
        assertEquals("总次数 1", text(a, R.id.content1_tv));
    }

    @Test
    public void parametersArePickedOnTheWheelAndTheWeightChangesTheCalories() {
        Activity a = Robolectric.setupActivity(RunParameter_Activity.class);
        ListView lv = list(a, R.id.runparameter_lv);
        // Row 3 is the weight; with no weight saved it shows 68 kg.
        assertEquals("68 kg", text(lv.getChildAt(3), R.id.detail_tv));

        // gender: the wheel starts on the middle item (男); one row up is 保密
        AlertDialog dialog = open(lv, 0);
        View wheel = dialog.findViewById(R.id.item_pv);
        // A dialog not yet laid out would have zero height, and every drag below would then move
        // nothing.
        assertTrue(wheel.getHeight() > 0);
        // A fifth of the wheel's height is used as one row's height, here and in each drag below.
        drag(wheel, -wheel.getHeight() / 5f, 1000);
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertEquals("保密", info.getString("gender", ""));
        assertEquals("保密", text(list(a, R.id.runparameter_lv).getChildAt(0), R.id.detail_tv));

        // weight: a slow drag of two rows up goes from 68 to 70
        dialog = open(lv, 3);
        wheel = dialog.findViewById(R.id.item_pv);
        drag(wheel, -2 * wheel.getHeight() / 5f, 1000);
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertEquals(70, info.getInt("weight", 0));
        assertEquals("70 kg", text(list(a, R.id.runparameter_lv).getChildAt(3), R.id.detail_tv));

        RunDetail_Activity.come_from = 2;
        RunDetail_Activity.begin_time = new Date();
        RunDetail_Activity.runDuration = 3600;
        RunDetail_Activity.runDistance = 5000;
        RunDetail_Activity.runTrack = "22.54,113.94;22.585,113.94;";
        Activity d = Robolectric.setupActivity(RunDetail_Activity.class);
        // 5000 m in 3600 s is 5 km, so 70 × 5 × 1.036 = 362.6 rounds to 363.
        assertEquals("卡路里 363 kcal  ", text(d, R.id.content2_tv)); // 70 × 5 × 1.036; 65 kg gave 337
        // 5000 m in 3600 s is about 1.39 m/s.
        assertTrue(text(d, R.id.content0_tv).endsWith("健了个走")); // 1.4 m/s: a walk

        // weight again, from 68: a flick of one row glides on past 69
        dialog = open(lv, 3);
        wheel = dialog.findViewById(R.id.item_pv);
        // The same one-row distance in 20 ms instead of 1000 ms.
        drag(wheel, -wheel.getHeight() / 5f, 20);
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertTrue(info.getInt("weight", 0) > 69);
        // cancel keeps what is saved
        int weight = info.getInt("weight", 0);
        dialog = open(lv, 3);
        // The earlier wheel's height is reused as the drag distance; the dialog layout is the same
        // each time it opens.
        drag(dialog.findViewById(R.id.item_pv), -wheel.getHeight() / 5f, 1000);
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertEquals(weight, info.getInt("weight", 0));
    }

    @Test
    public void oldTwinsRunOnTheSharedPieces() {
        // Gives every media data source a known 500 ms length, so the run screen's sounds can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        info.edit().putString("imei", IMEI).commit();
        // Only the com.lanlevio.sports detail screen is started here, so only its static fields
        // are set.
        com.lanlevio.sports.RunDetail_Activity.come_from = 2;
        com.lanlevio.sports.RunDetail_Activity.begin_time = new Date();
        com.lanlevio.sports.RunDetail_Activity.runDuration = 600;
        com.lanlevio.sports.RunDetail_Activity.runDistance = 2000;
        com.lanlevio.sports.RunDetail_Activity.runTrack = "22.54,113.94;22.558,113.9412;";
        Robolectric.setupActivity(com.lanlevio.sports.RunDetail_Activity.class);
        idle(0);
        // This test saves no other row for IMEI, so row 0 is the run the detail screen stored,
        // without its trailing semicolon.
        assertEquals("22.54,113.94;22.558,113.9412", rows(IMEI).get(0).getString("track"));

        Activity records = Robolectric.setupActivity(com.lanlevio.sports.RunRecordList_Activity.class);
        idle(0);
        // The 2000 m run just stored shows as 2.00 km.
        assertEquals("2.00 km", text(list(records).getChildAt(0), R.id.mileage_tv));

        Activity run = Robolectric.setupActivity(com.lanlevio.sports.Running_Activity.class);
        run.findViewById(R.id.control_btn).performClick();
        // 3.5 s covers the countdown, so the second tap is an end tap that shows the
        // complete/continue panel.
        idle(3500);
        run.findViewById(R.id.control_btn).performClick();
        assertEquals(View.VISIBLE, run.findViewById(R.id.control_view).getVisibility());

        Activity parameters = Robolectric.setupActivity(com.lanlevio.sports.RunParameter_Activity.class);
        AlertDialog dialog = open(list(parameters, R.id.runparameter_lv), 3);
        View wheel = dialog.findViewById(R.id.item_pv);
        drag(wheel, -wheel.getHeight() / 5f, 1000);
        dialog.findViewById(R.id.confirm_tv).performClick();
        // One row up on this screen's wheel.
        assertEquals(66, info.getInt("weight", 0)); // from its preset 65
    }
}
