/*
 * Drives the image gallery and video screens under Robolectric. The gallery test checks that null
 * image entries are dropped and that a tap on a page closes the screen. The video tests trigger
 * preparation by calling the VideoView's prepared listener with a Robolectric media player. They
 * then check the controls, that seek bar progress keeps updating after the user returns, and that
 * the progress timer thread ends when the screen is destroyed.
 */
package com.quanovex.androidframework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.quanovex.androidframework.R;
import com.quanovex.androidframework.widget.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivitiesTest {

    @Test
    public void galleryPagesTheImagesAndATapCloses() {
        // a missing head image arrives as null and is left out
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("images", new ArrayList<String>(Arrays.asList("http://127.0.0.1:9/a.jpg", null, "http://127.0.0.1:9/b.jpg")));
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        // Runs pending main-thread work so the pager has created its pages.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.gallery);
        // Three entries with one null leave two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.imageDelBtn).getVisibility());

        PhotoDraweeView page = (PhotoDraweeView) pager.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down event alone must not close the screen; the matching up event 50 ms later
        // completes the tap and finishes the activity.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertFalse(activity.isFinishing());
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlaysPausesAndSkips() throws Exception {
        String uri = "http://127.0.0.1:9/v.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("uri", uri);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) activity.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(uri, shadow.getVideoURIString());
        View pause = activity.findViewById(R.id.videoPauseBtn);
        // Play/pause stays disabled until the video reports that it is prepared.
        assertFalse(pause.isEnabled());

        shadow.setDuration(125000);
        // Registers a 125000 ms duration for this data source so the Robolectric MediaPlayer can
        // prepare without error.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        // The activity's own prepared listener enables the controls and reads the duration.
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(pause.isEnabled());
        // 125000 ms is 125 s, shown as 02:05.
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.videoTotalTime)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPb).getVisibility());

        View playImg = activity.findViewById(R.id.videoPlayImg);
        // Each click toggles playback; the play overlay is hidden while playing and shown while
        // paused.
        pause.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.INVISIBLE, playImg.getVisibility());
        pause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, playImg.getVisibility());

        activity.findViewById(R.id.videoForwardBtn).performClick();
        // From 0, the forward button skips to 20000 ms.
        assertEquals(20000, videoView.getCurrentPosition());
        activity.findViewById(R.id.videoBackBtn).performClick();
        // Two back presses from 20000 ms end at 0, not below it.
        activity.findViewById(R.id.videoBackBtn).performClick();
        assertEquals(0, videoView.getCurrentPosition());
    }

    private static long timerThreads() {
        // Counts live threads that carry the default java.util.Timer name prefix, so a test can
        // tell whether a Timer thread outlived its screen.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void videoProgressFollowsAfterReturnAndItsTimerEndsWithTheScreen() throws Exception {
        // Baseline count, so only Timer threads started during this test are compared.
        long timers = timerThreads();
        String uri = "http://127.0.0.1:9/v.mp4";
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("uri", uri)).setup();
        VideoView videoView = (VideoView) controller.get().findViewById(R.id.videoView);
        shadowOf(videoView).setDuration(125000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // the user leaves and returns: the surface comes back and the video is prepared again
        controller.pause().stop().restart().start().resume();
        // The screen, back in the foreground, gets a second prepared call, as it would after its
        // surface returns.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        videoView.start();
        videoView.seekTo(30000);
        SeekBar bar = (SeekBar) controller.get().findViewById(R.id.videoSeekBar);
        // Waits up to 150 times at 20 ms for the seek bar to reach the 30000 ms position. It idles
        // the main looper each round so that progress updates posted there run.
        for (int i = 0; i < 150 && bar.getProgress() != 30000; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(30000, bar.getProgress());
        controller.pause().stop().destroy();
        // After destroy, waits up to about two seconds for the Timer thread count to fall back to
        // the baseline.
        for (int i = 0; i < 100 && timerThreads() > timers; i++) {
            Thread.sleep(20);
        }
        assertEquals(timers, timerThreads());
    }
}
