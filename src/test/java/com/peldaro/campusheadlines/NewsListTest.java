/*
 * Checks the main screen's two article lists, the news tab and the hot tab, against the stub
 * server. It covers row kinds and the banner, which screen a tap opens, paging through the footer,
 * pull to refresh, and what happens when requests fail or return no articles. Each test builds
 * MainActivity, finds the tab's fragment view and waits until its first page of 10 rows is in.
 * Counts come from the wrapped adapter, so header and footer views are left out, while taps and
 * views use positions in the full list. Tests that stop the stub restart it in finally, because
 * the server field is shared.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.campusheadlines.ui.ActivityAudio;
import com.peldaro.campusheadlines.ui.ActivityImg;
import com.peldaro.campusheadlines.ui.ActivityNews;
import com.peldaro.campusheadlines.ui.ActivitySpecial;
import com.peldaro.campusheadlines.ui.ActivityVideo;
import com.peldaro.campusheadlines.ui.FragmentHot;
import com.peldaro.campusheadlines.ui.FragmentNews;
import com.peldaro.campusheadlines.xlistview.XListView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends AppTest {
    private MainActivity main;

    /** Starts the main screen; returns the tab's list once its first page is in. */
    private XListView start(Class<? extends Fragment> tab) {
        // The main screen is kept in main so that open can read the activities it starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView list = tab(tab).findViewById(R.id.xListView);
        // A page holds 10 rows; each load-more adds the next page.
        waitFor(() -> rows(list) == 10);
        return list;
    }

    /** The view of the main screen's tab. */
    private View tab(Class<? extends Fragment> tab) {
        // Both tabs are fragments in the main screen's support fragment manager; a missing tab
        // fails the test with an AssertionError naming it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(tab);
    }

    private static int rows(XListView list) {
        // The wrapped adapter holds only the articles, without the header and footer views that
        // HeaderViewListAdapter adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(XListView list, int position) {
        // Passes no recycled view, so each call binds the row anew.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(XListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Taps the load-more footer; returns its text once the page is in. */
    private static String loadMore(XListView list) {
        // The footer is the last position of the full adapter, and clicking it asks for the next
        // page.
        View footer = row(list, list.getAdapter().getCount() - 1);
        TextView hint = footer.findViewById(R.id.footer_hint_text);
        footer.performClick();
        // Waits until the hint no longer reads the loading text. The text it then shows tells
        // whether more pages remain.
        waitFor(() -> !hint.getText().toString().equals(list.getContext().getString(R.string.header_hint_refresh_loading)));
        return hint.getText().toString();
    }

    private Intent open(XListView list, int position, Class<?> screen, String articleid) {
        list.performItemClick(row(list, position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(articleid, intent.getStringExtra("articleid"));
        return intent;
    }

    private static void layOut(View view) {
        // Measures and lays out the list at 320 by 480 so its children get real positions, which
        // the banner click and the pull gesture rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
    }

    @Test
    public void newsTabShowsTheBannerAndEachKindOfRow() {
        XListView list = start(FragmentNews.class);
        // Position 1 is the banner row; it has one dot per banner page, and the caption and
        // focused dot follow the banner pager.
        View banner = row(list, 1);
        TextView caption = banner.findViewById(R.id.tv_banner_title);
        ViewGroup dots = banner.findViewById(R.id.ll_dots);
        assertEquals(3, dots.getChildCount());
        assertEquals("图书馆延长开放时间", caption.getText().toString());
        ((ViewPager) banner.findViewById(R.id.viewpager_banner)).setCurrentItem(1);
        assertEquals("期末考试安排公布", caption.getText().toString());
        assertEquals(R.drawable.dot_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // Row 3 shows the ll_dujia block. Row 4 is an image set whose three pictures load
        // asynchronously, hence the waits, and rows 6 and 8 carry the audio and video marks.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.ll_dujia).getVisibility());
        View imageSet = row(list, 4);
        assertEquals(View.VISIBLE, imageSet.findViewById(R.id.ll_tuji).getVisibility());
        for (int id : new int[] {R.id.iv_img_tuji_1, R.id.iv_img_tuji_2, R.id.iv_img_tuji_3}) {
            waitFor(() -> ((ImageView) imageSet.findViewById(id)).getDrawable() != null);
        }
        ImageView audio = row(list, 6).findViewById(R.id.iv_mark);
        assertEquals(R.drawable.ic_yinpin, shadowOf(audio.getDrawable()).getCreatedFromResId());
        ImageView video = row(list, 8).findViewById(R.id.iv_mark);
        assertEquals(R.drawable.ic_shipin, shadowOf(video.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsTapsOpenTheScreenForTheirKind() {
        XListView list = start(FragmentNews.class);
        list.performItemClick(row(list, 1), 1, 1); // the banner's caption strip opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        // Each kind opens its own screen with the row's article id. The row at position 11 has no
        // article id and passes topicid instead.
        Intent article = open(list, 2, ActivityNews.class, "1");
        assertEquals("http://m.newsapp.example/news/1.html", article.getStringExtra("shareurl"));
        assertEquals("http://static.newsapp.example/files/blue.png", article.getStringExtra("imgurl"));
        assertEquals("秋日校园图集", open(list, 4, ActivityImg.class, "3").getStringExtra("title"));
        open(list, 6, ActivityAudio.class, "5");
        open(list, 8, ActivityVideo.class, "7");
        assertEquals("1", open(list, 11, ActivitySpecial.class, null).getStringExtra("topicid"));

        layOut(list);
        // After layout, the banner page whose left edge is 0 is the one on screen, and clicking it
        // opens that banner's article.
        ViewGroup pager = row(list, 1).findViewById(R.id.viewpager_banner);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent focus = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityNews.class.getName(), focus.getComponent().getClassName());
        assertEquals("1", focus.getStringExtra("articleid"));
    }

    @Test
    public void newsLoadsMoreUntilTheTotalAndPullReloadsTheFirstPage() {
        XListView list = start(FragmentNews.class);
        String more = main.getString(R.string.footer_hint_load_normal);
        // The stub has 28 articles. The second page brings the count to 20 and the footer still
        // offers more; the third adds the last 8 and says no more, and a further request adds
        // nothing.
        assertEquals(more, loadMore(list));
        assertEquals(20, rows(list));
        assertEquals(main.getString(R.string.footer_hint_load_no_more), loadMore(list));
        assertEquals(28, rows(list));
        assertEquals(main.getString(R.string.footer_hint_load_no_more), loadMore(list));
        assertEquals(28, rows(list));

        layOut(list);
        // A drag from y 300 to 600 in 30-pixel steps, timestamped as it goes, pulls far enough to
        // refresh. After that the list holds only the first page again.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 300; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(() -> rows(list) == 10);
        assertEquals("图书馆延长开放时间", title(list, 2));
    }

    @Test
    public void hotTabPagesOnAndOpensTheTappedArticle() {
        XListView list = start(FragmentHot.class);
        // The hot tab is selected first. Its first row is article 9, and after one load-more the
        // row at position 11 is article 3.
        main.findViewById(R.id.rb_hot).performClick();
        open(list, 1, ActivityNews.class, "9");
        loadMore(list);
        assertEquals(20, rows(list));
        open(list, 11, ActivityNews.class, "3");
    }

    @Test
    public void aFailedRequestClearsTheIndicatorsAndTheFailedPageIsAskedAgain() throws Exception {
        XListView news = start(FragmentNews.class);
        XListView hot = tab(FragmentHot.class).findViewById(R.id.xListView);
        waitFor(() -> rows(hot) == 10);
        // Both lists hold a full first page before the stub stops, so each failing load-more must
        // return the footer to its normal hint and toast the network error.
        server.stop();
        try {
            for (XListView list : new XListView[] {news, hot}) {
                assertEquals(main.getString(R.string.footer_hint_load_normal), loadMore(list));
                assertEquals(main.getString(R.string.network_unexpected), ShadowToast.getTextOfLatestToast());
            }
            // A new main screen with no backend must still hide the loading frames of both tabs.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> tab(FragmentNews.class).findViewById(R.id.frame_loading).getVisibility() == View.GONE
                    && tab(FragmentHot.class).findViewById(R.id.frame_loading).getVisibility() == View.GONE);
        } finally {
            server = StubServer.start();
        }
        // With the stub back, one load-more on each list brings 20 rows, so the page that failed
        // is requested again rather than skipped.
        for (XListView list : new XListView[] {news, hot}) {
            loadMore(list);
            assertEquals(20, rows(list));
        }
    }

    @Test
    public void aReplyWithoutArticlesSaysThereIsNoData() throws Exception {
        Path empty = Files.createTempFile("nodata", ".json");
        // The stub is restarted with this file, which keeps a settings key but lists no articles.
        Files.writeString(empty, "{\"settings\":{\"privatekey\":\"k\"},\"articles\":[]}");
        server.stop();
        try {
            server = StubServer.start(empty);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Two toasts are awaited, and the latest must be the no-data text.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("没有数据哦", ShadowToast.getTextOfLatestToast());
        } finally {
            // The default stub is restored and the file removed even if the wait fails.
            server.stop();
            server = StubServer.start();
            Files.delete(empty);
        }
    }
}
