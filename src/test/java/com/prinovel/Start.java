/*
 * Runs as a JUnit test but asserts nothing. It follows splash to dashboard as the other tests do
 * and lets pictures settle for two seconds. It then saves a screenshot drawn with native graphics
 * at a fixed phone-sized configuration. Last, it prints each row's view type with the visible
 * texts found in it.
 */
package com.prinovel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start example (not one of the tests): does the host's part and no more. It starts the stub
 * shop server, points the app at it, launches the splash, follows it to the dashboard, prints what
 * the dashboard's rows show and writes target/screens/dashboard.png.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stub shop server at " + server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView rows = main.findViewById(R.id.recycler_main);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // The extra settle lets image loads finish, so the screenshot shows pictures instead of
        // empty image views.
        settle(2000);
        System.out.println("screen: " + screenshot(main, "dashboard").getAbsolutePath());
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling to each row first makes the RecyclerView lay it out;
            // findViewHolderForAdapterPosition returns null for rows that are not attached.
            rows.scrollToPosition(i);
            settle(100);
            StringBuilder line = new StringBuilder();
            texts(rows.findViewHolderForAdapterPosition(i).itemView, line);
            System.out.println("row " + i + " (type " + rows.getAdapter().getItemViewType(i) + "):" + line);
        }
    }

    /**
     * Walks the tree depth first and skips invisible or gone subtrees. Non-empty TextViews are
     * recorded as [text] with line breaks flattened and are not descended into; Buttons count too,
     * as they extend TextView.
     */
    private static void texts(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
