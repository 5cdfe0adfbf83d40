/*
 * Checks the old venue list, map and tip screens, which use the same layouts as the program's own.
 * Each screen is set up through static fields before it is built. idle() moves the main looper's
 * clock on by 50 ms so that delayed posts run as well. The list check reads names by asking the
 * adapter for a view of each row. The map check reads the zoom level straight from the map status
 * after each button press.
 */
package com.lanlevio.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The old root venue list, map and tip screens, which share their layouts with the program's. */
@RunWith(RobolectricTestRunner.class)
public class OldTwinsTest {

    /**
     * Moves the clock forward 50 ms as well as draining the looper, so tasks posted with a short
     * delay also run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void venueListShowsTheOnSaleVenuesOfItsTypeInTheDefaultCity() {
        SiteList_Activity.site_type = 1;
        SiteList_Activity activity = Robolectric.buildActivity(SiteList_Activity.class).setup().get();
        idle();
        ListView lv = (ListView) activity.findViewById(R.id.sitelist_lv);
        List<String> names = new ArrayList<>();
        // The loop stops before the footer rows, because lv.getCount() counts footers but they
        // carry no venue name.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++)
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name_tv)).getText().toString());
        // Only these three venues, in this order, are expected for type 1 in the default city.
        assertEquals(List.of("南山悦动羽毛球馆", "福田中心羽毛球馆", "罗湖翔羽羽毛球馆"), names);
    }

    @Test
    public void mapZoomButtonsShowAndZoom() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SiteMap_Activity.site_name = "南山悦动羽毛球馆";
        SiteMap_Activity.site_address = "深圳市南山区科苑路88号";
        SiteMap_Activity.latitude = 22.5312;
        SiteMap_Activity.longitude = 113.9305;
        // The map screen reads the name, address and coordinates from the static fields set above,
        // so they must all be set before setup().
        SiteMap_Activity activity = Robolectric.buildActivity(SiteMap_Activity.class).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.site_mapview)).getMap();
        View zoomIn = activity.findViewById(R.id.zoomin_btn);
        assertTrue(zoomIn.isShown());
        zoomIn.performClick();
        // One zoom-in gives 18 and two zoom-outs then give 16, so each button moves by one level
        // from a start of 17.
        assertEquals(18f, map.getMapStatus().zoom, 0f);
        activity.findViewById(R.id.zoomout_btn).performClick();
        activity.findViewById(R.id.zoomout_btn).performClick();
        assertEquals(16f, map.getMapStatus().zoom, 0f);
    }

    @Test
    public void tipShowsItsPictureThroughCube() {
        // The tip is chosen through a static id, which must be set before the screen is built.
        TipsDetail_Activity.object_id = "5701c3d4e5f6071803000002";
        TipsDetail_Activity activity = Robolectric.buildActivity(TipsDetail_Activity.class).setup().get();
        idle();
        assertEquals("跑步后拉伸大腿前后侧和小腿，每个动作保持20到30秒。", ((TextView) activity.findViewById(R.id.content_tv)).getText().toString());
        ImageView picture = (ImageView) activity.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The drawable is checked only after a new layout pass and an idle(), which give the
        // picture's load time to finish once the view has a size.
        picture.requestLayout();
        idle();
        assertNotNull(picture.getDrawable());
    }
}
