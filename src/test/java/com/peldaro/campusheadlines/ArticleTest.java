/*
 * Drives the article screen, its image viewer and its comment page in Robolectric against the
 * StubServer started by AppTest. Most tests open the screen through article() or open(). These
 * build the activity and run the main looper until the title has text, which marks the backend
 * answer as handled. The tests then press views and read TextViews, adapters, spans and started
 * intents. The last test stops the server and restarts it in a finally block, so later tests still
 * have a backend.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.campusheadlines.helper.BaseHelper;
import com.peldaro.campusheadlines.ui.ActivityAudio;
import com.peldaro.campusheadlines.ui.ActivityComment;
import com.peldaro.campusheadlines.ui.ActivityImg;
import com.peldaro.campusheadlines.ui.ActivityImgDetails;
import com.peldaro.campusheadlines.ui.ActivityNews;
import com.peldaro.campusheadlines.ui.ActivityVideo;
import com.peldaro.campusheadlines.view.CommentView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The article screen (ActivityNews), its image viewer and its comment page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTest {
    /**
     * Base URL of the files the test backend serves. Image sources and the imgurl extra are built
     * from it.
     */
    private static final String FILES = "http://static.newsapp.example/files/";

    /** Opens the article as the news list does (articleid, shareurl, imgurl) and waits for its text. */
    private ActivityNews article(String id) {
        // Supplies the three extras the news list passes: articleid, shareurl and imgurl.
        return open(new Intent(app, ActivityNews.class).putExtra("articleid", id)
                .putExtra("shareurl", "http://m.newsapp.example/news/" + id + ".html").putExtra("imgurl", FILES + "blue.png"));
    }

    private ActivityNews open(Intent intent) {
        ActivityNews news = Robolectric.buildActivity(ActivityNews.class, intent).setup().get();
        // The title is filled only when the article answer arrives, so this wait means the content
        // is ready to inspect.
        waitFor(() -> text(news, R.id.tv_newstitle).length() > 0);
        return news;
    }

    /**
     * This overload reads from any view, such as a list row or a CommentView, where AppTest's
     * version takes an Activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Calling equals on the expected text keeps this false rather than throwing while no toast
     * exists yet.
     */
    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTitleTimeSourceAndTextWithItsImagesInline() {
        ActivityNews news = article("1");
        assertEquals("图书馆延长开放时间", text(news, R.id.tv_newstitle));
        // The backend sends Unix seconds, so the expected string is produced by the same
        // BaseHelper formatter.
        assertEquals(BaseHelper.timeFormattingForDate("1717994600"), text(news, R.id.tv_time));
        assertEquals("校报", text(news, R.id.tv_author));
        Spanned content = (Spanned) ((TextView) news.findViewById(R.id.tv_content)).getText();
        assertTrue(content.toString().startsWith("图书馆延长开放时间。"));
        assertTrue(content.toString().endsWith("欢迎关注校报。"));
        ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
        // imgurls is a static list filled in the order the images appear in the content.
        assertEquals(Arrays.asList(FILES + "blue.png", FILES + "orange.png"), ActivityNews.imgurls);
        assertEquals(2, images.length);
        assertEquals(FILES + "blue.png", images[0].getSource());
        assertEquals(FILES + "orange.png", images[1].getSource());
        // Images download after the text is shown. Each span's drawable only currently shows a
        // BitmapDrawable once its download has finished.
        waitFor(() -> images[0].getDrawable().getCurrent() instanceof BitmapDrawable
                && images[1].getDrawable().getCurrent() instanceof BitmapDrawable);
    }

    @Test
    public void tappingAnInlineImageOpensTheViewerThereWhichPagesAndDownloads() {
        ActivityNews news = article("1");
        TextView tv = news.findViewById(R.id.tv_content);
        Spanned content = (Spanned) tv.getText();
        ImageSpan second = content.getSpans(0, content.length(), ImageSpan.class)[1];
        // Finds the ClickableSpan that YeseTagHandler laid over the second image and calls onClick
        // directly, instead of simulating a touch.
        content.getSpans(content.getSpanStart(second), content.getSpanEnd(second), ClickableSpan.class)[0].onClick(tv);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivityImgDetails.class.getName(), intent.getComponent().getClassName());
        // 1 is orange.png's position in imgurls.
        assertEquals(1, intent.getIntExtra("index", -1));

        ActivityImgDetails viewer = Robolectric.buildActivity(ActivityImgDetails.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // The viewer opens on the tapped image, and its label is the 1-based position over the
        // count, so it shows "2/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(viewer, R.id.tv_pagelabel));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.tv_pagelabel));

        viewer.findViewById(R.id.iv_download).performClick();
        // After paging back to item 0, the download is expected to save blue.png into the public
        // Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blue.png");
        waitFor(() -> toastIs("图片已保存到" + saved.getAbsolutePath()));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void relatedArticlesOpenTheScreenOfTheirType() {
        ActivityNews news = article("1");
        assertEquals(View.VISIBLE, news.findViewById(R.id.ll_interfix).getVisibility());
        ListView lv = news.findViewById(R.id.lv);
        // ids and screens pair up by index: related item i must open screens[i] with that article
        // id.
        String[] ids = {"2", "5", "7", "3"};
        Class<?>[] screens = {ActivityNews.class, ActivityAudio.class, ActivityVideo.class, ActivityImg.class};
        assertEquals(ids.length, lv.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            lv.performItemClick(row, i, i);
            Intent next = shadowOf(news).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("articleid"));
            assertEquals("http://m.newsapp.example/news/" + ids[i] + ".html", next.getStringExtra("shareurl"));
            assertTrue(next.getStringExtra("imgurl").startsWith(FILES));
            // Rows after the first, which open non-news screens, must also pass their row title as
            // the title extra.
            if (i > 0) {
                assertEquals(text(row, R.id.tv_title), next.getStringExtra("title"));
            }
        }
        // Opening a related article finishes the current one.
        assertTrue(news.isFinishing());
    }

    @Test
    public void leavingTheArticleStopsItsRollingComments() throws Exception {
        ActivityController<ActivityNews> controller = Robolectric.buildActivity(ActivityNews.class,
                new Intent(app, ActivityNews.class).putExtra("articleid", "1")).setup();
        // The handler is a private field with no accessor, so it is read by reflection before the
        // activity is destroyed.
        Field field = ActivityNews.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(controller.get());
        controller.pause().stop().destroy();
        Thread.sleep(2100); // the tick the thread was sleeping for may still come
        shadowOf(Looper.getMainLooper()).idle();
        // A second wait of the same length gives any loop that was still running time to post
        // again. Only then is the queue checked for messages with what 2.
        Thread.sleep(2100);
        assertFalse(handler.hasMessages(2));
    }

    @Test
    public void votesOnceAndTheRedBarFollowsTheCounts() {
        // Voting reads the static IMEI, which the main screen would set. This test never starts
        // that screen.
        MainActivity.IMEI = DEVICE_ID; // as the main screen sets it at start
        ActivityNews news = article("1");
        assertEquals(View.VISIBLE, news.findViewById(R.id.ll_vote).getVisibility());
        assertEquals("支持延长", text(news, R.id.tv_r));
        assertEquals("维持现状", text(news, R.id.tv_b));
        assertEquals("12", text(news, R.id.tv_r_num));
        assertEquals("5", text(news, R.id.tv_b_num));
        View rl = news.findViewById(R.id.rl);
        View red = news.findViewById(R.id.v_line_r);
        // The red bar is the red share of all votes times the container's width. With 12 and 5
        // votes it is 12/17 of rl's measured width.
        waitFor(() -> rl.getMeasuredWidth() > 0 && red.getLayoutParams().width == (int) (rl.getMeasuredWidth() * (12 / 17f)));

        news.findViewById(R.id.btn_b).performClick();
        waitFor(() -> toastIs("投票成功"));
        assertEquals("6", text(news, R.id.tv_b_num));
        assertEquals("12", text(news, R.id.tv_r_num));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frames after the vote
        // One vote for the second option makes the total 18, so the red bar shrinks to 12/18 of
        // the width.
        assertEquals((int) (rl.getMeasuredWidth() * (12 / 18f)), red.getLayoutParams().width);
        // Checks that the new width was laid out, not only written into the layout params.
        assertEquals(red.getLayoutParams().width, red.getWidth());

        news.findViewById(R.id.btn_r).performClick();
        // A second vote from the same device is refused, and the counts stay the same.
        waitFor(() -> toastIs("不能重复投票"));
        assertEquals("12", text(news, R.id.tv_r_num));
    }

    @Test
    public void commentsRollInWithAvatarAndTheBarrageButtonHidesThem() {
        ActivityNews news = article("1");
        ViewGroup rolling = news.findViewById(R.id.rl_show_comment);
        // Comments are added to the rolling area one at a time over time, so each count is waited
        // for in turn.
        waitFor(() -> rolling.getChildCount() >= 1);
        CommentView first = (CommentView) rolling.getChildAt(0);
        assertEquals("希望周末也开放", text(first, R.id.tv_comment_content));
        // The avatar is downloaded separately, after the comment text is shown.
        waitFor(() -> ((ImageView) first.findViewById(R.id.riv_comment_head)).getDrawable() != null);
        waitFor(() -> rolling.getChildCount() >= 2);
        assertEquals("开放到十点太好了", text(rolling.getChildAt(1), R.id.tv_comment_content));

        View barrage = news.findViewById(R.id.iv_barrage);
        barrage.performClick();
        // Each press of the barrage button toggles the rolling area between GONE and VISIBLE.
        assertEquals(View.GONE, rolling.getVisibility());
        barrage.performClick();
        assertEquals(View.VISIBLE, rolling.getVisibility());
    }

    @Test
    public void sendsTheInputAsGuestOrAsTheLoggedInUser() throws Exception {
        // Runs the shared AppTest scenario on article 2's input box: empty input first, then a
        // guest comment, then a logged-in comment.
        sendsAsGuestThenAsTheLoggedInUser(article("2").findViewById(R.id.et), "2");
    }

    @Test
    public void favouriteNeedsLoginAndTheBackendRefusesARepeat() {
        ActivityNews news = article("2");
        View favourite = news.findViewById(R.id.iv_collection);
        favourite.performClick();
        // Checked without waiting: the login prompt is shown at once, before any request.
        assertTrue(toastIs("请先登录"));
        logIn();
        favourite.performClick();
        waitFor(() -> toastIs("收藏成功"));
        favourite.performClick();
        // The second favourite is refused by the backend, so the failure toast follows a request.
        waitFor(() -> toastIs("收藏失败"));
    }

    @Test
    public void commentPageListsCommentsWithRepliesAndPostsANewOne() {
        ActivityNews news = article("4");
        news.findViewById(R.id.iv_comment).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivityComment.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("articleid"));

        ActivityComment page = Robolectric.buildActivity(ActivityComment.class, intent).setup().get();
        ExpandableListView elv = page.findViewById(R.id.elv);
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        // The adapter is filled when the comment list answer arrives.
        waitFor(() -> adapter.getGroupCount() == 1);
        View group = adapter.getGroupView(0, true, null, elv);
        assertEquals("张三", text(group, R.id.tv_name));
        assertEquals("希望线下考试", text(group, R.id.tv_content));
        // Groups come already expanded, so replies are visible without a tap.
        assertTrue(elv.isGroupExpanded(0));
        View reply = adapter.getChildView(0, 0, true, null, elv);
        assertEquals("游客", text(reply, R.id.tv_replyuname));
        assertEquals("张三", text(reply, R.id.tv_senduname));
        // Reply content is shown with a ": " prefix after the two names.
        assertEquals(": 线上更方便", text(reply, R.id.tv_content));

        ((EditText) page.findViewById(R.id.et)).setText("考试周加油");
        page.findViewById(R.id.iv_send).performClick();
        // The posted comment becomes group 0, so the list is ordered newest first.
        waitFor(() -> adapter.getGroupCount() == 2);
        assertEquals("考试周加油", text(adapter.getGroupView(0, true, null, elv), R.id.tv_content));
    }

    @Test
    public void sharesTheTitleAndTheBackendsPageUrlThenBackCloses() {
        // opened as the notice list does, with the articleid only: getnewsbyid gives the page url
        ActivityNews news = open(new Intent(app, ActivityNews.class).putExtra("articleid", "1"));
        Intent[] sent = new Intent[1];
        // Share is pressed again on each poll, because the page URL only arrives with the backend
        // answer. Until then the chooser may be missing or may lack the URL.
        waitFor(() -> {
            news.findViewById(R.id.iv_share).performClick();
            Intent chooser = shadowOf(news).getNextStartedActivity();
            // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
            sent[0] = chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            return sent[0] != null && sent[0].getStringExtra(Intent.EXTRA_TEXT).contains("http://m.newsapp.example/news/1.html");
        });
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("图书馆延长开放时间", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text also carries the first content image's URL.
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).contains(FILES + "blue.png"));

        news.findViewById(R.id.iv_back).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void saysSoWhenTheBackendCannotBeReachedOrAnswersAnErrorPage() throws Exception {
        // With the server down, the connection fails. The finally block restarts the server so
        // later tests in the class still have a backend.
        server.stop();
        try {
            ActivityNews news = Robolectric.buildActivity(ActivityNews.class, new Intent(app, ActivityNews.class)
                    .putExtra("articleid", "1")).setup().get();
            waitFor(() -> toastIs(app.getString(R.string.network_unexpected)));
            // After a failed request the title stays empty.
            assertEquals("", text(news, R.id.tv_newstitle));
        } finally {
            server = StubServer.start();
        }
        ShadowToast.reset();
        // The second half uses ImageSetTest's helper, whose backend answers with something other
        // than JSON.
        ActivityNews news = ImageSetTest.withNotJsonBackend(3, () -> Robolectric.buildActivity(ActivityNews.class,
                new Intent(app, ActivityNews.class).putExtra("articleid", "1")).setup().get());
        assertEquals(app.getString(R.string.null_data), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(news, R.id.tv_newstitle));
    }
}
