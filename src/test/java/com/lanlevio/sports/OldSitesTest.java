/*
 * Robolectric checks that drive the old venue list, search, detail and map screens one after
 * another against whatever the store answers. Each screen is set up through static fields before
 * it is built, and idle() runs the main looper so answers that are still pending land before any
 * assertion. Two shared helpers from SitesTest add the data: saveBareVenue writes a venue and
 * simulateFix feeds a location. The search check types a query and then clears it before letting
 * any answer arrive, to check that an answer which comes late is ignored.
 */
package com.lanlevio.sports;

import static com.lanlevio.sports.sport.SitesTest.saveBareVenue;
import static com.lanlevio.sports.sport.SitesTest.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lanlevio.sports.sport.SitesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The old root venue list, search, detail and map, on what the program's screens are given too. */
@RunWith(RobolectricTestRunner.class)
public class OldSitesTest {

    /**
     * Runs every task already due on the main looper without moving the clock forward, so posted
     * answers and UI updates land before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVenueWithNoLogoOrPhotosIsListedFoundAndShown() {
        // Keeps the id of the saved venue so the detail screen can be pointed at that same row
        // later in the test.
        String objectId = saveBareVenue().getObjectId();
        // The list screen reads its type from this static field when it is created, so the field
        // must be set before buildActivity.
        SiteList_Activity.site_type = 1;
        SiteList_Activity list = Robolectric.buildActivity(SiteList_Activity.class).setup().get();
        idle();
        // The venue saved above, which has no logo or photos, is expected as the first row, so a
        // venue with missing images must still be listed.
        assertEquals("龙岗新建羽毛球馆", SitesTest.names((ListView) list.findViewById(R.id.sitelist_lv)).get(0));

        SiteSearch_Activity search = Robolectric.buildActivity(SiteSearch_Activity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("龙岗");
        // Typing starts the search; idle() lets its answer fill the list before the names are
        // read.
        idle();
        assertEquals(List.of("龙岗新建羽毛球馆"), SitesTest.names((ListView) search.findViewById(R.id.sitesearch_lv)));

        // The detail screen is chosen by a static id and not by an intent extra, so the field has
        // to be set before setup().
        SiteDetail_Activity.object_id = objectId;
        SiteDetail_Activity detail = Robolectric.buildActivity(SiteDetail_Activity.class).setup().get();
        idle();
        assertEquals("龙岗新建羽毛球馆", ((TextView) detail.findViewById(R.id.name_tw)).getText().toString());
    }

    @Test
    public void searchShowsNothingForTextClearedBeforeItsAnswer() {
        SiteSearch_Activity search = Robolectric.buildActivity(SiteSearch_Activity.class).setup().get();
        EditText search_et = (EditText) search.findViewById(R.id.search_et);
        // The text is set and then cleared with no idle in between, so the answer for the first
        // query arrives only after the field is already empty.
        search_et.setText("福田区");
        search_et.setText("");
        idle();
        // The list must stay empty, which means an answer for text that has since been cleared
        // must not fill it.
        assertEquals(0, ((ListView) search.findViewById(R.id.sitesearch_lv)).getAdapter().getCount());
    }

    @Test
    public void mapLeftBeforeAFixLocatesOnReturn() {
        // As the detail's address row sets it, for 南山悦动羽毛球馆.
        SiteMap_Activity.latitude = 22.5312;
        SiteMap_Activity.longitude = 113.9305;
        // Without the location grant the map screen would not ask for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SiteMap_Activity> controller = Robolectric.buildActivity(SiteMap_Activity.class).setup();
        idle();
        // The screen is stopped before any fix exists, and the fix arrives while it is stopped;
        // the screen has to locate once it comes back.
        controller.pause().stop();
        simulateFix();
        controller.restart().resume();
        idle();
        SiteMap_Activity activity = controller.get();
        // The car button is pressed only after the screen has resumed, so the fix given while it
        // was stopped must still be in use.
        activity.findViewById(R.id.car_tv).performClick();
        idle();
        // The map's private overlays list is read by reflection, and three entries are expected
        // after the car button is pressed.
        assertEquals(3, ((List<?>) SitesTest.field(((MapView) activity.findViewById(R.id.site_mapview)).getMap(), "overlays")).size());
    }
}
