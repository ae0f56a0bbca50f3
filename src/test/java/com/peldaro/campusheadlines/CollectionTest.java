/*
 * Drives the favourites screen against the stub server: a member's saved articles are listed, and
 * tapping a row starts the screen for that article's kind with its id and share link, then
 * finishes the list. Each tap needs a freshly opened screen because the tapped one is already
 * finishing. Members are set up either through the inherited logIn or by writing the online flag
 * and uid straight into InfoConfig. One test adds favourites over HTTP as another device would,
 * and then reads them back through the list.
 */
package com.peldaro.campusheadlines;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.ui.ActivityCollection;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends AppTest {

    /** Opens the favourites as the drawer's button does (it needs a login first). */
    private ActivityCollection open() {
        return Robolectric.buildActivity(ActivityCollection.class, new Intent(app, ActivityCollection.class)).setup().get();
    }

    /** Waits for the rows, taps the one at the list position and returns what it started. */
    private Intent tap(ActivityCollection screen, int rows, int position) {
        ListView list = screen.findViewById(R.id.xListView);
        // The adapter count holds two rows besides the favourites, so three favourites read as 5.
        // The favourites themselves sit at positions 1 to rows, which is why callers tap from 1.
        waitFor(() -> list.getAdapter().getCount() - 2 == rows);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsTheMembersFavouritesNewestFirstAndOpensEachByType() {
        logIn();
        // Expected screen class and article id for positions 1, 2 and 3 in that order; the share
        // link is built from the same id, so id 12 gives a link ending in 12.html.
        String[][] rows = {{"ActivityImg", "12"}, {"ActivityAudio", "5"}, {"ActivityNews", "1"}};
        for (int i = 0; i < rows.length; i++) {
            Intent next = tap(open(), 3, i + 1);
            assertEquals("com.peldaro.campusheadlines.ui." + rows[i][0], next.getComponent().getClassName());
            assertEquals(rows[i][1], next.getStringExtra("articleid"));
            assertEquals("http://m.newsapp.example/news/" + rows[i][1] + ".html", next.getStringExtra("shareurl"));
        }
        ActivityCollection screen = open();
        screen.findViewById(R.id.ib_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void memberWithoutFavouritesIsToldSoThenAFavouriteVideoOpensWithItsExtras() throws Exception {
        // uid 102 is set without going through login, and the stub has no favourites for it, so
        // the first load ends with the toast awaited below.
        InfoConfig.setData(app, "is_online", true);
        InfoConfig.setData(app, "uid", "102");
        open();
        waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));

        // lisi adds the video 7, the two-picture image set 26 and the picture-less article 28 on another device
        // (the request ActivityVideo's favourite button sends)
        for (String id : new String[] {"7", "26", "28"}) {
            // setDoOutput with a written body makes this a POST, and a reply starting with result
            // 1 is required for each id. The list then shows the three in reverse order of adding:
            // 28 at position 1, 26 at 2 and 7 at 3.
            HttpURLConnection add = (HttpURLConnection) new URL("http://v2.api.newsapp.example/index.php?m=member&c=api&a=add_collection").openConnection();
            add.setDoOutput(true);
            add.getOutputStream().write(("memberid=102&contentid=" + id + "&appid=2").getBytes(UTF_8));
            assertTrue(new String(add.getInputStream().readAllBytes(), UTF_8).startsWith("{\"result\":1"));
        }
        Intent article = tap(open(), 3, 1);
        assertEquals("28", article.getStringExtra("articleid"));
        assertNull(article.getStringExtra("imgurl"));
        assertEquals("26", tap(open(), 3, 2).getStringExtra("articleid"));

        Intent next = tap(open(), 3, 3);
        assertEquals("com.peldaro.campusheadlines.ui.ActivityVideo", next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("articleid"));
        assertEquals("迎新晚会精彩回放", next.getStringExtra("title"));
        assertEquals("http://m.newsapp.example/news/7.html", next.getStringExtra("shareurl"));
        assertEquals("http://static.newsapp.example/files/blue.png", next.getStringExtra("imgurl"));
    }

    @Test
    public void aFailedRequestSaysSo() throws Exception {
        logIn();
        // With the stub stopped the screen's request fails. The finally block restarts it into the
        // shared server field so later tests still have a backend, even when the wait times out.
        server.stop();
        try {
            open();
            waitFor(() -> app.getString(R.string.network_unexpected).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = StubServer.start();
        }
    }
}
