/*
 * Runs the circle feed from end to end: posting, liking, commenting, sharing, deleting, paging and
 * refreshing against the store the program talks to. setUp writes a fixed imei into user_info;
 * posts made by the tests carry that imei, so they can be found with rows() and show their owner's
 * delete button. openFeed opens Tab_Activity and switches to the feed. The started helper checks
 * the screen that was started for a result and builds it from that same intent, and
 * backFromComments hands the result back to the host by hand. idle() moves the clock forward 50 ms
 * and runs due tasks, and nearly every helper calls it so that store answers land before the next
 * assertion.
 */
package com.lanlevio.sports.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.AVException;
import com.lanlevio.sports.R;
import com.lanlevio.sports.Tab_Activity;
import com.lanlevio.sports.sport.ViewPager_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

import utility.Utilities;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * The imei of the test user; posts made by the tests carry it, and the feed shows a delete
     * button only on rows that match it.
     */
    static final String IMEI = "860000000000009";
    Application app;
    Tab_Activity host;
    Publishs_Fragment feed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // commit() writes at once, so the imei is in place before any screen reads it.
        app.getSharedPreferences("user_info", 0).edit().putString("imei", IMEI).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String toast() {
        // The program's toasts use a custom view, so the text is read from its msg_tv and not from
        // the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_tv)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(View v, int id) {
        // The assertion makes sure the view really had a click listener; performClick returns
        // false when it has none.
        assertTrue(v.findViewById(id).performClick());
        idle();
    }

    /** The feed of the 运动圈 tab in Tab_Activity. */
    void openFeed() {
        host = Robolectric.buildActivity(Tab_Activity.class).setup().get();
        click(host.getWindow().getDecorView(), R.id.tab_circle_tv);
        // Index 1 is the feed fragment, added when the circle tab is first opened; clearing the
        // started activities makes sure started() later sees only what the test itself causes.
        feed = (Publishs_Fragment) host.getSupportFragmentManager().getFragments().get(1);
        shadowOf(host).clearNextStartedActivities();
    }

    ListView list() {
        return (ListView) feed.getView().findViewById(R.id.circlelist_lv);
    }

    View row(int position) {
        // Runs pending work first so the list has laid out its rows before a child is read.
        idle();
        ListView lv = list();
        // ListView children are only the visible rows, counted from the first visible one, so a
        // position in the adapter is shifted by getFirstVisiblePosition().
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** The screen the last request started, made from that request. */
    <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // A fragment that starts a screen for a result through FragmentActivity has its own code
        // kept in the low 16 bits, with the fragment's index above them, so the mask leaves only
        // the code the fragment passed.
        assertEquals(requestCode, next.requestCode & 0xffff);
        T activity = Robolectric.buildActivity(type, next.intent).setup().get();
        idle();
        return activity;
    }

    static File photo(Application app, int w, int h) throws Exception {
        // The width and height go into the file name, so photos of different sizes never overwrite
        // each other in the cache dir.
        File f = new File(app.getCacheDir(), "p" + w + "x" + h + ".jpg");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static List<AVObject> rows(String table, String key, Object value) {
        final List<AVObject> found = new ArrayList<>();
        // The query's callback runs only once idle() below lets it, so found is filled before it
        // is returned.
        new AVQuery<AVObject>(table).whereEqualTo(key, value).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    /** Picks a photo from the album through the image square's sheet. */
    void pickFromAlbum(Publish_Activity publish, File file) {
        shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.content_et)); // the text field the user typed in
        click(publish.getWindow().getDecorView(), R.id.content_iv);
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.getWindow().getDecorView(), R.id.choose_album_btn);
        Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Hands the picked file back as the data Uri of a successful result for the gallery
        // request.
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    PublishComments_Activity openComments() {
        click(row(0), R.id.comment_view);
        // Tapping a row's comment area starts the comments screen for request 20.
        return started(host, PublishComments_Activity.class, 20);
    }

    /** Back from the comments screen; Tab_Activity hands result 21 of request 20 on to the feed. */
    void backFromComments(PublishComments_Activity comments) {
        click(comments.getWindow().getDecorView(), R.id.back_btn);
        assertEquals(21, shadowOf(comments).getResultCode());
        // The result is passed to the host together with the intent that started the comments
        // screen, so the host matches it to request 20.
        shadowOf(host).receiveResult(comments.getIntent(), 21, shadowOf(comments).getResultIntent());
        idle();
    }

    @Test
    public void photoPostIsPublishedLikedCommentedAndDeleted() throws Exception {
        openFeed();
        // The adapter's last item is the load-more footer, so one is subtracted to count posts:
        // two are expected in the store at the start.
        assertEquals(2, list().getAdapter().getCount() - 1);
        assertEquals("夜跑达人", text(row(0), R.id.name_tv));
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_btn).getVisibility()); // not mine

        // publish: "+" opens Publish_Activity for request 30
        click(feed.getView(), R.id.right_btn);
        Publish_Activity publish = started(host, Publish_Activity.class, 30);
        View form = publish.getWindow().getDecorView();
        pickFromAlbum(publish, photo(app, 240, 180));
        ((TextView) form.findViewById(R.id.content_et)).setText("深圳湾日落跑");
        ((TextView) form.findViewById(R.id.name_et)).setText("跑者");
        click(form, R.id.right_btn);
        assertEquals("发布成功", toast());
        List<AVObject> mine = rows("Publish", "imei", IMEI);
        assertEquals(1, mine.size());
        // The stored image carries the picked photo's size, 240 by 180, as metadata.
        assertEquals(240, mine.get(0).getAVFile("img").getMetaData("width"));
        assertEquals(180, mine.get(0).getAVFile("img").getMetaData("height"));
        click(form, R.id.back_btn);
        // Leaving the form returns result 31 with has_new_item set, which the host passes to the
        // feed so that it reloads.
        assertEquals(31, shadowOf(publish).getResultCode());
        Intent result = shadowOf(publish).getResultIntent();
        assertTrue(result.getBooleanExtra("has_new_item", false));
        shadowOf(host).receiveResult(publish.getIntent(), 31, result);
        idle();

        // the new post heads the feed, with the delete button of its owner
        assertEquals(3, list().getAdapter().getCount() - 1);
        assertEquals("跑者", text(row(0), R.id.name_tv));
        assertEquals("深圳湾日落跑", text(row(0), R.id.info_tv));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.delete_btn).getVisibility());

        // like
        click(row(0), R.id.praise_view);
        // A new post starts with no likes, so one like shows as "1".
        assertEquals("1", text(row(0), R.id.praisenum_tv));

        // two comments
        PublishComments_Activity comments = openComments();
        View screen = comments.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_tw).getVisibility());
        for (String c : new String[]{"好图", "一起跑"}) {
            ((TextView) screen.findViewById(R.id.input_et)).setText(c);
            click(screen, R.id.send_btn);
            assertEquals("评论成功", toast());
        }
        ListView commentList = (ListView) screen.findViewById(R.id.commentlist_lv);
        assertEquals(2, commentList.getAdapter().getCount());
        idle();
        // The comment sent last, "一起跑", is at the top, so the newest comment comes first.
        assertEquals("一起跑", text(commentList.getChildAt(0), R.id.content_tv));
        backFromComments(comments);
        assertEquals("2", text(row(0), R.id.commentnum_tv));
        assertEquals("1", text(row(0), R.id.praisenum_tv));

        // delete one comment with a long press
        comments = openComments();
        screen = comments.getWindow().getDecorView();
        commentList = (ListView) screen.findViewById(R.id.commentlist_lv);
        idle();
        // The long press is called on the listener directly, on the first row, which is the
        // comment "一起跑" added by this user.
        commentList.getOnItemLongClickListener().onItemLongClick(commentList, commentList.getChildAt(0), 0, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirm_btn);
        assertEquals("删除成功", toast());
        assertEquals(1, commentList.getAdapter().getCount());
        // Deleting a comment also lowers comment_num on the stored post, from 2 to 1.
        assertEquals(1, rows("Publish", "imei", IMEI).get(0).getInt("comment_num"));
        backFromComments(comments);
        assertEquals("1", text(row(0), R.id.commentnum_tv));

        // delete the post after the confirm
        click(row(0), R.id.delete_btn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirm_btn);
        assertEquals(0, rows("Publish", "imei", IMEI).size());
        // After the post is deleted the feed is back to its two starting posts, with 夜跑达人 at the
        // top.
        assertEquals(2, list().getAdapter().getCount() - 1);
        assertEquals("夜跑达人", text(row(0), R.id.name_tv));
    }

    @Test
    public void publishRefusesAMissingPhotoAndTextOrNameOfWrongLength() throws Exception {
        // The form is built directly without an intent, because only its checks are tested here.
        Publish_Activity publish = Robolectric.buildActivity(Publish_Activity.class).setup().get();
        View form = publish.getWindow().getDecorView();
        TextView content = (TextView) form.findViewById(R.id.content_et);
        TextView name = (TextView) form.findViewById(R.id.name_et);
        shadowOf(publish).setCurrentFocus(content);
        content.setText("有图才行");
        name.setText("跑者");
        click(form, R.id.right_btn);
        // The photo is checked first, so a text and a name that are both valid are still refused
        // while there is no photo.
        assertEquals("亲，Show一张美图吧", toast());

        // cancel only closes the sheet; the camera writes c<time>.jpg under Common.Pic_Path
        click(form, R.id.content_iv);
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.getWindow().getDecorView(), R.id.cancel_btn);
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(publish).getNextStartedActivity());
        click(form, R.id.content_iv);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.take_picture_btn);
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is asked to write to a file whose path comes from EXTRA_OUTPUT; the test
        // writes a 64 by 48 JPEG there itself and then reports RESULT_OK with no data.
        File shot = new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(shot.getName().matches("c\\d{17}\\.jpg"));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        // Each row holds a content, a name and the toast expected for it: an empty content, 61
        // characters of content, an empty name and a 16-character name are each refused.
        String[][] refused = {{"", "跑者", "亲，不说点什么嘛"}, {new String(new char[61]).replace('\0', '字'), "跑者", "哇哦，说的好像有点多哦"},
                {"有图了", "", "大侠，给我签个名吧"}, {"有图了", new String(new char[16]).replace('\0', '名'), "您的大名有点长，人家记不住"}};
        for (String[] r : refused) {
            content.setText(r[0]);
            name.setText(r[1]);
            click(form, R.id.right_btn);
            assertEquals(r[2], toast());
        }
        // No refused attempt may have saved a row.
        assertEquals(0, rows("Publish", "name", "跑者").size());

        // 60 and 15 characters are taken; the back key returns has_new_item
        String sixty = new String(new char[60]).replace('\0', '字');
        content.setText(sixty);
        name.setText(new String(new char[15]).replace('\0', '名'));
        click(form, R.id.right_btn);
        assertEquals("发布成功", toast());
        assertEquals(1, rows("Publish", "content", sixty).size());
        // The back key must give the same result 31 with has_new_item as the back button does.
        publish.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(31, shadowOf(publish).getResultCode());
        assertTrue(shadowOf(publish).getResultIntent().getBooleanExtra("has_new_item", false));
    }

    static void post(Application app, String name, int w, int h, boolean onShow) throws Exception {
        // The file itself is only 8 by 8, but the width and height written as metadata are w and
        // h, and the feed sizes each photo from that metadata.
        AVFile img = AVFile.withAbsoluteLocalPath("x.jpg", photo(app, 8, 8).getPath());
        img.addMetaData("width", w);
        img.addMetaData("height", h);
        AVObject o = new AVObject("Publish");
        // This imei differs from the test user's, so these posts never show a delete button.
        o.put("imei", "860000000000003");
        o.put("name", name);
        o.put("pIndex", 1);
        // A post with is_onshow false must never appear in the feed.
        o.put("is_onshow", onShow);
        o.put("img", img);
        o.saveInBackground(null);
        idle();
    }

    /** The right button's 发布 lies on one line, inside the button less its padding. */
    static void assertPublishWordFits(Activity publish) {
        Button publishButton = publish.findViewById(R.id.right_btn);
        assertEquals("发布", publishButton.getText().toString());
        assertEquals(1, publishButton.getLayout().getLineCount());
        // The space for the text is the button's width less its total left and right padding.
        float room = publishButton.getWidth() - publishButton.getTotalPaddingLeft() - publishButton.getTotalPaddingRight();
        assertTrue(publishButton.getPaint().measureText("发布") <= room);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishButtonsShowTheirWordWholeWhileArtButtonsKeepTheirSize() {
        openFeed();
        View add = feed.getView().findViewById(R.id.right_btn);
        // Native graphics mode is used so that views get real sizes and text is really measured.
        assertEquals(32, add.getWidth()); // 32dp at density 1
        assertEquals(32, add.getHeight());
        click(feed.getView(), R.id.right_btn);
        assertPublishWordFits(started(host, Publish_Activity.class, 30));
        // The root-package Publish_Activity is checked in the same way as the circle one.
        assertPublishWordFits(Robolectric.buildActivity(com.lanlevio.sports.Publish_Activity.class).setup().get());
    }

    @Test
    public void feedPagesTenOnShowPostsAndSizesPhotosByTheirWidth() throws Exception {
        // Eleven posts that are shown, and later one hidden post; together with the two already
        // stored that makes 13 that can be shown.
        int[][] sizes = {{400, 200}, {300, 100}, {250, 100}, {200, 100}, {100, 50}, {100, 50}, {100, 50}, {100, 50}, {100, 50}, {100, 50}, {100, 50}};
        for (int[] wh : sizes)
            post(app, "w" + wh[0], wh[0], wh[1], true);
        post(app, "hidden", 100, 50, false);
        openFeed();
        ListView lv = list();
        assertEquals(320, Utilities.getScreen(host).widthPixels);
        // The first page holds ten posts.
        assertEquals(10, lv.getAdapter().getCount() - 1);

        // tapping the footer loads the next page; the hidden post never shows
        lv.getAdapter().getView(10, null, lv).performClick();
        idle();
        // The second page adds the remaining three, 11 + 2 = 13 in total, and the hidden post is
        // left out.
        assertEquals(13, lv.getAdapter().getCount() - 1);
        // The oldest stored post, 羽毛球小将, is last.
        assertEquals("羽毛球小将", ((Map<?, ?>) lv.getAdapter().getItem(12)).get("name"));
        Map<String, View> byName = new HashMap<>();
        for (int i = 0; i < 13; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            byName.put(text(row, R.id.name_tv), row);
        }
        assertNull(byName.get("hidden"));
        // W = 320: wider than W fits W; above 0.9W as is; above 0.76W x1.1; above 0.6W x1.3; else x1.6
        int[][] shown = {{400, 320, 160}, {300, 300, 100}, {250, 275, 110}, {200, 260, 130}, {100, 160, 80}};
        for (int[] e : shown) {
            View photo = byName.get("w" + e[0]).findViewById(R.id.content_iv);
            assertEquals(e[1], photo.getLayoutParams().width);
            assertEquals(e[2], photo.getLayoutParams().height);
        }
    }

    @Test
    public void feedOfflineSaysSoAndShowsNothing() {
        // A null active network is how the program sees being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openFeed();
        assertEquals("网络不给力哦", toast());
        // Offline, the feed holds no posts and only the footer row.
        assertEquals(0, list().getAdapter().getCount() - 1);
    }

    @Test
    public void offlineLoadMoreAndRefreshEndSoTheyCanBeTriedAgain() throws Exception {
        for (int i = 0; i < 10; i++)
            post(app, "p" + i, 100, 50, true);
        openFeed();
        ListView lv = list();
        PtrFrameLayout ptr = (PtrFrameLayout) feed.getView().findViewById(R.id.ptr_frame);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so the same connection can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        assertEquals(10, lv.getAdapter().getCount() - 1);

        // offline the footer tap and the pull each say so and end
        net.setActiveNetworkInfo(null);
        lv.getAdapter().getView(10, null, lv).performClick();
        idle();
        assertEquals("网络不给力哦", toast());
        ptr.autoRefresh(true, 0); // a pull with no animation
        // Two seconds is enough time for the refresh to end, and it must not stay in its
        // refreshing state when offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ptr.isRefreshing());

        // back online both work again
        net.setActiveNetworkInfo(online);
        lv.getAdapter().getView(10, null, lv).performClick();
        idle();
        // Back online, the footer tap loads the two older stored posts: 10 + 2 = 12.
        assertEquals(12, lv.getAdapter().getCount() - 1);
        post(app, "新帖", 100, 50, true);
        ptr.autoRefresh(true, 0); // a pull with no animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After a refresh the post added last is at the top.
        assertEquals("新帖", text(row(0), R.id.name_tv));
    }

    @Test
    public void twoQuickLikesBothCount() {
        openFeed();
        View praise = row(0).findViewById(R.id.praise_view); // 夜跑达人 has 2
        // Both clicks come before any idle(), so the second like is sent while the first is still
        // waiting for its answer.
        praise.performClick();
        praise.performClick();
        idle();
        // Both likes count, on the screen and in the store: 2 + 2 = 4.
        assertEquals("4", text(row(0), R.id.praisenum_tv));
        assertEquals(4, rows("Publish", "name", "夜跑达人").get(0).getInt("praise_num"));
    }

    @Test
    public void rowOpensPhotoAndShareKeepsPostOnCancelAndReportsAFailedLike() {
        // Uses the imei that owns 夜跑达人's post, so that row shows a delete button for the cancel
        // check below.
        app.getSharedPreferences("user_info", 0).edit().putString("imei", "860000000000002").commit();
        openFeed();
        String url = rows("Publish", "name", "夜跑达人").get(0).getAVFile("img").getUrl();
        click(row(0), R.id.content_iv);
        assertEquals(ViewPager_Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The photo viewer gets its URL through the static imageUrlList.
        assertEquals(url, ViewPager_Activity.imageUrlList.get(0));

        click(row(0), R.id.share_view);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The share chooser carries the photo URL as its text.
        assertEquals("分享成功", toast());

        click(row(0), R.id.delete_btn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cancel_btn);
        // Cancelling the confirm dialog keeps the post, both in the store and at the top of the
        // feed.
        assertEquals(1, rows("Publish", "name", "夜跑达人").size());
        assertEquals("夜跑达人", text(row(0), R.id.name_tv));

        // the post went away on the server: the like fails and the count stays
        new AVQuery<AVObject>("Publish").whereEqualTo("name", "夜跑达人").deleteAllInBackground(null);
        idle();
        click(row(0), R.id.praise_view);
        assertEquals("网络不给力哦", toast());
        // The like count stays at 2 when the like fails.
        assertEquals("2", text(row(0), R.id.praisenum_tv));
    }

    @Test
    public void commentsRefuseEmptyTextAndOthersCommentsCannotBeDeleted() {
        // The comments screen reads the post id and the row position from static fields, which
        // must be set before it is built.
        PublishComments_Activity.publish_objectid = "5723e5f60718293a05000001";
        PublishComments_Activity.position = 1;
        PublishComments_Activity comments = Robolectric.buildActivity(PublishComments_Activity.class,
                new Intent(app, PublishComments_Activity.class)).setup().get();
        idle();
        View screen = comments.getWindow().getDecorView();
        ListView commentList = (ListView) screen.findViewById(R.id.commentlist_lv);
        assertEquals(View.GONE, screen.findViewById(R.id.info_tw).getVisibility());
        assertEquals("算我一个！", text(commentList.getChildAt(0), R.id.content_tv));
        Dialog before = ShadowDialog.getLatestDialog();
        commentList.getOnItemLongClickListener().onItemLongClick(commentList, commentList.getChildAt(0), 0, 0);
        // A long press on someone else's comment opens no dialog, so the latest dialog is still
        // the same object.
        assertTrue(before == ShadowDialog.getLatestDialog());

        click(screen, R.id.send_btn);
        assertEquals("请输入评论内容", toast());
        // The empty send saved nothing, so only the one stored comment remains.
        assertEquals(1, rows("PublishComment", "publish_id", "5723e5f60718293a05000001").size());
        comments.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(21, shadowOf(comments).getResultCode());
        // No comment was added, so publish_num comes back as 0 together with the position, 1, that
        // was set above.
        assertEquals(0, shadowOf(comments).getResultIntent().getIntExtra("publish_num", -1));
        assertEquals(1, shadowOf(comments).getResultIntent().getIntExtra("position", -1));
    }
}
