/*
 * Exercises the image-set screen: paging with its label and caption, hiding the bars on a picture
 * tap, saving the shown picture, and its behaviour when the backend answers with HTML instead of
 * JSON. Screens are opened with the extras a news row would give, and most tests first wait until
 * the pager's adapter is set, which happens only once the article data has arrived. Two static
 * helpers also serve other test classes. withNotJsonBackend swaps the stub server for an
 * error-page server around a screen's start, and pressBarButtons checks the bottom bar of an
 * article screen, logging the given test in halfway through.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.peldaro.campusheadlines.ui.ActivityComment;
import com.peldaro.campusheadlines.ui.ActivityImg;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageSetTest extends AppTest {
    /**
     * Share links are this prefix plus the article id and .html; extras builds them, and
     * pressBarButtons checks the shared text against the same form.
     */
    static final String LINK = "http://m.newsapp.example/news/";

    /** The extras FragmentNews puts when it opens an article of this kind. */
    static Intent extras(Class<? extends Activity> screen, String articleid, String title) {
        // Uses the Robolectric application as the context because the method is static and has no
        // test instance.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("articleid", articleid).putExtra("title", title)
                .putExtra("shareurl", LINK + articleid + ".html").putExtra("imgurl", "http://static.newsapp.example/files/teal.png");
    }

    private ActivityImg open(String articleid) {
        ActivityImg a = Robolectric.buildActivity(ActivityImg.class, extras(ActivityImg.class, articleid, "图集")).setup().get();
        // The adapter stays null until the pictures' data is in, so waiting for it keeps the tests
        // below from reading an empty pager.
        waitFor(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null);
        return a;
    }

    @Test
    public void pagesLabelAndDescriptionFollowTheSwipe() {
        ActivityImg a = open("12");
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Article 12 has four pictures, and the label is 1-based, so item 2 reads 3/4 and shows
        // that picture's caption.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1/4", text(a, R.id.tv_pagelabel));
        pager.setCurrentItem(2);
        assertEquals("3/4", text(a, R.id.tv_pagelabel));
        assertEquals("校长拨穗", text(a, R.id.tv_content));
    }

    @Test
    public void tapOnAPictureHidesBothBarsAndASecondTapShowsThem() {
        ActivityImg a = open("3");
        View picture = ((ViewPager) a.findViewById(R.id.viewPager)).getChildAt(0);
        int[] bars = {R.id.rl_topbar, R.id.ll_bottombar, R.id.ll};
        picture.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // past the 200 ms slide
        for (int bar : bars) {
            assertEquals(View.GONE, a.findViewById(bar).getVisibility());
        }
        // The second tap is checked without idling, so the bars must be visible again as soon as
        // the click returns.
        picture.performClick();
        for (int bar : bars) {
            assertEquals(View.VISIBLE, a.findViewById(bar).getVisibility());
        }
    }

    @Test
    public void downloadSavesTheCurrentPicture() {
        ActivityImg a = open("3");
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        a.findViewById(R.id.iv_download).performClick();
        // Item 2 is the third picture, and the expected file keeps the name green.png in the
        // public Pictures folder; the toast must carry its absolute path.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "green.png");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    /** Opens a screen while the backend answers each request with an error page, not JSON; waits for that many answers. */
    static <T> T withNotJsonBackend(int answers, Supplier<T> open) throws Exception {
        server.stop();
        AtomicInteger served = new AtomicInteger();
        // Binds the address the stub uses (the stubserver.address property, loopback by default)
        // on port 80, so the app's requests reach this server while the stub is stopped. Every
        // path gets a 200 answer with an HTML page.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.address", "127.0.0.1"), 80), 0);
        errorPage.createContext("/", x -> {
            byte[] body = "<html><body>服务器错误</body></html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
            // The count rises only after the exchange is closed, so reaching the expected count
            // means each reply has been sent.
            served.incrementAndGet();
        });
        errorPage.start();
        try {
            T screen = open.get();
            waitFor(() -> served.get() >= answers);
            Thread.sleep(300); // the last answer reaches the main looper
            shadowOf(Looper.getMainLooper()).idle();
            return screen;
        } finally {
            errorPage.stop(0);
            server = StubServer.start();
        }
    }

    @Test
    public void notJsonDataLeavesNoPicturesAndDownloadDoesNothing() throws Exception {
        // Opening article 3 makes two requests and both get HTML, so the adapter stays null. With
        // no picture to save, the download button must show no toast.
        ActivityImg a = withNotJsonBackend(2, () -> Robolectric.buildActivity(ActivityImg.class, extras(ActivityImg.class, "3", "图集")).setup().get());
        assertNull(((ViewPager) a.findViewById(R.id.viewPager)).getAdapter());
        a.findViewById(R.id.iv_download).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsCommentsAsGuestThenAsTheLoggedInUser() throws Exception {
        sendsAsGuestThenAsTheLoggedInUser(open("26").findViewById(R.id.et), "26");
    }

    @Test
    public void barButtons() {
        pressBarButtons(this, open("3"), "3", "收藏成功");
    }

    /** The bottom bar that each of these screens writes out on its own: comment page, share, rolling comments on/off, favourite, back. */
    static void pressBarButtons(AppTest test, Activity a, String articleid, String favourite) {
        // The test is passed in so logIn can be called on the running test midway through the
        // checks; favourite is the toast text the caller expects after a logged-in press.
        ShadowActivity shadow = shadowOf(a);
        a.findViewById(R.id.iv_comment).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActivityComment.class.getName(), next.getComponent().getClassName());
        assertEquals(articleid, next.getStringExtra("articleid"));
        a.findViewById(R.id.iv_share).performClick();
        // The share button starts a chooser, and the text to share is read from the intent wrapped
        // in its EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LINK + articleid + ".html"));

        ViewGroup rolling = a.findViewById(R.id.rl_show_comment);
        // The rolling comments arrive from the backend, so the toggle is checked only once at
        // least one is shown.
        waitFor(() -> rolling.getChildCount() > 0);
        a.findViewById(R.id.iv_barrage).performClick();
        assertEquals(View.GONE, rolling.getVisibility());
        a.findViewById(R.id.iv_barrage).performClick();
        assertEquals(View.VISIBLE, rolling.getVisibility());

        // Before logIn the first press must show this toast at once, with no request. After logIn
        // the reply comes from the backend, so the test waits for any other toast before comparing
        // it with favourite.
        a.findViewById(R.id.iv_collection).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        test.logIn();
        a.findViewById(R.id.iv_collection).performClick();
        waitFor(() -> !"请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(favourite, ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
