/*
 * Runs the main screen under Robolectric against the stub server: the start-up version check, tabs
 * and pager, the side drawer, login and logout from the drawer header, the favourites, notices and
 * feedback buttons, push messages, and the reminder alarm set on leaving. start builds the
 * activity through its full lifecycle and keeps the controller, so tests can later pause, resume,
 * stop or destroy the same instance. Several checks are made only after a pause and resume,
 * because that is when the screen refreshes its header and dot. tap clicks a view and returns the
 * activity it started, or null when it started none.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.ui.ActivityCollection;
import com.peldaro.campusheadlines.ui.ActivityLogin;
import com.peldaro.campusheadlines.ui.ActivityNews;
import com.peldaro.campusheadlines.ui.ActivityNotice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
    /**
     * Kept so tests can drive the same MainActivity through later lifecycle steps; both fields are
     * set only by start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private int mark(int id) {
        // Tabs mark the selected one with a plain colour background, and reading it assumes that
        // background is a ColorDrawable.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void startUpReadsTheDeviceIdAndPassesTheSignedVersionCheck() {
        // System.out is swapped for a buffer with autoflush so the reply the app prints can be
        // awaited. It is restored in finally so that a failed wait still leaves later output
        // intact.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            start();
            // The backend answers the version only when the key matches md5(device id + "android" + key).
            waitFor(() -> printed.toString().contains("{\"result\":1,\"data\":{\"version\""));
        } finally {
            System.setOut(out);
        }
        // IMEI, ScreenWidth and BannerHeight are static fields filled during start-up.
        // BannerHeight divides before multiplying, so a width of 321 gives 80 * 3 = 240 and drops
        // the remainder.
        assertEquals(DEVICE_ID, MainActivity.IMEI);
        assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(), MainActivity.ScreenWidth);
        assertEquals(MainActivity.ScreenWidth / 4 * 3, MainActivity.BannerHeight);
    }

    @Test
    public void tabsAndPagerKeepInStep() {
        start();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A tab click moves the pager to that page and paints its mark white. Setting the pager
        // back to 0 must then check the first tab and move the mark, so tabs and pager stay in
        // step both ways.
        main.findViewById(R.id.rb_hot).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, mark(R.id.view_hot));
        assertTrue(Color.WHITE != mark(R.id.view_news));
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_news)).isChecked());
        assertEquals(Color.WHITE, mark(R.id.view_news));
    }

    /** Plays the screen's frames (the drawer slides as it is drawn) until the condition holds. */
    private void frames(BooleanSupplier done) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Bounded to 100 steps of 20 ms, two seconds of looper time; after that the condition must
        // hold or the test fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View menu = main.findViewById(R.id.ll_slidingmenu);
        main.findViewById(R.id.ib_left).performClick();
        // Opening counts as complete only when the menu's left edge reaches 0, not merely when the
        // drawer reports it open. Closing ends when the menu is no longer visible at all.
        frames(() -> drawer.isDrawerOpen(menu) && menu.getLeft() == 0);
        main.findViewById(R.id.ib_left).performClick();
        frames(() -> !drawer.isDrawerVisible(menu));
    }

    private ActivityLogin loginScreen() {
        Intent intent = tap(R.id.tv_login);
        // The login screen is built from the very intent the header tap started, so it sees the
        // same extras.
        assertEquals(ActivityLogin.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
    }

    private static void submit(ActivityLogin login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_pswd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInFromTheDrawerShowsTheUserAndLogOutResetsTheHeader() {
        start();
        ActivityLogin login = loginScreen();
        submit(login, "zhangsan", "123456");
        // A successful login finishes the login screen. A pause and resume then let the main
        // screen reread the stored user for its header.
        waitFor(login::isFinishing);
        controller.pause().resume();
        TextView name = main.findViewById(R.id.tv_login);
        ImageView head = main.findViewById(R.id.iv_head);
        assertEquals("张三", name.getText().toString());
        assertEquals("101", InfoConfig.getData(main, "uid", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_logout).getVisibility());
        // The avatar arrives asynchronously and replaces the placeholder with a BitmapDrawable.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        // Once the user is logged in, tapping the header name no longer starts the login screen.
        assertNull(tap(R.id.tv_login));

        // Logout is checked right after the click: the online flag, the name, the button and the
        // placeholder avatar must all be reset by then.
        main.findViewById(R.id.btn_logout).performClick();
        assertFalse(InfoConfig.getData(main, "is_online"));
        assertEquals(main.getString(R.string.login_now), name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(R.drawable.ic_head, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginRefusesAnEmptyFieldOrAWrongPasswordAndStays() {
        start();
        ActivityLogin login = loginScreen();
        // Empty fields are rejected before any request, so their toasts are checked at once. The
        // wrong password needs the backend's reply and is awaited.
        submit(login, "zhangsan", "");
        assertEquals(main.getString(R.string.pswd_tip), ShadowToast.getTextOfLatestToast());
        submit(login, "", "123456");
        assertEquals(main.getString(R.string.username_tip), ShadowToast.getTextOfLatestToast());
        submit(login, "zhangsan", "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(InfoConfig.getData(login, "is_online"));
    }

    @Test
    public void favouritesNeedALogin() {
        start();
        // Without a login the button starts nothing and only shows a toast.
        assertNull(tap(R.id.btn_collection));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        logIn();
        assertEquals(ActivityCollection.class.getName(), tap(R.id.btn_collection).getComponent().getClassName());
    }

    /** Sends the push service's message broadcast with an InfoNotice payload and resumes the main screen. */
    private void push(String isNotify) {
        // The category and package aim the push service's message action at the app's own
        // receiver; the payload sets is_notify and the article id.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE,
                        "{\"nickname\":\"李四\",\"is_notify\":\"" + isNotify + "\",\"articleid\":\"3\"}"));
        // Delivers the broadcast on the main looper before the resume that redraws the dot.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
    }

    @Test
    public void pushedReplyShowsTheDotAndNoticesListTheReplies() {
        logIn();
        // logIn comes before start, so the screen starts with a logged-in member.
        start();
        View dot = main.findViewById(R.id.view);
        // is_notify 0 leaves the dot hidden; only 1 shows it.
        push("0");
        assertEquals(View.GONE, dot.getVisibility());
        push("1");
        assertEquals(View.VISIBLE, dot.getVisibility());

        Intent intent = tap(R.id.btn_notice);
        assertEquals(ActivityNotice.class.getName(), intent.getComponent().getClassName());
        ActivityNotice notice = Robolectric.buildActivity(ActivityNotice.class, intent).setup().get();
        ListView lv = notice.findViewById(R.id.lv);
        // The notices list holds three rows, and tapping the first opens article 3 in
        // ActivityNews.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent article = shadowOf(notice).getNextStartedActivity();
        assertEquals(ActivityNews.class.getName(), article.getComponent().getClassName());
        assertEquals("3", article.getStringExtra("articleid"));
        // After the notices have been opened, the next resume must hide the dot again.
        controller.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void feedbackOpensTheFeedbackChooser() {
        start();
        Intent chooser = tap(R.id.btn_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback button wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void leavingSchedulesTheComeBackReminderAndAStartRemovesIt() {
        start();
        // before is taken ahead of destroy and the upper bound uses the time after it, so the
        // trigger must lie 72 hours after some moment within the destroy; 72 * 3600 * 1000 =
        // 259,200,000 ms.
        long before = System.currentTimeMillis();
        controller.pause().stop().destroy();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long in72h = 72L * 3600 * 1000;
        assertTrue(alarm.getTriggerAtMs() >= before + in72h && alarm.getTriggerAtMs() <= System.currentTimeMillis() + in72h);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        // The reminder intent carries a fixed notification id, title and text as extras.
        assertEquals(11111111, reminder.getLongExtra("notification_id", 0));
        assertEquals("校园头条", reminder.getStringExtra("title"));
        assertEquals("你已经有三天没有打开校园头条了，快回来看看吧", reminder.getStringExtra("content"));

        // Starting the screen again cancels the pending reminder, so no alarm remains.
        start();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
