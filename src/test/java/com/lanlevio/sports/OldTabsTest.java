/*
 * Hosts the old sports and more tab fragments inside a bare FragmentActivity and checks what
 * happens when their server answers come late. Two of the checks destroy the host before idle()
 * lets the answers arrive, then check that no toast appeared and no ad flag was stored. The third
 * check raises the stored latest version so that starting the sports tab offers an update. It then
 * confirms the download and expects no apk file, no install screen and the download-error toast.
 * Location permission is granted before each test.
 */
package com.lanlevio.sports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import utility.Common;

/** The old root 运动 and 更多 tabs (nothing in the program hosts them), each in a plain host screen. */
@RunWith(RobolectricTestRunner.class)
public class OldTabsTest {

    /**
     * The application object whose shared preferences, files dir and permission grants these tests
     * read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the host through setup() and then adds the fragment with commitNow, so the fragment's
     * views can be found as soon as this returns; a plain commit would delay that until the looper
     * runs.
     */
    private static ActivityController<FragmentActivity> hosting(Fragment fragment) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void moreTabClosedBeforeTheUpdateAnswerDropsIt() {
        ActivityController<FragmentActivity> host = hosting(new More_Fragment());
        // The row at position 2 sends the request this test is about; the host is then destroyed
        // before idle(), so the answer arrives after destroy and must not show a toast.
        shadowOf((ListView) host.get().findViewById(R.id.settings_lv)).performItemClick(2);
        host.pause().stop().destroy();
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sportsTabClosedBeforeTheVersionAndAdAnswersDropsThem() {
        // The host is destroyed right after being created, so the version and ad answers come in
        // with no live fragment and must not write the displatAD preference.
        hosting(new Sports_Fragment()).pause().stop().destroy();
        idle();
        assertFalse(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("displatAD"));
    }

    @Test
    public void failedUpdateDownloadInstallsNothing() {
        // Raises latest_vcode on the stored VersionInfo row to 2, so the next sports tab start
        // sees a newer version and offers the update.
        new AVQuery<AVObject>("VersionInfo").getInBackground(Common.APP_versionInfo_objectID, new GetCallback<AVObject>() {
            public void done(AVObject info, AVException e) {
                info.put("latest_vcode", 2);
                info.saveInBackground((SaveCallback) null);
            }
        });
        // The fetch and the save both answer only once the looper runs, so this idle() has to come
        // before the fragment is hosted.
        idle();
        // Deletes the cached file and any apk left by an earlier test, so the checks below see
        // only what this download produces.
        new File(app.getFilesDir(), "avoscloud_files/seed-placeholder.bin").delete();
        new File(Common.Main_Path, "iLoveSports.apk").delete();
        ActivityController<FragmentActivity> host = hosting(new Sports_Fragment());
        idle();
        // Confirms the update dialog that the raised version opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertFalse(new File(Common.Main_Path, "iLoveSports.apk").exists());
        // No install screen may start after a failed download.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
    }
}
