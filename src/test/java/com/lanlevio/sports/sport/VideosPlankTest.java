/*
 * Tests the video tutorial list with its load-more footer, the player it opens, and the plank
 * timer. The list hands a tapped row to the player through Player_Activity's public statics. Its
 * rows are VideoTutorial objects marked onShow, ordered by showOrder and fetched ten at a time.
 * scrollToBottom triggers paging with a real drag gesture. Time-based behaviour is checked by
 * advancing the main looper's clock.
 */
package com.lanlevio.sports.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.baidu.mobads.AdView;
import com.lanlevio.sports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideosPlankTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's own adapter (the list wraps it to add the load-more footer). */
    static android.widget.Adapter rows(ListView list) {
        // Throws ClassCastException if the list has no footer wrapper yet, so call it only after
        // the screen is set up.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Drags the list up by a finger, far past its end, and lets what that starts run. */
    static void scrollToBottom(ListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays out rows that just came
        // The touch goes down at y 300 and moves up 20 px every 20 ms for 100 steps, reaching 300
        // - 100 × 20 = -1700 at 2000 ms, then lifts at 2100 ms. The 3 s idle afterwards lets the
        // fling settle and the page load it triggers answer.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 100; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 300 - i * 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, -1700, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String footerText(android.app.Activity a) {
        // Reads the cube library's default load-more footer label, which tells whether more pages
        // remain.
        return ((TextView) a.findViewById(in.srain.cube.R.id.cube_views_load_more_default_footer_text_view)).getText().toString();
    }

    @Test
    public void videoListShowsRowsOnShowInOrderAndTapPlaysIt() {
        Videos_Activity videos = Robolectric.buildActivity(Videos_Activity.class).setup().get();
        idle();
        ListView list = videos.findViewById(R.id.listview);
        // The seed has three tutorials; the third is not on show.
        assertEquals(2, rows(list).getCount());
        assertEquals("视频/直播", ((TextView) videos.findViewById(R.id.title_tw)).getText().toString());
        assertEquals(videos.getString(in.srain.cube.R.string.cube_views_load_more_loaded_no_more), footerText(videos));

        // Tapping position 1, the second row, fills Player_Activity's statics and starts the
        // player.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(Player_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("篮球三步上篮", Player_Activity.title);
        assertEquals("脚步节奏与出手时机的要点。", Player_Activity.description);
        assertTrue(Player_Activity.videoUrl.startsWith("http://"));

        // The player is built from the intent the list sent. The VideoView is the first child of
        // the videoView container, takes the list's URL as its path and is started. The ad banner
        // is the last child of player_bg, since displatAD has not been set to false here.
        Player_Activity player = Robolectric.buildActivity(Player_Activity.class, started).setup().get();
        idle();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.videoView)).getChildAt(0);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(Player_Activity.videoUrl, shadowVideo.getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals("脚步节奏与出手时机的要点。", ((TextView) player.findViewById(R.id.description_tv)).getText().toString());
        LinearLayout playerBg = player.findViewById(R.id.player_bg);
        assertTrue(playerBg.getChildAt(playerBg.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void videoListPagesByTenAndPlayerHasNoBannerWhenAdsAreOff() throws Exception {
        // One three-byte temporary file serves as both cover and video for eleven extra rows, with
        // showOrder 10 to 20. The idle lets all eleven saves finish before the list opens.
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AVFile media = AVFile.withAbsoluteLocalPath("video.mp4", file.getAbsolutePath());
        for (int i = 0; i < 11; i++) {
            AVObject row = new AVObject("VideoTutorial");
            row.put("title", "课程" + i);
            row.put("description", "说明" + i);
            row.put("cover", media);
            row.put("video", media);
            row.put("onShow", true);
            row.put("showOrder", 10 + i);
            row.saveInBackground(null);
        }
        idle();

        Videos_Activity videos = Robolectric.buildActivity(Videos_Activity.class).setup().get();
        idle();
        ListView list = videos.findViewById(R.id.listview);
        // With the two existing rows on show, 13 rows qualify, and the first page holds 10 of
        // them.
        assertEquals(10, rows(list).getCount());

        // Scrolling to the bottom loads the next page after the rows already shown.
        scrollToBottom(list);
        assertEquals(13, rows(list).getCount());
        assertEquals("课程8", ((java.util.Map<?, ?>) rows(list).getItem(10)).get("title"));
        assertEquals("课程10", ((java.util.Map<?, ?>) rows(list).getItem(12)).get("title"));
        assertEquals(videos.getString(in.srain.cube.R.string.cube_views_load_more_loaded_no_more), footerText(videos));

        // With displatAD false, the last child under player_bg is not an ad. This player is built
        // without an intent.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putBoolean("displatAD", false).commit();
        Player_Activity player = Robolectric.buildActivity(Player_Activity.class).setup().get();
        LinearLayout playerBg = player.findViewById(R.id.player_bg);
        assertFalse(playerBg.getChildAt(playerBg.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void plankTimerCountsTheHeldTimeAndStops() {
        Plank_Activity plank = Robolectric.buildActivity(Plank_Activity.class).setup().get();
        TextView time = plank.findViewById(R.id.time_tv);
        TextView control = plank.findViewById(R.id.control_btn);
        assertEquals("平板支撑", ((TextView) plank.findViewById(R.id.title_tw)).getText().toString());
        assertEquals("00:00:00", time.getText().toString());

        // Start relabels the button 结束 and the clock counts seconds: 65 s of looper time show as
        // 00:01:05.
        control.performClick();
        assertEquals("结束", control.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("00:01:05", time.getText().toString());

        // Stopping relabels the button 开始 and freezes the display, so ten more seconds still leave
        // 00:01:05.
        control.performClick();
        assertEquals("开始", control.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:01:05", time.getText().toString());

        // A new start counts again from zero.
        control.performClick();
        assertEquals("00:00:00", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", time.getText().toString());

        // The back button in the title bar finishes the screen.
        plank.findViewById(R.id.back_btn).performClick();
        assertTrue(plank.isFinishing());
    }
}
