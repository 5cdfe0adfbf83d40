/*
 * Drives the More tab as Tab_Activity hosts it under Robolectric, clicking each row of its
 * settings list and following the screens, toasts, dialogs and intents that result. setUp builds
 * the activity, switches to the tab and stores the fragment and its ListView in fields, which the
 * helpers click through. Each click is followed by draining the main looper, so posted work and
 * callbacks run before the assertions. Cloud rows are read and written through AVQuery callbacks
 * that have run once the looper is idle. Screens fed by HTTP start a LocalApiServer and poll with
 * waitFor in real time, because their answers come from worker threads.
 */
package com.lanlevio.sports.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.lanlevio.sports.R;
import com.lanlevio.sports.Tab_Activity;
import com.lanlevio.sports.sport.NewsWebviewTest;
import com.lanlevio.sports.sport.ViewPager_Activity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localapi.LocalApiServer;
import utility.Common;

/** The rows of the 更多 tab, clicked in Tab_Activity as the program hosts it. */
@RunWith(RobolectricTestRunner.class)
public class More_FragmentTest {

    /**
     * Kept so that tests can pause, stop and destroy the tabs while a request, download or delayed
     * post is still pending.
     */
    private ActivityController<Tab_Activity> tabs;
    private Tab_Activity host;
    /**
     * Taken from the fragment manager at index 1, which holds the More fragment only after the tab
     * click has been committed.
     */
    private More_Fragment fragment;
    /**
     * Read again by rebuildRows, because reattaching the fragment inflates a new view and a new
     * list.
     */
    private ListView list;

    @Before
    public void setUp() {
        // location was granted at an earlier start, so the 运动 tab asks nothing
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create, start and resume, so the first tab is already shown before the More
        // tab is clicked.
        tabs = Robolectric.buildActivity(Tab_Activity.class).setup();
        host = tabs.get();
        host.findViewById(R.id.tab_more_tv).performClick();
        // Lets the fragment transaction started by the tab click commit, so that getFragments()
        // has the More fragment at index 1.
        idle();
        fragment = (More_Fragment) host.getSupportFragmentManager().getFragments().get(1);
        // Drops the intents queued during startup, so that nextStarted and started later see only
        // what a row click launched.
        shadowOf(host).clearNextStartedActivities();
        list = (ListView) fragment.getView().findViewById(R.id.settings_lv);
    }

    /**
     * Detaches and then attaches the fragment with commitNow, which recreates its view and
     * recomputes row details such as the cache size from files the test has just written. Because
     * both commits are synchronous, the new list can be read on the following line.
     */
    private void rebuildRows() {
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        list = (ListView) fragment.getView().findViewById(R.id.settings_lv);
    }

    private void click(int position) {
        // The position is an adapter position, so 0 is the first row. The idle call runs whatever
        // the click posted, such as a query answer or a started screen.
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** The screen a click started (checked to be of that class), started as the caller's intent asks. */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Pops the oldest queued start. If the click started nothing, this is null and the next
        // line throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target is built with the captured intent, so it sees the extras the caller put
        // there.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static String toastText() {
        // Reads msg_tv from the latest toast's custom view. This works only for toasts built from
        // a layout that has that view, and it throws if no toast has been shown since the last
        // reset.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_tv)).getText().toString();
    }

    private static String[] titles(ListView rows) {
        // Counts rows from the adapter and inflates each row fresh with a null convertView, then
        // reads its title_tv.
        String[] titles = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title_tv)).getText().toString();
        return titles;
    }

    @SuppressWarnings("unchecked")
    private String detail(int position) {
        // Each row item is a map. Its "detail" entry holds the text on the right of the row, such
        // as the version at position 4 and the cache size at position 7.
        return ((Map<String, String>) list.getAdapter().getItem(position)).get("detail");
    }

    private static List<AVObject> findAll(String className) {
        final List<AVObject> found = new ArrayList<>();
        // The callback fills the shared list. If it has not run by the time the looper is idle, an
        // empty list is returned.
        new AVQuery<AVObject>(className).findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of real time, because answers come from other threads. Each round
        // sleeps 20 ms and then moves the looper clock 20 ms, so delayed posts come due as well;
        // once the deadline passes, the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void rowsShowTitlesVersionAndCacheSize() {
        assertArrayEquals(new String[]{"运动贴士", "美女鉴赏", "段子精选", "关于我们", "检查更新", "我要吐槽", "告诉朋友", "清除缓存"},
                titles(list));
        // The update row's detail shows the installed version name with a V in front.
        assertEquals("V1.0", detail(4));
    }

    @Test
    public void tipsRowListsTipsNewestFirstAndOpensTheTappedTip() {
        click(0);
        Tips_Activity tips = started(host, Tips_Activity.class);
        ListView tipsList = (ListView) tips.findViewById(R.id.tipslist_lv);
        // The expected titles are in newest-first order, so row 1 is the second newest tip.
        assertArrayEquals(new String[]{"运动中如何补水", "跑步后的拉伸", "运动前如何热身"}, titles(tipsList));

        shadowOf(tipsList).performItemClick(1);
        TipsDetail_Activity detail = started(tips, TipsDetail_Activity.class);
        View titlebar = detail.findViewById(R.id.tipsdetail_titlebar);
        assertEquals("跑步后的拉伸", ((TextView) titlebar.findViewById(R.id.title_tw)).getText().toString());
        assertEquals("跑步后拉伸大腿前后侧和小腿，每个动作保持20到30秒。", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("爱运动编辑部", ((TextView) detail.findViewById(R.id.from_tv)).getText().toString());
        ImageView picture = (ImageView) detail.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Forces a layout pass so the assertion checks that the picture is still set after layout,
        // not just after loading.
        picture.requestLayout();
        idle();
        assertNotNull("the tip's picture survives layout", picture.getDrawable());
    }

    @Test
    public void tipWithoutImageHidesTheImage() {
        // object_id is a static field that the detail screen reads when it starts. Setting it
        // before the build chooses which tip loads without needing an intent. This tip has no
        // picture.
        TipsDetail_Activity.object_id = "5701c3d4e5f6071803000003";
        TipsDetail_Activity detail = Robolectric.buildActivity(TipsDetail_Activity.class).setup().get();
        idle();
        assertEquals(View.GONE, detail.findViewById(R.id.imageView).getVisibility());
        assertEquals("运动中如何补水", ((TextView) detail.findViewById(R.id.tipsdetail_titlebar).findViewById(R.id.title_tw)).getText().toString());
    }

    @Test
    public void tipLeftBeforeItsAnswerLoadsNothing() {
        TipsDetail_Activity.object_id = "5701c3d4e5f6071803000002";
        // The activity is only created, not resumed. The back click and destroy both happen before
        // idle, so the tip's answer arrives after the screen is gone and must leave the content
        // empty.
        ActivityController<TipsDetail_Activity> tip = Robolectric.buildActivity(TipsDetail_Activity.class).create();
        tip.get().findViewById(R.id.back_btn).performClick();
        assertTrue(tip.get().isFinishing());
        tip.destroy();
        idle();
        assertEquals("", ((TextView) tip.get().findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aboutRowOpensAboutAndBackCloses() {
        click(3);
        About_Activity about = started(host, About_Activity.class);
        View titlebar = about.findViewById(R.id.about_titlebar);
        assertEquals("关于", ((TextView) titlebar.findViewById(R.id.title_tw)).getText().toString());
        titlebar.findViewById(R.id.back_btn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackRowSavesContentWithImeiAndRefusesEmptyContent() {
        // The imei is stored in the user_info preferences before the screen opens, and the saved
        // Feedback row must carry it.
        host.getSharedPreferences("user_info", Activity.MODE_PRIVATE).edit().putString("imei", "864000000000001").commit();
        click(5);
        Feedback_Activity feedback = started(host, Feedback_Activity.class);
        TextView content = (TextView) feedback.findViewById(R.id.content_et);
        View submit = feedback.findViewById(R.id.submit_btn);

        // The first submit has no text. It must show the prompt toast and save nothing, which
        // findAll confirms by finding no Feedback rows.
        submit.performClick();
        idle();
        assertEquals("请输入您的宝贵意见", toastText());
        assertTrue(findAll("Feedback").isEmpty());

        content.setText("希望增加游泳馆");
        submit.performClick();
        idle();
        List<AVObject> rows = findAll("Feedback");
        assertEquals(1, rows.size());
        assertEquals("希望增加游泳馆", rows.get(0).getString("content"));
        assertEquals("864000000000001", rows.get(0).getString("imei"));
        // After a successful save, the input is cleared and the thank-you toast is shown.
        assertEquals("", content.getText().toString());
        assertEquals("谢谢参与，奖励一朵小红花", toastText());
    }

    @Test
    public void updateCheckWithCurrentVersionToasts() {
        // With the VersionInfo row as it stands when the test starts, the check reports that the
        // app is up to date.
        click(4);
        assertEquals("当前已是最新版本", toastText());
    }

    @Test
    public void updateCheckWithoutAnAnswerToastsNetworkError() {
        // Deleting every VersionInfo row leaves the lookup without an answer, and that case shows
        // the network-error toast.
        new AVQuery<AVObject>("VersionInfo").deleteAllInBackground(null);
        idle();
        click(4);
        assertEquals("网络不给力哦", toastText());
    }

    private void raiseLatestVersion() {
        // Loads the row whose id is Common.APP_versionInfo_objectID and raises it to version code
        // 2, name 1.1, which makes it newer than the installed app. The save has no callback, and
        // the idle call afterwards lets both the get and the save run.
        new AVQuery<AVObject>("VersionInfo").getInBackground(Common.APP_versionInfo_objectID, new GetCallback<AVObject>() {
            public void done(AVObject info, AVException e) {
                info.put("latest_vcode", 2);
                info.put("latest_vname", "1.1");
                info.saveInBackground((SaveCallback) null);
            }
        });
        idle();
    }

    private AlertDialog clickUpdateAndConfirm() {
        // Removes any apk left from an earlier test, so the checks that follow see only a file
        // written by this download.
        new File(Common.Main_Path, "iLoveSports.apk").delete();
        raiseLatestVersion();
        click(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is a V followed by the latest_vname set in raiseLatestVersion, and the
        // content shows that version's notes.
        assertEquals("发现新版本：V1.1", ((TextView) dialog.findViewById(R.id.title_tw)).getText().toString());
        assertEquals("1. 场馆查询更快\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.content_tw)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
        // Confirming closes the dialog whether or not the storage permission is already granted.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private void assertInstallerStartedWithDownloadedApk() throws IOException {
        File apk = new File(Common.Main_Path, "iLoveSports.apk");
        assertTrue(apk.isFile());
        // The downloaded file must match stubs/com/avos/avoscloud/placeholder.bin byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/com/avos/avoscloud/placeholder.bin").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = nextStarted();
        // The installer is started with ACTION_VIEW and the apk MIME type. The test expects the
        // URI path to be the file's absolute path with /root in front.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/root" + apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void updateCheckWithNewerVersionDownloadsAndInstalls() throws IOException {
        // Storage permission is granted beforehand, so confirming downloads at once.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickUpdateAndConfirm();
        assertInstallerStartedWithDownloadedApk();
    }

    @Test
    public void updateWithoutStoragePermissionAsksAndDownloadsOnceGranted() throws IOException {
        clickUpdateAndConfirm();
        // The fragment asks for storage permission with request code 301. Robolectric records the
        // request as a started activity with the permission action, and nothing else is queued
        // after it.
        assertEquals(301, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());
        // Nothing is downloaded until the permission result comes back.
        assertFalse(new File(Common.Main_Path, "iLoveSports.apk").exists());

        // Tab_Activity hands the activity's permission results to its fragments
        host.onRequestPermissionsResult(301, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the download and the install start that the granted result triggers.
        idle();
        assertInstallerStartedWithDownloadedApk();
    }

    @Test
    public void updateAnswerArrivingAfterTheTabsClosedIsDropped() {
        // There is no idle call between the click and destroy, so the version answer arrives after
        // the tabs have closed and must show no toast.
        shadowOf(list).performItemClick(4);
        tabs.pause().stop().destroy();
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void downloadEndingAfterTheTabsClosedInstallsNothing() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        raiseLatestVersion();
        click(4);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        // The download is started by the confirm click, but the looper only runs after destroy, so
        // its completion must not start the installer.
        tabs.pause().stop().destroy();
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void updateDialogLaterButtonOnlyCloses() {
        raiseLatestVersion();
        click(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The cancel button closes the dialog without downloading and without starting any screen.
        dialog.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void shareRowOpensTheSharePanelWithTheAppLink() {
        click(6);
        Intent chooser = nextStarted();
        // The row starts a chooser that wraps a send intent. Its subject is fixed, and its text
        // contains the app link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("这个App还不错哦", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://appurl.cc/115987"));
        // The share row's toast is shown as soon as the chooser starts, without waiting for a
        // choice.
        assertEquals("分享成功", toastText());
    }

    @Test
    public void clearCacheRowEmptiesCacheFoldersAfterConfirmAndShowsNewSize() throws IOException {
        // One file goes into the app's cache dir and one under Common.Main_Path, and each is 2048
        // zero bytes.
        File cached = new File(host.getCacheDir(), "img/a.jpg");
        File mainFile = new File(Common.Main_Path, "pic/b.jpg");
        for (File f : new File[]{cached, mainFile}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[2048]);
            }
        }
        // The size shown on the row is computed when the rows are built, so they are rebuilt after
        // the files are written.
        rebuildRows();
        assertEquals("2.00KB", detail(7));

        click(7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要清除所有缓存图片吗？", ((TextView) dialog.findViewById(R.id.content_tw)).getText().toString());
        // Cancelling must leave the files in place.
        dialog.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertTrue(cached.exists());

        click(7);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        // The files are deleted synchronously on confirm, before any idle, but the cache directory
        // itself is kept.
        assertFalse(cached.exists());
        assertFalse(mainFile.exists());
        assertTrue(host.getCacheDir().isDirectory());
        // The new size and the done toast appear only after the clock moves 2 s, so they are
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0B", detail(7));
        assertEquals("清除完成", toastText());
    }

    @Test
    public void clearCacheEndingAfterTheTabsClosedToastsNothing() {
        click(7);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        // The tabs are destroyed inside that 2 s delay, so the delayed post must not toast.
        tabs.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void goddessRowShowsTheImagesAndATapOpensTheViewer() throws InterruptedException {
        // The server is started before the click and stopped in finally, so a failing assertion
        // cannot leave it running for later tests.
        LocalApiServer api = LocalApiServer.start();
        try {
            click(1);
            Goddess_Activity goddess = started(host, Goddess_Activity.class);
            final RecyclerView grid = (RecyclerView) goddess.findViewById(R.id.recyclerView);
            // The grid is filled from a background request, so the test waits until it has items.
            waitFor(() -> grid.getAdapter().getItemCount() > 0);
            // tag 美女 has 12 images; the one titled 短发日本美少女喜屋武... is left out
            assertEquals(11, grid.getAdapter().getItemCount());
            // A measure and layout pass at 1080×1920 creates the view holders. Without it,
            // findViewHolderForAdapterPosition returns null.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            MyViewHolder second = (MyViewHolder) grid.findViewHolderForAdapterPosition(1);
            assertEquals("瑜伽练习", second.title_tv.getText().toString());

            // Tapping the image sets the static currentItem and imageUrlList fields of
            // ViewPager_Activity, which the viewer reads. For example, tapping position 1 gives
            // currentItem 1 and the full list of 11 URLs.
            second.imageView.performClick();
            Intent viewer = shadowOf(goddess).getNextStartedActivity();
            assertEquals(ViewPager_Activity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(1, ViewPager_Activity.currentItem);
            assertEquals(11, ViewPager_Activity.imageUrlList.size());
            assertEquals("http://img.local/goddess/002.jpg", ViewPager_Activity.imageUrlList.get(1));
            assertEquals("http://img.local/goddess/012.jpg", ViewPager_Activity.imageUrlList.get(10));
        } finally {
            api.stop();
        }
    }

    private static void pull(View frame) {
        // A drag from y=100 to y=400: fifteen moves in 20-pixel steps, each timed t+y, then the
        // finger is lifted at t+500.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 400; y += 20)
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 200, 400, 0));
    }

    @Test
    public void jokesRowLoadsPagesOfThirtyMoreOnTheFooterAndRefreshOnPull() throws InterruptedException {
        LocalApiServer api = LocalApiServer.start();
        try {
            click(2);
            Jokes_Activity jokes = started(host, Jokes_Activity.class);
            ListView jokesList = (ListView) jokes.findViewById(R.id.listView);
            // The list adapter is a HeaderViewListAdapter because of the load-more footer. The
            // wrapped adapter counts only jokes, so with 30 jokes the footer sits at outer
            // position 30.
            final ListAdapter rows = ((HeaderViewListAdapter) jokesList.getAdapter()).getWrappedAdapter();
            waitFor(() -> rows.getCount() > 0);
            assertEquals(30, rows.getCount());
            assertEquals(View.VISIBLE, jokes.findViewById(R.id.load_more_container).getVisibility());
            assertEquals("教练说跑步要用鼻子呼吸，我试了十分钟，发现鼻子不够用。",
                    ((TextView) rows.getView(0, null, jokesList).findViewById(R.id.content_tv)).getText().toString());

            // the footer asks for page 2, which is appended (the last page: fewer than 30)
            jokesList.getAdapter().getView(30, null, jokesList).performClick();
            waitFor(() -> rows.getCount() > 30);
            // Page 2 adds 6 rows, for 36 in total.
            assertEquals(36, rows.getCount());

            // a pull refreshes only when the list is scrolled to its top; it then reloads page 1 in place of the list
            PtrFrameLayout frame = (PtrFrameLayout) jokes.findViewById(R.id.ptr_frame);
            // its scroll animation reposts itself at one instant of the paused clock: zero durations end it at once
            frame.setDurationToClose(0);
            frame.setDurationToCloseHeader(0);
            pull(frame);
            // The list is not at its top here, so the pull must not start a refresh.
            assertFalse(frame.isRefreshing());
            // Scrolls to the first row and lets the list settle, so that the next pull counts as
            // starting from the top.
            jokesList.setSelection(0);
            idle();
            pull(frame);
            assertTrue(frame.isRefreshing());
            waitFor(() -> !frame.isRefreshing());
            // The refresh replaces the 36 rows with page 1's 30.
            assertEquals(30, rows.getCount());
        } finally {
            api.stop();
        }
    }

    @Test
    public void jokesOpenedOfflineLoadOnAPull() throws InterruptedException {
        LocalApiServer api = LocalApiServer.start();
        try {
            // With no active network, the screen starts offline, and the test checks that a pull
            // still loads page 1.
            shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Jokes_Activity jokes = Robolectric.buildActivity(Jokes_Activity.class).setup().get();
            final ListAdapter rows = ((HeaderViewListAdapter) ((ListView) jokes.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
            PtrFrameLayout frame = (PtrFrameLayout) jokes.findViewById(R.id.ptr_frame);
            frame.setDurationToClose(0);
            frame.setDurationToCloseHeader(0);
            pull(frame);
            waitFor(() -> rows.getCount() > 0);
            assertEquals(30, rows.getCount());
        } finally {
            api.stop();
        }
    }

    @Test
    public void jokesAndImagesServerErrorPagesOrEmptyBodiesToastAsFailures() throws Exception {
        LocalApiServer api = LocalApiServer.start();
        try {
            // Two failing answers: a 502 with an HTML body, and a 200 with an empty body. Both
            // screens must show the network-error toast for each of them.
            for (String[] answer : new String[][] {{"502", "<html><body>502 Bad Gateway</body></html>"}, {"200", ""}}) {
                // answering points the http.proxy system properties at the new server, so the
                // screens' requests reach it instead of the LocalApiServer.
                HttpServer down = NewsWebviewTest.answering(Integer.parseInt(answer[0]), answer[1]);
                for (Class<? extends Activity> screen : Arrays.asList(Jokes_Activity.class, Goddess_Activity.class)) {
                    // Reset so that waitFor sees only the toast from the screen built next.
                    ShadowToast.reset();
                    Robolectric.buildActivity(screen).setup();
                    waitFor(() -> ShadowToast.getLatestToast() != null);
                    assertEquals("网络不给力哦", toastText());
                }
                // stop(0) closes the server immediately. The proxy properties stay set until the
                // next answering call or the end of the test.
                down.stop(0);
            }
        } finally {
            api.stop();
        }
    }
}
