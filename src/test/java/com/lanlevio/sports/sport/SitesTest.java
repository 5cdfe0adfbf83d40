/*
 * Tests the venue list with its district, type and order pickers, the nearby-venues map and the
 * venue search, and holds static helpers that SiteDetailTest reuses. Before each test, a position
 * at 22.548, 114.131 is written into the user_info preferences, which the list's distances and
 * nearest ordering follow. simulateFix instead feeds the same point through the location manager,
 * for screens that ask it directly. Screens are started by setting their public static fields,
 * then driven with clicks and idle() so background queries answer before assertions. names, pick
 * and field read list contents, option dialogs and private map state.
 */
package com.lanlevio.sports.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lanlevio.sports.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The venue list with its pickers, the nearby map and the search, started as the 运动 tab starts them. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    /**
     * commit() writes synchronously, so the values are in place before any activity reads them.
     * The two floats are the same coordinates that simulateFix reports.
     */
    @Before
    public void storeFix() {
        // The 运动 tab stores its fix like this; here it is at 罗湖翔羽羽毛球馆.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putFloat("latitude", 22.548f).putFloat("longitude", 114.131f).commit();
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock. Delayed tasks such
     * as timers need idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the message of the newest toast from its custom layout's msg_tv. It fails with a
     * NullPointerException if no toast has been shown. If an earlier toast is still the latest, it
     * returns that toast's text, which is why the search test resets toasts before checking again.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_tv)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static List<String> names(ListView lv) {
        // Unwraps the load-more footer's adapter so the footer row is not counted. Each remaining
        // item is a map whose name key holds the venue name.
        ListAdapter adapter = lv.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) // the load-more footer
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) ((Map<String, Object>) adapter.getItem(i)).get("name"));
        }
        return names;
    }

    /** Clicks the row with this label in the options dialog the button opened. */
    static void pick(Activity activity, int buttonId, String label) {
        // Opens the dialog and idles so its options exist before the latest dialog is read.
        activity.findViewById(buttonId).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = (ListView) dialog.findViewById(R.id.options_lv);
        // Each option view is built through getView so its label can be read. The first exact
        // match is clicked, with its index as both position and id, then idled so the reload it
        // triggers finishes. If no label matches, an AssertionError names the missing option.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (((TextView) row.findViewById(R.id.content_tv)).getText().toString().equals(label)) {
                options.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /** What a map stand-in keeps and shows no getter for (its overlays, listener, window). */
    public static Object field(Object target, String name) {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses. Any
        // reflection failure becomes an AssertionError, so the test fails at the call.
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's position: a GPS fix at 罗湖翔羽羽毛球馆. */
    public static void simulateFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.548);
        fix.setLongitude(114.131);
        // Both time fields are set to now because a Location without them is not complete. The
        // provider is enabled before the location is simulated.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** A badminton venue on sale in 深圳, entered with no logo, photos or phone yet. */
    public static AVObject saveBareVenue() {
        // Saved on sale in 深圳 with type 1 and weight 99, so both the badminton list and search can
        // find it. saveInBackground takes no callback, so the idle() that follows is what lets the
        // object have its id when it is returned.
        AVObject site = new AVObject("Site");
        site.put("is_onsell", true);
        site.put("city_name", "深圳");
        site.put("type", 1);
        site.put("weight", 99);
        site.put("place", new AVGeoPoint(22.72, 114.25));
        site.put("site_id", 1099);
        site.put("name", "龙岗新建羽毛球馆");
        site.put("address", "深圳市龙岗区龙城大道1号");
        site.saveInBackground(null);
        idle();
        return site;
    }

    private Sites_Activity startBadminton() {
        // site_type 1 is set before building, and the type button then reads 羽毛球, so 1 is the
        // badminton type.
        Sites_Activity.site_type = 1;
        Sites_Activity activity = Robolectric.buildActivity(Sites_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Sites_Activity.class)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void badmintonListsOnSaleVenuesAndNearestSortsByStoredFix() {
        // The default order is by weight and leaves out the venue that is not on sale. The first
        // row's 20.68 km agrees with the distance from the stored position to 22.5312, 113.9305:
        // 0.2005° of longitude is about 20.6 km at this latitude, and 0.0168° of latitude is about
        // 1.9 km.
        Sites_Activity activity = startBadminton();
        ListView lv = (ListView) activity.findViewById(R.id.sitelist_lv);
        assertEquals("羽毛球", ((Button) activity.findViewById(R.id.type_btn)).getText().toString());
        // By weight; 宝安 is not on sale.
        assertEquals(List.of("南山悦动羽毛球馆", "福田中心羽毛球馆", "罗湖翔羽羽毛球馆"), names(lv));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("南山悦动羽毛球馆", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("深圳市南山区科苑路88号", ((TextView) row.findViewById(R.id.address_tv)).getText().toString());
        assertEquals("20.68 km", ((TextView) row.findViewById(R.id.distance_tv)).getText().toString());

        // Nearest order puts 罗湖 first at 0.00 km, because the stored position lies on that venue.
        pick(activity, R.id.order_btn, "离我最近");
        assertEquals("离我最近", ((Button) activity.findViewById(R.id.order_btn)).getText().toString());
        assertEquals(List.of("罗湖翔羽羽毛球馆", "福田中心羽毛球馆", "南山悦动羽毛球馆"), names(lv));

        assertEquals("0.00 km", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.distance_tv)).getText().toString());
        // Returning to the default order before asking for lowest price shows that the price order
        // comes from the price sort itself. Otherwise it could be left over from the nearest
        // order, which it happens to equal.
        pick(activity, R.id.order_btn, "默认排序");
        pick(activity, R.id.order_btn, "价格最低");
        assertEquals(List.of("罗湖翔羽羽毛球馆", "福田中心羽毛球馆", "南山悦动羽毛球馆"), names(lv));
    }

    @Test
    public void districtAndTypePickersNarrowTheList() {
        Sites_Activity activity = startBadminton();
        ListView lv = (ListView) activity.findViewById(R.id.sitelist_lv);
        // The districts are the City rows of 深圳, the list's city when none is stored.
        activity.findViewById(R.id.district_btn).performClick();
        idle();
        ListView options = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.options_lv);
        assertEquals(5, options.getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A district pick keeps the type and a type pick keeps the district. 全部 then drops the
        // district filter, leaving the three basketball venues.
        pick(activity, R.id.district_btn, "福田区");
        assertEquals(List.of("福田中心羽毛球馆"), names(lv));
        pick(activity, R.id.type_btn, "篮球");
        assertEquals(List.of("福田跃动篮球馆"), names(lv));
        pick(activity, R.id.district_btn, "全部");
        assertEquals(List.of("南山海岸篮球馆", "福田跃动篮球馆", "罗湖锐动篮球馆"), names(lv));

        // A row opens its detail; the map button opens the nearby map of the chosen type.
        shadowOf(activity).clearNextStartedActivities();
        lv.performItemClick(null, 1, 1);
        assertEquals(SiteDetail_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("56f1b2c3d4e5f60702000006", SiteDetail_Activity.object_id);
        assertEquals(2002, SiteDetail_Activity.site_id);
        activity.findViewById(R.id.sitelist_titlebar).findViewById(R.id.right_btn).performClick();
        assertEquals(SiteOnMap_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, SiteOnMap_Activity.site_type);
    }

    @Test
    public void nearbyMapShowsNearestVenuesAndAMarkerWindowOpensTheDetail() {
        // Type 1 opens the nearby map for badminton. All four badminton venues are drawn,
        // including the one not on sale, and the map centres on the stored position at zoom 15.
        SiteOnMap_Activity.site_type = 1;
        SiteOnMap_Activity activity = Robolectric.buildActivity(SiteOnMap_Activity.class).setup().get();
        idle();
        BaiduMap map = ((MapView) activity.findViewById(R.id.sites_mapview)).getMap();
        List<?> overlays = (List<?>) field(map, "overlays");
        // Every badminton venue, on sale or not, the nearest framed first.
        assertEquals(4, overlays.size());
        assertEquals(22.548, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(15f, map.getMapStatus().zoom, 0f);

        // The private marker listener and info window are read by reflection. A click on the
        // fourth marker must be consumed (returning true) and must open a window whose click
        // starts the detail for site 1004.
        Marker marker = (Marker) overlays.get(3);
        BaiduMap.OnMarkerClickListener listener = (BaiduMap.OnMarkerClickListener) field(map, "markerClickListener");
        assertTrue(listener.onMarkerClick(marker));
        InfoWindow window = (InfoWindow) field(map, "infoWindow");
        ((InfoWindow.OnInfoWindowClickListener) field(window, "listener")).onInfoWindowClick();
        assertEquals(SiteDetail_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1004, SiteDetail_Activity.site_id);
    }

    @Test
    public void searchFindsAVenueByPartOfItsName() {
        SiteSearch_Activity activity = Robolectric.buildActivity(SiteSearch_Activity.class).setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.sitesearch_lv);
        Button search_btn = (Button) activity.findViewById(R.id.search_btn);
        // A tap with no text only toasts the hint.
        search_btn.performClick();
        assertEquals("请输入场馆名称、地址等", toastText());

        EditText search_et = (EditText) activity.findViewById(R.id.search_et);
        // Typing alone runs the search once the looper is idled. Matches come from the name, the
        // pinyin spelling or the address.
        search_et.setText("翔羽");
        idle();
        assertEquals(List.of("罗湖翔羽羽毛球馆"), names(lv));
        // Name, spell name or address.
        search_et.setText("lanqiu");
        idle();
        assertEquals(3, lv.getAdapter().getCount());
        search_et.setText("福田区");
        idle();
        assertEquals(List.of("福田中心羽毛球馆", "福田跃动篮球馆"), names(lv));

        search_et.setText("溜冰");
        idle();
        assertEquals(0, lv.getAdapter().getCount());
        // The toast is reset so the no-result text read below can only come from this button tap.
        ShadowToast.reset();
        search_btn.performClick();
        idle();
        assertEquals("没有搜到结果，换个关键词试试", toastText());

        search_et.setText("翔羽");
        idle();
        // A found row opens its detail with site id 1003. The title bar's map button opens the
        // nearby map with site_type 0, since search has no chosen type.
        lv.performItemClick(null, 0, 0);
        assertEquals(SiteDetail_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1003, SiteDetail_Activity.site_id);
        activity.findViewById(R.id.sitesearch_titlebar).findViewById(R.id.right_btn).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, SiteOnMap_Activity.site_type);
        // Clearing the text empties the list at once, without idling.
        search_et.setText("");
        assertEquals(0, lv.getAdapter().getCount());
        assertFalse(activity.isFinishing());
        // Text typed and cleared before its answer came shows nothing.
        search_et.setText("福田区");
        search_et.setText("");
        idle();
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void aVenueWithNoLogoIsListedAndFound() {
        // The logo-less venue, with weight 99, is expected at the top of the default list, and
        // search finds it by 龙岗.
        saveBareVenue();
        Sites_Activity activity = startBadminton();
        assertEquals("龙岗新建羽毛球馆", names((ListView) activity.findViewById(R.id.sitelist_lv)).get(0));
        SiteSearch_Activity search = Robolectric.buildActivity(SiteSearch_Activity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("龙岗");
        idle();
        assertEquals(List.of("龙岗新建羽毛球馆"), names((ListView) search.findViewById(R.id.sitesearch_lv)));
    }
}
