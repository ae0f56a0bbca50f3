package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldaro.campusheadlines.bean.CommentListDomain;
import com.peldaro.campusheadlines.bean.InfoConfig;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Base of the tests: the backend stand-in runs for each test class; the device grants what an install grants. */
public abstract class AppTest {
    protected static final String DEVICE_ID = "860000000000001";
    protected static StubServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    /** Runs the main looper, where the app's network answers arrive, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the screen's TextView of that id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Stores a login of the data's user zhangsan as ActivityLogin does. */
    protected void logIn() {
        InfoConfig.setData(app, "is_online", true);
        InfoConfig.setData(app, "uid", "101");
        InfoConfig.setData(app, "name", "张三");
        InfoConfig.setData(app, "usericon", "http://static.newsapp.example/files/avatar1.png");
    }

    /** Types the text and sends it from the keyboard; success says so and clears the box. */
    public static void sendComment(EditText et, String comment) {
        ShadowToast.reset();
        et.setText(comment);
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(et.getContext().getString(R.string.succeedcomment), ShadowToast.getTextOfLatestToast());
        assertEquals("", et.getText().toString());
    }

    /** An empty box is refused; a guest's comment is sent as member 0, then the logged-in user's as member 101. */
    protected void sendsAsGuestThenAsTheLoggedInUser(EditText et, String articleid) throws Exception {
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(app.getString(R.string.commentnull), ShadowToast.getTextOfLatestToast());
        sendComment(et, "游客的评论");
        logIn();
        sendComment(et, "张三的评论");
        List<CommentListDomain.Data> comments = backendComments(articleid);
        assertEquals("张三的评论", comments.get(0).content);
        assertEquals("101", comments.get(0).memberid);
        assertEquals("游客的评论", comments.get(1).content);
        assertEquals("0", comments.get(1).memberid);
    }

    /** The backend's comments on an article, newest first. */
    public static List<CommentListDomain.Data> backendComments(String articleid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://v2.api.newsapp.example/index.php?m=comment&c=api&a=commentlist").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("contentid=" + articleid).getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), CommentListDomain.class).data;
    }
}
