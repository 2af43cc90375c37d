/*
 * Starts the app's launcher activity on the JVM under Robolectric and reports what it shows. main
 * starts a local server, runs this class through JUnit and exits with 0 or 1. start finds the
 * launcher from the package's launch intent, drives it to resumed, then polls the main looper
 * until no visible ProgressBar remains or the loop limit is reached. print walks the visible view
 * tree as indented lines, and writePng lays the tree out at a fixed size and saves it before the
 * activity is torn down.
 */
package com.github.privavel.myhotpot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The start: Robolectric plays Android's part. It creates the application from the manifest,
 * then runs the launcher activity through create, start and resume, prints what the screen
 * shows, writes a PNG of it and destroys the activity. Run with
 * {@code mvn -q test-compile exec:exec@run-app}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final File SCREEN = new File("target/myhotpot-screen.png");

    public static void main(String[] args) {
        // The app's client needs the stand-in sites, and the trust store they write, from the start.
        StandInServer.INSTANCE.start();
        // JUnitCore honours the class's RunWith, so the test runs in Robolectric's sandbox even
        // when started from a plain main.
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits explicitly so the build sees a failed test as a non-zero status.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity;
        // getComponent() then throws and the test fails.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        Activity activity = controller.get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + launcher.getName() + " (resumed)");
        View decor = activity.getWindow().getDecorView();
        // Like a user, wait while the screen shows that it is loading.
        for (int i = 0; i < 1500 && loading(decor); i++) {
            // idle() runs the tasks posted to the main thread so the loading state can change;
            // with 1500 rounds of a 20 ms sleep, the wait ends after about 30 seconds even if a
            // spinner stays.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(decor, 0);
        writePng(decor);
        // Steps back through pause and stop before destroy, the order a real lifecycle follows.
        controller.pause().stop().destroy();
        System.out.println("Activity destroyed");
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, so the search stops there; any visible
     * ProgressBar counts as loading.
     */
    private static boolean loading(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Two spaces of indent per level of depth.
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            line.append(": ").append(((TextView) view).getText());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private static void writePng(View decor) throws Exception {
        int width = 720;
        int height = 1280;
        // Measures and lays out again at exactly 720 by 1280, so the drawing fills the bitmap
        // whatever size the emulated display gave the view.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ if it is missing; the result of mkdirs is not checked.
        SCREEN.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(SCREEN)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + SCREEN.getPath());
    }
}
