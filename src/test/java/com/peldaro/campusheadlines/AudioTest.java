/*
 * Drives the audio screen against the test backend. Playback runs through ShadowMediaPlayer with a
 * reported length, covering play, pause, resume, seek and release on destroy. The tests also check
 * that play is refused without audio info, that a sent comment clears the input, and how the bar
 * buttons behave. Screens are opened with ImageSetTest.extras, and time is advanced on the main
 * looper with idle(), which drives the screen's one-second progress tick.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.peldaro.campusheadlines.ui.ActivityAudio;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppTest {
    /**
     * The same URL is registered with the player shadow, so it must match the data source the
     * screen sets.
     */
    private static final String WAV = "http://static.newsapp.example/files/silence.wav";

    private static Intent extras(String articleid) {
        return ImageSetTest.extras(ActivityAudio.class, articleid, "校园广播：早安新闻");
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, such as the progress
     * tick.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesPlaysOnSeeksAndStopsOnExit() {
        // The player's shadow decodes nothing: it is told the medium's length (02:30) as a decoder would report it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WAV), new ShadowMediaPlayer.MediaInfo(150000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the screen creates, so its state and position can be
        // read.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        ActivityController<ActivityAudio> controller = Robolectric.buildActivity(ActivityAudio.class, extras("5")).setup();
        ActivityAudio a = controller.get();
        // The background image comes from the article answer, so once it is a BitmapDrawable the
        // audio info has arrived.
        waitFor(() -> a.findViewById(R.id.rl).getBackground() instanceof BitmapDrawable);
        CheckBox play = a.findViewById(R.id.checkBox);
        SeekBar seek = a.findViewById(R.id.seekBar);

        play.performClick();
        idle(0);
        assertEquals(DataSource.toDataSource(WAV), player[0].getDataSource());
        assertEquals(State.STARTED, player[0].getState());
        idle(1000); // the screen's one-second tick
        // The seek bar's maximum is the duration in milliseconds. 150000 ms is 150 s, which shows
        // as "02:30".
        assertEquals(150000, seek.getMax());
        assertTrue(seek.getProgress() > 0);
        assertEquals("02:30", text(a, R.id.tv_time));

        play.performClick();
        assertEquals(State.PAUSED, player[0].getState());
        int pausedAt = player[0].getCurrentPositionRaw();
        idle(2500);
        play.performClick();
        assertEquals(State.STARTED, player[0].getState());
        // Even after 2.5 s of idle time while paused, resuming starts from the position where the
        // pause happened.
        assertEquals(pausedAt, player[0].getCurrentPositionRaw());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // Simulates a user drag: start tracking, set the progress, stop tracking. The screen seeks
        // the player when tracking stops.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(65000);
        drag.onStopTrackingTouch(seek);
        idle(0);
        assertEquals(65000, player[0].getCurrentPositionRaw());
        idle(1000);
        int now = seek.getProgress();
        // One tick after seeking to 65000 ms, the progress is about 66000, so it must lie strictly
        // between 65000 and 67000.
        assertTrue(now > 65000 && now < 67000);
        // Elapsed time is shown as mm:ss. For example, 66000 ms gives 01:06.
        assertEquals(String.format("%02d:%02d", now / 60000, now / 1000 % 60), text(a, R.id.tv_timenow));

        controller.pause().stop().destroy();
        // Destroying the screen releases the player, and END is the state a released player
        // reaches.
        assertEquals(State.END, player[0].getState());
    }

    @Test
    public void tickingPlayWithoutTheAudioInfoPlaysNothing() throws Exception {
        // Article 1 has no audio: before the answer and after it (a failure) there is nothing to play.
        CheckBox play = Robolectric.buildActivity(ActivityAudio.class, extras("1")).setup().get().findViewById(R.id.checkBox);
        play.performClick();
        // The box stays unchecked, which shows the press was refused.
        assertFalse(play.isChecked());
        // Nor when an error page comes instead of the audio info and the comments.
        play = ImageSetTest.withNotJsonBackend(2, () -> Robolectric.buildActivity(ActivityAudio.class, extras("5")).setup().get()).findViewById(R.id.checkBox);
        play.performClick();
        assertFalse(play.isChecked());
    }

    @Test
    public void aSentCommentClearsTheInput() {
        // Article 17 uses the shared sendComment helper, which checks the success toast and that
        // the input box is emptied.
        sendComment(Robolectric.buildActivity(ActivityAudio.class, extras("17")).setup().get().findViewById(R.id.et), "好听");
    }

    @Test
    public void barButtons() {
        // Article 5 is already among zhangsan's favourites: the backend refuses a second one.
        ImageSetTest.pressBarButtons(this, Robolectric.buildActivity(ActivityAudio.class, extras("5")).setup().get(), "5", "收藏失败");
    }
}
