/*
 * Robolectric tests of ActivityVideo: the article data shown, related articles, playback through
 * ShadowMediaPlayer, the surface being replaced, empty or non-JSON answers, comments and the bar
 * buttons. build() only creates the controller, so play() can register the clip, the player create
 * listener and the surface before setup(). open() sets the screen up and waits for the title text.
 * play() returns only once the recorded player has reached STARTED with the clip as its source.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.campusheadlines.ui.ActivityAudio;
import com.peldaro.campusheadlines.ui.ActivityNews;
import com.peldaro.campusheadlines.ui.ActivityVideo;

import java.util.Arrays;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTest {
    private static final String CLIP = "http://static.newsapp.example/files/clip.mp4";
    /**
     * Holds the shadow of the most recently created player, written by the create listener in
     * play(). play() clears it first, so a player from an earlier call cannot satisfy the STARTED
     * wait.
     */
    private static final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    @Before
    public void mainScreen() {
        // The main screen, which opens this one, records the screen width that sizes the video area.
        MainActivity.ScreenWidth = app.getResources().getDisplayMetrics().widthPixels;
    }

    private static ActivityController<ActivityVideo> build(String articleid) {
        return Robolectric.buildActivity(ActivityVideo.class, ImageSetTest.extras(ActivityVideo.class, articleid, "视频"));
    }

    private static ActivityVideo open(String articleid) {
        ActivityVideo a = build(articleid).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_newstitle)).length() > 0);
        return a;
    }

    @Test
    public void showsTheVideoDataAndATapHidesTheThumbnail() {
        ActivityVideo a = open("7");
        assertEquals("迎新晚会精彩回放", text(a, R.id.tv_newstitle));
        assertEquals("学生会", text(a, R.id.tv_author));
        assertTrue(text(a, R.id.tv_time).startsWith("2024-"));
        assertTrue(text(a, R.id.tv_content).startsWith("迎新晚会精彩回放。"));
        View thumbnail = a.findViewById(R.id.rl_img);
        // The tap is made only once the thumbnail shows a bitmap, so the screen has its data when
        // it handles the click.
        waitFor(() -> thumbnail.getBackground() instanceof BitmapDrawable);
        thumbnail.performClick();
        assertEquals(View.GONE, thumbnail.getVisibility());
    }

    @Test
    public void relatedArticlesOpenByType() {
        ActivityVideo a = open("7");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_interfix).getVisibility());
        ListView lv = a.findViewById(R.id.lv);
        // There are two related rows: position 0 opens ActivityNews with article 1, and position 1
        // opens ActivityAudio with article 17. Opening the second must also finish the video
        // screen.
        assertEquals(2, lv.getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityNews.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("articleid"));
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent audio = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityAudio.class.getName(), audio.getComponent().getClassName());
        assertEquals("17", audio.getStringExtra("articleid"));
        assertTrue(a.isFinishing());
    }

    /** Opens video 7 and hands the TextureView's surface as the system does, before or after the data arrives. */
    private static ActivityController<ActivityVideo> play(boolean surfaceFirst) {
        // Registers the clip's url as 1000 ms long with a preparation delay of 0, so preparing
        // completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player[0] = null;
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // clip.mp4 is 160x90, as the decoder reports it
            ReflectionHelpers.setField(shadow, "videoWidth", 160);
            ReflectionHelpers.setField(shadow, "videoHeight", 90);
            player[0] = shadow;
        });
        ActivityController<ActivityVideo> c = build("7");
        // Hands a 320x200 texture as the system would. c.get() is the activity built above, so the
        // call needs no setup.
        Runnable surface = () -> c.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        if (surfaceFirst) {
            new Handler(Looper.getMainLooper()).post(surface); // runs before the data's answer can
        }
        c.setup();
        // In the other order, the surface is handed over only after the title shows that the data
        // has arrived.
        if (!surfaceFirst) {
            waitFor(() -> ((TextView) c.get().findViewById(R.id.tv_newstitle)).length() > 0);
            surface.run();
        }
        // Both orders must end in a player started on the clip, which is the whole check of
        // playsWhenTheDataArrivesAfterTheSurface.
        waitFor(() -> player[0] != null && player[0].getState() == State.STARTED);
        assertEquals(DataSource.toDataSource(CLIP), player[0].getDataSource());
        return c;
    }

    @Test
    public void playsTheArticlesVideoFittedToTheView() {
        TextureView view = play(false).get().findViewById(R.id.surfaceView);
        // The view's transform must scale the clip to the full width and centre it vertically. For
        // example, a 320 px wide view shows it 180 px high (320 × 90 / 160); in a 200 px tall view
        // that leaves 10 px above and below, so top equals height minus bottom.
        assertTrue(view.getWidth() > view.getHeight());
        RectF shown = new RectF(0, 0, view.getWidth(), view.getHeight());
        view.getTransform(null).mapRect(shown);
        assertEquals(view.getWidth(), shown.width(), 0.5f);
        assertEquals(view.getWidth() * 90f / 160, shown.height(), 0.5f);
        assertEquals(view.getHeight() - shown.bottom, shown.top, 0.5f);
    }

    @Test
    public void playsWhenTheDataArrivesAfterTheSurface() {
        play(true);
    }

    @Test
    public void aNewTextureGetsItsOwnSurfaceAndLeavingStopsTheRollingComments() {
        // A snapshot of the threads taken before playback lets the rolling-comment thread be found
        // as a new thread whose stack runs through ActivityVideo. findFirst().get() fails the test
        // with NoSuchElementException if none started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ActivityVideo> c = play(false);
        Thread rolling = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && Arrays.toString(t.getStackTrace()).contains(ActivityVideo.class.getName())).findFirst().get();
        // Back from the background: the system destroys the texture and hands a new one.
        ShadowMediaPlayer old = player[0];
        // Passes the texture the screen keeps in its surfaceTexture field, as the system does when
        // it destroys it. The old player must then be released, which is the END state.
        c.get().onSurfaceTextureDestroyed(ReflectionHelpers.getField(c.get(), "surfaceTexture"));
        assertEquals(State.END, old.getState());
        SurfaceTexture texture = new SurfaceTexture(0);
        c.get().onSurfaceTextureAvailable(texture, 320, 200);
        // The screen's Surface in surf must be built from the new texture, not kept from the
        // destroyed one.
        assertSame(texture, shadowOf((Surface) ReflectionHelpers.getField(c.get(), "surf")).getSurfaceTexture());
        // A different player is expected, because the old one has ended and cannot be restarted.
        waitFor(() -> player[0] != old && player[0].getState() == State.STARTED);
        c.pause().stop().destroy();
        // Destroying the screen must stop the rolling thread found above.
        waitFor(() -> !rolling.isAlive());
    }

    @Test
    public void aSuccessWithoutAVideoRecordShowsNoVideo() throws Exception {
        // Article 1 is no video: the backend answers success without a video record.
        ActivityVideo a = build("1").setup().get();
        // A set mInfoVideo shows that the answer was handled; the title must still stay empty.
        waitFor(() -> ReflectionHelpers.getField(a, "mInfoVideo") != null);
        assertEquals("", text(a, R.id.tv_newstitle));
        // Nor does an error page instead of the video data and the comments.
        assertEquals("", text(ImageSetTest.withNotJsonBackend(2, () -> build("7").setup().get()), R.id.tv_newstitle));
    }

    @Test
    public void aSentCommentClearsTheInput() {
        ActivityVideo a = open("21");
        sendComment(a.findViewById(R.id.et), "好看");
    }

    @Test
    public void barButtons() {
        ImageSetTest.pressBarButtons(this, open("7"), "7", "收藏成功");
    }
}
