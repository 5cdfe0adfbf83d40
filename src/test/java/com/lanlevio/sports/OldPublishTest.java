/*
 * Drives the publish screen end to end. The image button opens a dialog whose album button starts
 * the picture chooser for a result. A generated 700x500 JPEG is returned as that result, and the
 * screen then starts the image editor with an output path. The editor's result is fed back, and
 * the test waits for the progress dialog to close. It then fills the text fields and presses
 * publish twice: first with the edited file moved away, then with it restored. It checks each
 * toast and finally queries the stored Publish record for the uploaded image's width and height
 * metadata.
 */
package com.lanlevio.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.xinlan.imageedit.editimage.EditImageActivity;
import com.xinlan.imageedit.picchooser.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The old root Publish_Activity, kept in the build: album, xinlan editor, sampled size, publish. */
@RunWith(RobolectricTestRunner.class)
public class OldPublishTest {

    static void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void albumPhotoIsEditedSampledToTheScreenAndPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that the screen's storage check passes without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Publish_Activity publish = Robolectric.buildActivity(Publish_Activity.class).setup().get();
        View form = publish.getWindow().getDecorView();
        shadowOf(publish).setCurrentFocus(form.findViewById(R.id.content_et));
        form.findViewById(R.id.content_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), pick.intent.getComponent().getClassName());

        // a 700x500 photo on a 320x470 screen: sample floor(500/470 + 1.2) = 2
        File photo = new File(app.getCacheDir(), "album.jpg");
        ImageIO.write(new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The chooser's result carries the picture's path under "imgPath", the extra the screen
        // reads.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imgPath", photo.getPath()));
        ShadowActivity.IntentForResult edit = shadowOf(publish).getNextStartedActivityForResult();
        assertTrue(edit.intent.getStringExtra("extra_output").matches(".*/a\\d{17}\\.jpg"));
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        // The editor's own result code and intent are handed back to the screen as if the editor
        // had finished.
        shadowOf(publish).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Polls at most 200 times: each round sleeps 20 ms of real time so background work can
        // advance, then idles the looper so its posted results run.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }

        ((TextView) form.findViewById(R.id.content_et)).setText("老版本也能发");
        ((TextView) form.findViewById(R.id.name_et)).setText("老用户");

        // the edited file went missing: the progress closes and the user is told; with it back, publish works
        File edited = new File(edit.intent.getStringExtra("extra_output"));
        File away = new File(edited.getPath() + ".away");
        // The rename must succeed, or the missing-file case would not actually be tested.
        assertTrue(edited.renameTo(away));
        form.findViewById(R.id.right_btn).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("亲，Show一张美图吧", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_tv)).getText());
        assertTrue(away.renameTo(edited));
        form.findViewById(R.id.right_btn).performClick();
        idle();
        assertEquals("发布成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_tv)).getText());
        final List<AVObject> found = new ArrayList<>();
        new AVQuery<AVObject>("Publish").whereEqualTo("name", "老用户").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        // Lets the query's callback run before the list is read.
        idle();
        // 350x250 is the 700x500 photo halved by the sample size 2 worked out in the comment
        // above.
        assertEquals(350, found.get(0).getAVFile("img").getMetaData("width"));
        assertEquals(250, found.get(0).getAVFile("img").getMetaData("height"));
    }
}
