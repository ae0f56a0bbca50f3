/*
 * Robolectric tests of the Welcome launch screen. splash() drives the common path: it waits for an
 * image on R.id.ll, then for MainActivity to be started and Welcome to finish, and returns the
 * image. The tests compare that image's resource id with default_welcome: it must differ while the
 * server runs and match once the server is stopped. A screen destroyed before its timer must start
 * nothing.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

    /** Waits for the launch image, then for Welcome's 2-second timer to open the main screen; returns the image. */
    private Drawable splash() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        waitFor(() -> welcome.findViewById(R.id.ll).getBackground() != null);
        Drawable shown = welcome.findViewById(R.id.ll).getBackground();
        ShadowActivity shadow = shadowOf(welcome);
        // peekNextStartedActivity leaves the intent queued, so the condition can be polled;
        // getNextStartedActivity below then takes it off the queue.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor(welcome::isFinishing);
        return shown;
    }

    @Test
    public void showsTheBackendsLaunchImageThenOpensTheMainScreen() {
        assertNotEquals(R.drawable.default_welcome, shadowOf(splash()).getCreatedFromResId());
    }

    @Test
    public void leavingBeforeTheTimerEndsOpensNothing() throws Exception {
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.ll).getBackground() != null);
        // The screen is destroyed before its 2-second timer ends. Sleeping 2.5 seconds and then
        // idling the main looper gives any timer still armed the chance to start MainActivity,
        // which the assertion would catch.
        controller.pause().stop().destroy();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void fallsBackToTheBundledImageWhenTheBackendIsDown() throws Exception {
        // The server is restarted in finally and stored back in the shared field, so later tests
        // find a running backend even when the assertion fails.
        server.stop();
        try {
            assertEquals(R.drawable.default_welcome, shadowOf(splash()).getCreatedFromResId());
        } finally {
            server = StubServer.start();
        }
    }
}
