package com.peldaro.campusheadlines;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.peldaro.campusheadlines.bean.InfoConfig;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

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

    /** Stores a login of the data's user zhangsan as ActivityLogin does. */
    protected void logIn() {
        InfoConfig.setData(app, "is_online", true);
        InfoConfig.setData(app, "uid", "101");
        InfoConfig.setData(app, "name", "张三");
        InfoConfig.setData(app, "usericon", "http://static.newsapp.example/files/avatar1.png");
    }
}
