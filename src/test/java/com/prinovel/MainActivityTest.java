/*
 * Drives SplashActivity and MainActivity against the test server. openDashboard advances the main
 * looper past the splash's delay, launches the intent the splash started, and waits for dashboard
 * rows. The tests compare the sequence of row view types and the categories the dashboard stores
 * in DatabaseHelper. They also check the splash destroyed early, the banner pager and its dots,
 * and a category card's inner grid. One test edits the seed lists before opening, so the expected
 * strings follow from what the server is given.
 */
package com.prinovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinovel.adapter.ViewPagerAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.CategoryDTO;
import com.prinovel.model.ProductDTO;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The splash leads to the dashboard, whose rows and category tables follow the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity openDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms of looper time is enough for the splash's delayed start to run, which the
        // assertion on the started intent below relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView rows = main.findViewById(R.id.recycler_main);
        // Returns only once the dashboard adapter reports rows, so every test starts from a loaded
        // list.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return main;
    }

    private static String rowTypes(RecyclerView rows) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // One digit per row lets a single string compare the whole layout; this holds while
            // every view type is a single digit.
            types.append(rows.getAdapter().getItemViewType(i));
        }
        return types.toString();
    }

    private static List<String> names(List<CategoryDTO> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryDTO category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    @Test
    public void dashboardShowsTheSeedAndRefreshesWithoutDoubling() {
        MainActivity main = openDashboard();
        final RecyclerView rows = main.findViewById(R.id.recycler_main);
        // Banners, then a card and a banner for each main category, then featured rows with theirs.
        assertEquals("0121212323232", rowTypes(rows));

        DatabaseHelper db = new DatabaseHelper(main);
        // Main category "1" is stored with an "All" entry ahead of its subcategories, which the
        // tab tests rely on as well.
        assertEquals(3, db.getAllMainCategory().size());
        assertEquals("[All, Rice & Grains, Oils, Pulses]", names(db.getAllCategory("1")).toString());

        // After the refresh, the same row string and still four categories for "1" show that
        // neither rows nor stored categories were added twice.
        main.onRefresh();
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("0121212323232", rowTypes(rows));
        assertEquals(4, db.getAllCategory("1").size());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The activity is destroyed before the looper moves on, so the check is that its pending
        // start does not fire afterwards.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void dashboardWithoutBannersOrSubcategoriesShowsTheRest() throws Exception {
        // Both changes are made before the dashboard loads, so the first answer carries them.
        // Against the full string, the leading 0 and one 1 are gone, and 13 rows become 11.
        seed("banners").clear();
        seed("mainCategories").get(1).put("category", new JSONArray());
        // Personal Care keeps its banner but has no card.
        assertEquals("12212323232", rowTypes(openDashboard().findViewById(R.id.recycler_main)));
    }

    @Test
    public void bannerDotsAndPagesFollowTheirPager() {
        MainActivity main = openDashboard();
        final RecyclerView rows = main.findViewById(R.id.recycler_main);
        // After a refresh the banner row is bound again to a holder made before the other rows.
        main.onRefresh();
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        View banner = rows.findViewHolderForAdapterPosition(0).itemView;
        final ViewPager pager = banner.findViewById(R.id.view_pager);
        // Page 1 should mark the second of the three dots as selected. Drawables are compared by
        // constant state because getDrawable returns a new instance each call.
        pager.setCurrentItem(1);
        LinearLayout dots = banner.findViewById(R.id.pager_indicator);
        assertEquals(3, dots.getChildCount());
        assertSame(main.getResources().getDrawable(R.drawable.selecteditem_dot).getConstantState(),
                ((ImageView) dots.getChildAt(1)).getDrawable().getConstantState());

        // New banners take the place of the pages shown.
        ProductDTO tea = new ProductDTO();
        tea.setProductImg(server.baseUrl() + "/img/tea.png");
        ((ViewPagerAdapter) pager.getAdapter()).setData(new ArrayList<>(Collections.singletonList(tea)));
        // setData replaces the pages shown. The wait passes once the image loader has put the
        // served tea image's bitmap into the first page's ImageView.
        waitFor(() -> {
            ImageView page = pager.getChildAt(0).findViewById(R.id.image_preview);
            return page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 96;
        });
    }

    @Test
    public void categoryCardOpensAndClosesItsGrid() {
        MainActivity main = openDashboard();
        RecyclerView rows = main.findViewById(R.id.recycler_main);
        // Position 1 is the first category card; findViewHolderForAdapterPosition works here
        // because openDashboard has already laid the rows out.
        View card = rows.findViewHolderForAdapterPosition(1).itemView;
        RecyclerView grid = card.findViewById(R.id.innerRecyclerView);

        // The grid's three cells match the three subcategories stored for main category "1",
        // without its "All" entry; a second click hides the grid as GONE.
        card.findViewById(R.id.cardView).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        card.findViewById(R.id.cardView).performClick();
        assertEquals(View.GONE, grid.getVisibility());
    }
}
