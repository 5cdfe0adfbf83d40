/*
 * Drives the venue detail screen and the screens it opens under Robolectric: the photo viewer, the
 * venue map with its car, bus and walk routes, the navigator, and the correction form. Each screen
 * is started the way its caller starts it, by assigning the target activity's public static fields
 * before building it. The test then clicks views and drains the main looper, so background queries
 * and callbacks have answered before anything is asserted. The helpers for idling, toasts,
 * reflective field reads, GPS positions and a bare venue come from SitesTest. The rows helper
 * queries the backend directly to check what the correction form saved.
 */
package com.lanlevio.sports.sport;

import static com.lanlevio.sports.sport.SitesTest.field;
import static com.lanlevio.sports.sport.SitesTest.idle;
import static com.lanlevio.sports.sport.SitesTest.simulateFix;
import static com.lanlevio.sports.sport.SitesTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lanlevio.sports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A venue's detail and what it opens: photo viewer, map with routes and navigation, correction. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailTest {

    /**
     * Object id of the Nanshan badminton venue that startDetail opens. The first test expects the
     * name, address, prices, phone and coordinates stored under this id.
     */
    private static final String NANSHAN = "56f1b2c3d4e5f60702000001";

    /**
     * Builds the detail through create, start and resume, then drains the main looper so the venue
     * query has answered before the caller reads any view. The object id picks the venue. The
     * site_id 1001 is what the correction row later hands on, as the first test checks through
     * SiteCorrect_Activity.site_id.
     */
    private SiteDetail_Activity startDetail() {
        // As a list row starts it.
        SiteDetail_Activity.object_id = NANSHAN;
        SiteDetail_Activity.site_id = 1001;
        SiteDetail_Activity activity = Robolectric.buildActivity(SiteDetail_Activity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads a TextView's text by id. It throws ClassCastException if the id belongs to another
     * kind of view, and NullPointerException if the screen has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Walks every row of a loaded detail in turn. Each click is checked against the next started
     * intent, so clicks and reads must stay paired in this order.
     */
    @Test
    public void detailShowsTheVenueAndOpensPhotosMapPhoneAndCorrection() {
        SiteDetail_Activity activity = startDetail();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("南山悦动羽毛球馆", text(activity, R.id.name_tw));
        assertEquals("深圳市南山区科苑路88号", text(activity, R.id.address_tv));
        assertEquals("12片场地", text(activity, R.id.scale_tw));
        assertEquals("工作日：60元/小时", text(activity, R.id.workday_price_tw));
        assertEquals("节假日：80元/小时", text(activity, R.id.weekend_price_tw));
        assertEquals("1/2", text(activity, R.id.index_tw));

        // The pager pages itself, and a photo tap opens the viewer on that photo.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Advancing the clock 2100 ms lets the pager page itself once. It moves from page 0 to
        // page 1, and the index label from 1/2 to 2/2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(activity, R.id.index_tw));
        // Clicking the first child of the pager starts the viewer for a result with request code
        // 100. The two photo URLs are handed over through ViewPager_Activity.imageUrlList.
        pager.getChildAt(0).performClick();
        ShadowActivity.IntentForResult viewer = shadow.getNextStartedActivityForResult();
        assertEquals(ViewPager_Activity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(100, viewer.requestCode);
        assertEquals(2, ViewPager_Activity.imageUrlList.size());
        // Feeds the result back with 100 as the result code and no data intent. The label
        // returning to 1/2 shows the detail resets its position on this result.
        shadow.receiveResult(viewer.intent, 100, null);
        assertEquals("1/2", text(activity, R.id.index_tw));

        // The address row copies the venue's name and coordinates into SiteMap_Activity's statics
        // before starting it. The coordinates are compared exactly, with zero tolerance.
        activity.findViewById(R.id.address_view).performClick();
        assertEquals(SiteMap_Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("南山悦动羽毛球馆", SiteMap_Activity.site_name);
        assertEquals(22.5312, SiteMap_Activity.latitude, 0);
        assertEquals(113.9305, SiteMap_Activity.longitude, 0);

        // The phone row first asks for confirmation. Only the dialog's confirm button starts the
        // dial intent, and its tel: URI carries the venue's stored number.
        activity.findViewById(R.id.phone_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-26000001", dial.getDataString());

        // The correction screen receives both the numeric site_id set by startDetail and the
        // loaded venue name.
        activity.findViewById(R.id.correction_view).performClick();
        assertEquals(SiteCorrect_Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(1001, SiteCorrect_Activity.site_id);
        assertEquals("南山悦动羽毛球馆", SiteCorrect_Activity.site_name);

        // Share opens the share panel (the system chooser, in the stand-in).
        activity.findViewById(R.id.sitedetail_titlebar).findViewById(R.id.right_btn).performClick();
        // Sharing may start other activities before the chooser, so started intents are drained
        // until an ACTION_CHOOSER one appears. If none appears, next ends as null and the
        // following assertion fails with a NullPointerException.
        Intent next;
        do {
            next = shadow.getNextStartedActivity();
        } while (next != null && !Intent.ACTION_CHOOSER.equals(next.getAction()));
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
    }

    /**
     * Uses a venue saved by SitesTest.saveBareVenue, which has no logo, photos or phone. Its
     * object id exists only because that helper idles until the save has finished.
     */
    @Test
    public void venueWithNoLogoOrPhotosStillShowsItsDetails() {
        SiteDetail_Activity.object_id = SitesTest.saveBareVenue().getObjectId();
        SiteDetail_Activity activity = Robolectric.buildActivity(SiteDetail_Activity.class).setup().get();
        idle();
        assertEquals("龙岗新建羽毛球馆", text(activity, R.id.name_tw));
        assertEquals("深圳市龙岗区龙城大道1号", text(activity, R.id.address_tv));
    }

    @Test
    public void unknownVenueLoadsNothingAndItsRowsStayShut() {
        // An id that no venue has makes the load fail with the network toast. The rows then have
        // no venue to pass on: address and correction start nothing, and the phone row's confirm
        // shows the no-number toast instead of dialling.
        SiteDetail_Activity.object_id = "nope";
        SiteDetail_Activity activity = Robolectric.buildActivity(SiteDetail_Activity.class).setup().get();
        idle();
        assertEquals("网络不给力哦", toastText());
        activity.findViewById(R.id.address_view).performClick();
        activity.findViewById(R.id.correction_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.phone_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("未查询到有效电话号码", toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The viewer is primed through its statics, the URL list first and then the index. currentItem
     * 1 opens on the second of three photos, shown as 2/3, and moving to item 2 updates the label
     * to 3/3.
     */
    @Test
    public void photoViewerShowsPositionOfCount() {
        // As the detail's pager starts it.
        ViewPager_Activity.imageUrlList = new ArrayList<String>(List.of("http://a/1.png", "http://a/2.png", "http://a/3.png"));
        ViewPager_Activity.currentItem = 1;
        ViewPager_Activity activity = Robolectric.buildActivity(ViewPager_Activity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(activity, R.id.index_tw));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(activity, R.id.index_tw));
    }

    /**
     * Sets the venue statics and grants fine-location and storage permission. It returns a
     * controller that has not been started, so each test chooses how far to drive the lifecycle.
     * Whether a GPS position exists is left to the caller, through simulateFix.
     */
    private ActivityController<SiteMap_Activity> mapController() {
        // As the detail's address row sets it.
        SiteMap_Activity.site_name = "南山悦动羽毛球馆";
        SiteMap_Activity.site_address = "深圳市南山区科苑路88号";
        SiteMap_Activity.latitude = 22.5312;
        SiteMap_Activity.longitude = 113.9305;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SiteMap_Activity.class);
    }

    @Test
    public void mapPlansEachRouteFromTheFixAndNavigationShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        simulateFix();
        SiteMap_Activity activity = mapController().setup().get();
        idle();
        // SitesTest's @Before does not run in this class. So the stored 22.548 can only have come
        // from the map screen writing the simulated position into the user_info preferences.
        assertEquals(22.548f, app.getSharedPreferences("user_info", 0).getFloat("latitude", 0), 0f);

        BaiduMap map = ((MapView) activity.findViewById(R.id.site_mapview)).getMap();
        // Before any route is asked for, the map centres on the venue.
        assertEquals(22.5312, map.getMapStatus().target.latitude, 1e-9);
        for (int id : new int[] { R.id.car_tv, R.id.bus_tv, R.id.walk_tv }) {
            // Moving the map to 0,0 before each click means the midpoint checks can pass only if
            // this click reframed the map. With the device at 22.548, 114.131 and the venue at
            // 22.5312, 113.9305, the expected centre is about 22.5396, 114.0308. The float
            // literals match the float values kept in preferences.
            map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(0, 0)).build()));
            activity.findViewById(id).performClick();
            idle();
            // The route's start and end markers framed: the map looks between fix and venue.
            assertEquals((22.548f + 22.5312) / 2, map.getMapStatus().target.latitude, 1e-6);
            assertEquals((114.131f + 113.9305) / 2, map.getMapStatus().target.longitude, 1e-6);
            // Each route leaves three overlays, against one in the no-position test. Since the
            // count stays at 3 across all three clicks, each route replaces the previous one
            // instead of adding to it.
            assertEquals(3, ((List<?>) field(map, "overlays")).size());
        }

        // The intent the map started is passed straight to buildActivity, so the navigator is
        // built from exactly what the map sent. Its route label runs from the start label to the
        // venue name, and back finishes it.
        activity.findViewById(R.id.navigate_tv).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteNavigator_Activity.class.getName(), guide.getComponent().getClassName());
        SiteNavigator_Activity navigator = Robolectric.buildActivity(SiteNavigator_Activity.class, guide).setup().get();
        assertEquals("起点 → 南山悦动羽毛球馆", text(navigator, R.id.route_tw));
        navigator.onBackPressed();
        assertTrue(navigator.isFinishing());
    }

    @Test
    public void mapWithoutAFixRefusesRoutesAndNavigation() {
        // No simulateFix here, so the GPS provider reports no position. A route click toasts the
        // locating failure and keeps the single overlay. Navigation shows its own failure toast
        // and starts nothing.
        SiteMap_Activity activity = mapController().setup().get();
        idle();
        BaiduMap map = ((MapView) activity.findViewById(R.id.site_mapview)).getMap();
        activity.findViewById(R.id.car_tv).performClick();
        idle();
        assertEquals("哇哦，定位失败，请确保已经连网，并开启定位权限", toastText());
        assertEquals(1, ((List<?>) field(map, "overlays")).size());
        activity.findViewById(R.id.navigate_tv).performClick();
        assertEquals("定位失败，请确保已经连网，并开启定位权限", toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The map wires no zoom buttons, so it shows none.
        assertFalse(activity.findViewById(R.id.zoomin_btn).isShown());
    }

    @Test
    public void mapLeftBeforeAFixLocatesOnReturn() {
        // The screen is set up, then paused and stopped while no position exists. The position
        // arrives only while the screen is stopped. After restart and resume, a route click yields
        // the usual three overlays, so locating is retried on return.
        ActivityController<SiteMap_Activity> controller = mapController().setup();
        idle();
        controller.pause().stop();
        simulateFix();
        controller.restart().resume();
        idle();
        controller.get().findViewById(R.id.car_tv).performClick();
        idle();
        assertEquals(3, ((List<?>) field(((MapView) controller.get().findViewById(R.id.site_mapview)).getMap(), "overlays")).size());
    }

    @Test
    public void correctionRefusesEmptyFieldsAndSavesARow() {
        // As the detail's correction row sets it.
        SiteCorrect_Activity.site_id = 1001;
        SiteCorrect_Activity.site_name = "南山悦动羽毛球馆";
        SiteCorrect_Activity activity = Robolectric.buildActivity(SiteCorrect_Activity.class).setup().get();
        EditText title_et = (EditText) activity.findViewById(R.id.title_et);
        EditText content_et = (EditText) activity.findViewById(R.id.content_et);
        Button submit = (Button) activity.findViewById(R.id.submit_btn);
        submit.performClick();
        assertEquals("请输入标题", toastText());
        title_et.setText("电话有误");
        submit.performClick();
        assertEquals("请输入详细内容", toastText());
        idle();
        assertEquals(0, rows("SiteCorrect").size());

        // With both fields filled, submit saves one SiteCorrect row. The row holds the site id and
        // name from the statics plus the two texts. Submit also shows the thanks toast and empties
        // the title field.
        content_et.setText("电话已改为0755-26000009");
        submit.performClick();
        idle();
        assertEquals("谢谢参与，奖励一朵小红花", toastText());
        assertEquals("", title_et.getText().toString());
        List<AVObject> saved = rows("SiteCorrect");
        assertEquals(1, saved.size());
        assertEquals(1001, saved.get(0).getInt("site_id"));
        assertEquals("南山悦动羽毛球馆", saved.get(0).getString("site_name"));
        assertEquals("电话有误", saved.get(0).getString("title"));
        assertEquals("电话已改为0755-26000009", saved.get(0).getString("content"));
    }

    /**
     * Queries every row of the class and copies them into the final list from the callback. idle()
     * drains the main looper so the callback has run before the list is returned. This relies on
     * the query reporting back on the main looper.
     */
    private static List<AVObject> rows(String className) {
        final List<AVObject> found = new ArrayList<AVObject>();
        new AVQuery<AVObject>(className).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }
}
