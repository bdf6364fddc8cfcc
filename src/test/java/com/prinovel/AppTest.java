/*
 * Gives each Robolectric test a freshly started test shop server and sets shop.server to its base
 * URL, so the app's Volley queue sends every request there; both are undone after the test.
 * Answers come back on background threads and are delivered through the main looper. For that
 * reason waitFor and settle alternate idling the looper in 20 ms steps with real sleeps. seed
 * reaches the server's private lists by reflection so a test can change what the server will
 * answer.
 */
package com.prinovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import shop.ShopServer;

/**
 * Base of the app's tests: a fresh stub shop server for each test, the app pointed at it through
 * shop.server, and a wait that idles the main looper until Volley's or Picasso's answer is in.
 */
public abstract class AppTest {
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("shop.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("shop.server");
    }

    /** The stub server's seed list of that name (banners, products, ...), changed in place to feed a case. */
    @SuppressWarnings("unchecked")
    protected List<JSONObject> seed(String name) throws ReflectiveOperationException {
        // The name must match a field of ShopServer exactly, or getDeclaredField throws. The cast
        // is unchecked, so a field holding another type fails only when its elements are used.
        Field field = ShopServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<JSONObject>) field.get(server);
    }

    /**
     * Idles the main looper, moving its clock on, until the condition holds; fails after ten
     * seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling runs queued main-thread work and moves the looper's clock on by 20 ms, so
                // delayed posts fall due. The condition is checked only afterwards.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // The real sleep gives network and image threads time to finish before the next
                // idle.
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures from the condition and the timeout itself pass through unchanged;
            // checked exceptions from call are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets pending answers (and pictures) arrive for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Draws the activity's window as a PNG (with native graphics) under target/screens. No frame
     * loop runs here to play layout animations, so they are dropped before the window is drawn.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        dropLayoutAnimations(root);
        // Needs a window that has been laid out, as a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; the path is relative to the working directory of
        // the test run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void dropLayoutAnimations(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dropLayoutAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
