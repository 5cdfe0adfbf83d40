/*
 * Robolectric checks of the ad screen. After setup and a drained main looper, the background
 * layout holds exactly one banner that has one child of its own, and a click on the background
 * shows a dialog. Pressing back and destroying the activity leaves the banner with no children.
 */
package com.lanlevio.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The old AD screen (nothing in the program opens it): a banner at the bottom, an interstitial on a tap. */
@RunWith(RobolectricTestRunner.class)
public class AD_ActivityTest {

    @Test
    public void showsOneBannerAndATapPopsTheInterstitial() {
        AD_Activity ad = Robolectric.buildActivity(AD_Activity.class).setup().get();
        // Runs the main looper's pending tasks, so work posted during setup is done before
        // anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup background = (ViewGroup) ad.findViewById(R.id.adbg_layout);
        assertEquals(1, background.getChildCount());
        BannerView banner = (BannerView) background.getChildAt(0);
        assertEquals(1, banner.getChildCount());

        background.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently created dialog, which here is the one the
        // click brought up.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
    }

    @Test
    public void closedScreenDestroysItsBanner() {
        ActivityController<AD_Activity> ad = Robolectric.buildActivity(AD_Activity.class).setup();
        BannerView banner = (BannerView) ((ViewGroup) ad.get().findViewById(R.id.adbg_layout)).getChildAt(0);
        // Back is clicked before the lifecycle ends, so both the screen's own close path and its
        // destruction run.
        ad.get().findViewById(R.id.back_btn).performClick();
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // An emptied banner is what this test takes as proof that the screen released it.
        assertEquals(0, banner.getChildCount());
    }
}
