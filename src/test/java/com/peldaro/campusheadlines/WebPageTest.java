/*
 * Robolectric tests of ActivitySingleContent, the web page screen: loading and sharing the url,
 * favourites, likes limited per device, posting a comment that then rolls over the page, the login
 * and empty-text checks, a comment list that is not JSON, and the campaign variant with its menu.
 * open() builds every screen with the same extras except the top bar title, and records its
 * controller so closeScreens can destroy it. Several tests open the article again to check that
 * state from an earlier opening carries over, reading toasts, started intents and each button's
 * drawable resource id.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldaro.campusheadlines.ui.ActivityDialogCampaignMenu;
import com.peldaro.campusheadlines.ui.ActivitySingleContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTest {
    private static final String URL = "http://m.newsapp.example/news/1.html";
    /**
     * JUnit builds a new instance for each test, so this list holds only the current test's
     * screens, including the second and third openings of the same article.
     */
    private final List<ActivityController<ActivitySingleContent>> opened = new ArrayList<>();

    /** Starts the web page screen by the intent its code reads: url, title, articleid, imgurl, topbar_title. */
    private ActivityController<ActivitySingleContent> open(String topbarTitle) {
        Intent intent = new Intent(app, ActivitySingleContent.class).putExtra("url", URL).putExtra("title", "图书馆延长开放时间")
                .putExtra("articleid", "1").putExtra("imgurl", "http://static.newsapp.example/files/red.png")
                .putExtra("topbar_title", topbarTitle);
        ActivityController<ActivitySingleContent> page = Robolectric.buildActivity(ActivitySingleContent.class, intent).setup();
        opened.add(page);
        return page;
    }

    /** Ends the screens' rolling-comment threads. */
    @After
    public void closeScreens() {
        for (ActivityController<ActivitySingleContent> page : opened) {
            page.pause().stop().destroy();
        }
    }

    private static String sharedText(Activity activity) {
        // Sharing starts a chooser, and the text to share is in the intent it wraps under
        // EXTRA_INTENT; the tests check only that this text contains the page url.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void waitForToast(Activity activity, int id) {
        waitFor(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int imageOf(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the button's image was loaded from,
        // which tells the pressed and plain favourite or barrage icons apart.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsThePageAndSharesIt() {
        ActivitySingleContent page = open("新闻").get();
        assertEquals(URL, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("新闻", ((TextView) page.findViewById(R.id.tv_title)).getText());
        page.findViewById(R.id.iv_share).performClick();
        assertTrue(sharedText(page).contains(URL));
    }

    @Test
    public void favouriteIsKeptOnTheDeviceUntilRemoved() {
        // Favourite state is checked on a fresh screen for the same article, so it cannot come
        // from the first screen's fields. After removal, a third opening must show the plain icon
        // again.
        open("新闻").get().findViewById(R.id.iv_collection).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        ActivitySingleContent again = open("新闻").get();
        assertEquals(R.drawable.btn_press_collection, imageOf(again, R.id.iv_collection));
        again.findViewById(R.id.iv_collection).performClick();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_none_collection, imageOf(again, R.id.iv_collection));
        assertEquals(R.drawable.btn_none_collection, imageOf(open("新闻").get(), R.id.iv_collection));
    }

    @Test
    public void likesOncePerDeviceAndRaisesThePagesCount() {
        MainActivity.IMEI = DEVICE_ID;// as MainActivity reads it at start
        ActivitySingleContent page = open("新闻").get();
        // The first like must show likesucceed and make the page load addpraise as a javascript
        // url. A second like from the same device id must give likefail.
        page.findViewById(R.id.iv_like).performClick();
        waitForToast(page, R.string.likesucceed);
        assertEquals("javascript:addpraise()", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.iv_like).performClick();
        waitForToast(page, R.string.likefail);
    }

    @Test
    public void postsTheSignedCommentWhichThenRollsOverThePageUntilSwitchedOff() {
        // The login comes first, because sending without one gives only the mustlogin toast, as
        // sendingNeedsALoginAndSomeText checks.
        logIn();
        ActivitySingleContent page = open("新闻").get();
        // Writing swaps the bottom bar for the write box, and a successful send swaps them back.
        page.findViewById(R.id.iv_write).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_wirtebox).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_bottom_bar).getVisibility());
        ((EditText) page.findViewById(R.id.et)).setText("周末也开放吗");
        page.findViewById(R.id.btn_send_comment).performClick();
        waitForToast(page, R.string.succeedcomment);
        assertEquals(View.GONE, page.findViewById(R.id.ll_wirtebox).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bottom_bar).getVisibility());

        // the backend took the signed comment: the next visit rolls it first (every 2 seconds one more)
        ActivitySingleContent again = open("新闻").get();
        ViewGroup rolling = again.findViewById(R.id.rl_show_comment);
        waitFor(() -> rolling.getChildCount() > 0);
        assertEquals("周末也开放吗", ((TextView) rolling.getChildAt(0).findViewById(R.id.tv_comment_content)).getText().toString());
        // ib_right toggles the rolling comments: hidden with the pressed barrage icon, then shown
        // again with the plain one.
        again.findViewById(R.id.ib_right).performClick();
        assertEquals(View.GONE, rolling.getVisibility());
        assertEquals(R.drawable.btn_press_barrage, imageOf(again, R.id.ib_right));
        again.findViewById(R.id.ib_right).performClick();
        assertEquals(View.VISIBLE, rolling.getVisibility());
        assertEquals(R.drawable.btn_none_barrage, imageOf(again, R.id.ib_right));
    }

    @Test
    public void sendingNeedsALoginAndSomeText() {
        ActivitySingleContent page = open("新闻").get();
        page.findViewById(R.id.iv_write).performClick();
        ((EditText) page.findViewById(R.id.et)).setText("周末也开放吗");
        // Without a login the send stops at mustlogin. After logging in, the write box is
        // reopened, and empty text gives commentnull. Both toasts are read right after the click,
        // so both checks happen before any answer from the backend.
        page.findViewById(R.id.btn_send_comment).performClick();
        assertEquals(page.getString(R.string.mustlogin), ShadowToast.getTextOfLatestToast());
        logIn();
        page.findViewById(R.id.iv_write).performClick();
        ((EditText) page.findViewById(R.id.et)).setText("");
        page.findViewById(R.id.btn_send_comment).performClick();
        assertEquals(page.getString(R.string.commentnull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentListThatIsNotJsonRollsNothing() throws Exception {
        // No rolling comment views may be added when the comment list answer cannot be parsed.
        ActivitySingleContent page = ImageSetTest.withNotJsonBackend(1, () -> open("新闻").get());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.rl_show_comment)).getChildCount());
    }

    @Test
    public void campaignPageHidesTheBarAndSharesFromItsMenuOnReturn() {
        // The campaign tab's title passed as topbar_title selects the campaign variant: the bottom
        // bar is gone, and ib_right starts the menu screen instead of toggling comments.
        ActivityController<ActivitySingleContent> controller = open(app.getString(R.string.tab_campaign));
        ActivitySingleContent page = controller.get();
        assertEquals(View.GONE, page.findViewById(R.id.ll_bottom_bar).getVisibility());
        page.findViewById(R.id.ib_right).performClick();
        Intent menuIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityDialogCampaignMenu.class.getName(), menuIntent.getComponent().getClassName());
        // Robolectric does not start an activity from startActivity, so the menu is built by hand
        // from the recorded intent. Tapping share must finish the menu, and the share chooser is
        // expected once the page is paused and resumed, as it is when it comes back to the front.
        ActivityDialogCampaignMenu menu = Robolectric.buildActivity(ActivityDialogCampaignMenu.class, menuIntent).setup().get();
        menu.findViewById(R.id.ib_share).performClick();
        assertTrue(menu.isFinishing());
        controller.pause().resume();
        assertTrue(sharedText(page).contains(URL));
    }
}
