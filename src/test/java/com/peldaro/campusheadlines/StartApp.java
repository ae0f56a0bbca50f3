/*
 * The first screen is resolved from the package's launch intent, and the second from the intent
 * the first one started, so neither class is named here. Each is built with Robolectric's setup(),
 * waited on by condition, and drawn by save(). The qualifiers fix a 360x640 dp xhdpi screen, which
 * at density 2 is 720x1280 pixels, the size of each saved bitmap. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.peldaro.campusheadlines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README, "Start"): launches the manifest's LAUNCHER activity under Robolectric
 * against the backend stand-in, lets the app's own code run until Welcome has opened the main screen and
 * its news list is loaded, and saves a PNG of each screen reached. No assertions: this is the host, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry is not an Activity. The
        // launch intent is passed in, so the screen receives the intent a launcher would send.
        Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // The first PNG is taken only once R.id.ll has a background; drawn earlier, it could show
        // an empty screen.
        waitFor(() -> welcome.findViewById(R.id.ll).getBackground() != null);
        save(welcome, "welcome");
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ListView list = main.findViewById(R.id.xListView);
        // The adapter's count includes the list's header and footer views, so data has arrived
        // only when the count exceeds them. For example, with one header and one footer, a count
        // of 3 means one data row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The one-second pause gives images that are still loading time to arrive. The condition
        // of the following waitFor is true from the start, so that call matters only for whatever
        // waitFor does before it checks.
        Thread.sleep(1000);
        waitFor(() -> true);
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out at exactly the display size by hand, because
        // draw() paints only what layout has sized; with the qualifiers above, that is 720x1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use. Its result is not checked, so a failure
        // surfaces as the FileOutputStream's exception.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
