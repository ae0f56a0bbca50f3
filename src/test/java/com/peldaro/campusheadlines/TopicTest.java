/*
 * Robolectric tests of ActivitySpecial, opened by its topicid extra through open(). The tests wait
 * on rows(), which is the adapter count minus the header and footer. Rows are built through the
 * adapter and tapped, and pull() simulates a pull-to-refresh with raw touch events. The expected
 * numbers follow the backend's topic 1: a first page of 10 rows, a second page of 2 and no third.
 * Topic 99 has no data.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.campusheadlines.ui.ActivitySpecial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicTest extends AppTest {

    /** Opens the topic as a news row of FragmentNews does; the width is the screen's, as MainActivity measured it. */
    private ActivitySpecial open(String topicid) {
        // ScreenWidth is static and must be set before the screen is built, because the banner
        // height asserted below is one fifth of it; for example, 320 px wide gives a 64 px banner.
        MainActivity.ScreenWidth = app.getResources().getDisplayMetrics().widthPixels;
        Intent intent = new Intent(app, ActivitySpecial.class).putExtra("topicid", topicid);
        return Robolectric.buildActivity(ActivitySpecial.class, intent).setup().get();
    }

    /** Data rows (the list's refresh header and load-more footer left out). */
    private static int rows(ListView list) {
        // This assumes exactly one header and one footer, so an adapter count of 12 gives 10 rows.
        // Position 0 is the header, so data rows sit at positions 1 to rows.
        return list.getAdapter().getCount() - 2;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view from the adapter instead of finding an on-screen child, so rows
        // outside the visible area can be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The gesture is a down near the top, a move to 390 px lower within 50 ms, then an up. The
        // test relies on a drag that long starting the list's refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void showsBannerAndRowsLoadsMoreUntilTotalAndRefreshes() {
        ActivitySpecial topic = open("1");
        ListView list = topic.findViewById(R.id.xListView);
        ImageView banner = topic.findViewById(R.id.iv_banner);
        waitFor(() -> rows(list) == 10 && banner.getDrawable() != null);
        assertEquals(MainActivity.ScreenWidth / 5, banner.getLayoutParams().height);
        // rows 1..5: article, exclusive, image set of three, audio and video marks
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.rl).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ll_dujia).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.ll_tuji).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.iv_mark).getVisibility());
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.iv_mark).getVisibility());

        // The hint text sits inside the clickable footer, so clicks go to its parent. The first
        // click loads page two (10 + 2 = 12 rows). The second finds nothing more: the footer shows
        // footer_hint_load_no_more and the count stays 12.
        TextView footer = topic.findViewById(R.id.footer_hint_text);
        ((View) footer.getParent()).performClick();
        waitFor(() -> rows(list) == 12);
        ((View) footer.getParent()).performClick();
        waitFor(() -> footer.getText().toString().equals(topic.getString(R.string.footer_hint_load_no_more)));
        assertEquals(12, rows(list));

        pull(list);
        // A refresh replaces the rows rather than appending to them, so the count falls from 12
        // back to 10.
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void opensEachRowByTypeAndGoesBack() {
        ActivitySpecial topic = open("1");
        ListView list = topic.findViewById(R.id.xListView);
        waitFor(() -> rows(list) == 10);
        // Each entry is a row position, the screen class that should open, and the articleid it
        // must carry. The share url is built from that id in the same way for every type.
        String[][] taps = {{"1", "ActivityNews", "10"}, {"3", "ActivityImg", "3"}, {"4", "ActivityAudio", "5"},
                {"5", "ActivityVideo", "7"}};
        for (String[] tap : taps) {
            int position = Integer.parseInt(tap[0]);
            // The position is passed as the id as well. getNextStartedActivity takes each intent
            // off the queue, so each tap's assertions see only its own intent.
            list.performItemClick(row(list, position), position, position);
            Intent next = shadowOf(topic).getNextStartedActivity();
            assertEquals("com.peldaro.campusheadlines.ui." + tap[1], next.getComponent().getClassName());
            assertEquals(tap[2], next.getStringExtra("articleid"));
            assertEquals("http://m.newsapp.example/news/" + tap[2] + ".html", next.getStringExtra("shareurl"));
        }
        topic.findViewById(R.id.ib_back).performClick();
        assertTrue(topic.isFinishing());
    }

    @Test
    public void aFailedLoadMoreStopsAndTheSamePageComesNext() throws Exception {
        ActivitySpecial topic = open("1");
        ListView list = topic.findViewById(R.id.xListView);
        waitFor(() -> rows(list) == 10);
        TextView footer = topic.findViewById(R.id.footer_hint_text);
        // With the server stopped, loading more must fail with the network_unexpected toast. The
        // footer must go back to its normal hint, so the next click is accepted.
        server.stop();
        try {
            ((View) footer.getParent()).performClick();
            waitFor(() -> topic.getString(R.string.network_unexpected).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(topic.getString(R.string.footer_hint_load_normal), footer.getText().toString());
        } finally {
            server = StubServer.start();
        }
        ((View) footer.getParent()).performClick();
        // After the restart, the same click must bring 12 rows. Had the failed attempt moved on to
        // the third page, which has no rows, the count would stay at 10.
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void unknownTopicSaysThereIsNoData() {
        open("99");
        // The expected text is written out literally here rather than read from a string resource.
        waitFor(() -> "没有数据哦".equals(ShadowToast.getTextOfLatestToast()));
    }
}
