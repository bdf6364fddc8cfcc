/*
 * Exercises the browse screens against the test server: the navigation drawer's routing,
 * CategoryLocalActivity's subcategory tabs, paging and refresh in ProductListActivity, and the
 * cart, wish-list and pack-size actions on product rows. Helpers open a screen and wait for its
 * first rows, and read the next started intent while checking its target. click taps a row's child
 * view and lets 300 ms pass. post calls the server's API directly so a test can read the server
 * cart without the app. Expected titles, counts and limits come from the server's seed; mistype
 * edits that seed to feed a row the app cannot read.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.fragment.PlaceholderFragment;
import com.prinovel.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The drawer, category tabs, product lists and the row actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BrowseTest extends AppTest {

    /**
     * Writes a login session directly so screens act for user "1", the same id that serverCart
     * asks the server about.
     */
    private static void signIn() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
    }

    /**
     * A null intent is accepted and opens the screen with a default intent. The wait needs at
     * least one row, so a screen whose list stays empty times out here.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent, int list) {
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        final RecyclerView rows = activity.findViewById(list);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The row must be laid out; the 300 ms afterwards lets any request sent by the click come
     * back.
     */
    private static void click(RecyclerView rows, int position, int id) {
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        settle(300);
    }

    /**
     * Only the simple class name is compared, so the badge counts as shown whenever the ic_badge
     * layer holds a class named BadgeDrawable.
     */
    private static boolean badgeShown(Activity activity) {
        LayerDrawable icon = (LayerDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getIcon();
        return icon.findDrawableByLayerId(R.id.ic_badge).getClass().getSimpleName().equals("BadgeDrawable");
    }

    /**
     * Goes around the app's queue and its rewriter by posting to the server's base URL itself. The
     * \A delimiter makes next() return the whole response, which is parsed as one JSON object.
     */
    private JSONObject post(String call, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void drawerAndSearchButtonOpenTheirScreens() {
        MainActivity main = open(MainActivity.class, null, R.id.recycler_main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Home on the main screen starts nothing. Account leads to login while there is no session
        // and to the account screen once signIn has written one.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        nav.getMenu().performIdentifierAction(R.id.nav_account, 0);
        next(main, LoginActivity.class);
        signIn();
        nav.getMenu().performIdentifierAction(R.id.nav_account, 0);
        next(main, MyAccountActivity.class);
        main.findViewById(R.id.btn_search).performClick();
        next(main, SearchActivity.class);

        nav.getMenu().performIdentifierAction(R.id.nav_offer, 0);
        Intent offers = next(main, ProductListActivity.class);
        // The offers entry starts the list with no extras, and the later category case checks that
        // it still starts one with no extras from there.
        assertNull(offers.getExtras());
        ProductListActivity list = open(ProductListActivity.class, offers, R.id.recycler_main);
        // Products on offer: the first page and, as the list is scrolled, the second.
        final RecyclerView rows = list.findViewById(R.id.recycler_main);
        // No scroll is made before waiting for 15 rows, more than one page. RecyclerView reports a
        // zero scroll after layout, which lets a paging listener near the end ask for the next
        // page.
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_offer, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        // A category's list is not the offers list.
        Intent category = new Intent(main, ProductListActivity.class).putExtra("category_id", "3");
        list = open(ProductListActivity.class, category, R.id.recycler_main);
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_offer, 0);
        assertNull(next(list, ProductListActivity.class).getExtras());
    }

    @Test
    public void subcategoryCellOpensItsTab() {
        MainActivity main = open(MainActivity.class, null, R.id.recycler_main);
        View card = ((RecyclerView) main.findViewById(R.id.recycler_main)).findViewHolderForAdapterPosition(1).itemView;
        card.findViewById(R.id.cardView).performClick();
        settle(100);
        RecyclerView grid = card.findViewById(R.id.innerRecyclerView);
        // Cells are read by layout order, so the opened grid must have been laid out first, which
        // is what the settle above gives it.
        View cell = grid.getChildAt(1);
        assertEquals("Oils", text(cell, R.id.tv_title));
        // A real down and up pair goes through the grid's touch handling as a finger's would. Both
        // events share one down time, and the up comes 50 ms later so the pair reads as a single
        // tap.
        long t = SystemClock.uptimeMillis();
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        ActivityController<CategoryLocalActivity> screen = Robolectric.buildActivity(CategoryLocalActivity.class, next(main, CategoryLocalActivity.class)).setup();
        CategoryLocalActivity tabs = screen.get();
        assertEquals("Grocery", tabs.getTitle());
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // The tabs are "All" followed by the three subcategories, so Oils, cell 1 in the grid, is
        // tab 2 here.
        assertEquals("Oils", tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText());
        assertEquals(4, tabLayout.getTabCount());
        assertEquals("All", tabLayout.getTabAt(0).getText());
        settle(1000);
        assertEquals("Sunflower Oil 500 ml, Sunflower Oil 1 l, Sunflower Oil 5 l, Mustard Oil 1 l, Rice Bran Oil 1 l, ", titles(tab(tabs, 2)));
        click(tab(tabs, 2), 0, R.id.btn_cart);
        // The first Oils product is added; then, with the screen paused, it is taken out of the
        // local cart, and on resume the row must offer its add button again.
        cartDropsWhileAway(screen, tab(tabs, 2), "111");

        tabLayout.getTabAt(3).select();
        settle(1000);
        assertEquals("Toor Dal 1 kg, Moong Dal 500 g, ", titles(tab(tabs, 3)));
        // "All" pages through the whole main category.
        tabLayout.getTabAt(0).select();
        // The longer wait lets paging on the "All" tab continue until the list stops growing; 17
        // rows is the total it reaches with the unspoiled seed.
        settle(1500);
        assertEquals(17, tab(tabs, 0).getAdapter().getItemCount());
    }

    // Gives the seed product a tax that is not a number, as a bad row from the server.
    private void mistype(String productId) throws Exception {
        // Every seed product with that id is changed in place, so the next answer the server
        // builds carries the bad tax.
        for (JSONObject product : seed("products")) {
            if (product.getString("product_id").equals(productId)) {
                product.put("tax", "n/a");
            }
        }
    }

    @Test
    public void listsShowTheRowsBeforeABadOneAndStopRefreshingOnAFailure() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("category_id", "3");
        ProductListActivity list = open(ProductListActivity.class, intent, R.id.recycler_main);
        // Once product 303's tax is spoiled, the refresh shows only the two rows before it. The
        // rows read before the unreadable one are kept and the rest are not shown.
        settle(300);
        mistype("303");
        list.onRefresh();
        settle(500);
        assertEquals("Masala Tea 250 g, Masala Tea 500 g, ", titles(list.findViewById(R.id.recycler_main)));
        final SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        // Port 1 makes the next request fail to connect. Because the rewriter reads the property
        // per request, this applies at once, and the check is that the spinner is turned off after
        // the error.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        swipe.setRefreshing(true);
        list.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Restored before the next screens, whose requests need the real server.
        System.setProperty("shop.server", server.baseUrl());

        // A category tab's first page, refreshed, and the "All" tab's second page.
        open(MainActivity.class, null, R.id.recycler_main);
        // The dashboard's load has run. The tab screen is then started directly with the extras
        // the cell tap produced before: position 2, name Grocery and main category id "1".
        intent = new Intent(RuntimeEnvironment.getApplication(), CategoryLocalActivity.class).putExtra("position", 2).putExtra("name", "Grocery").putExtra("id", "1");
        CategoryLocalActivity tabs = Robolectric.buildActivity(CategoryLocalActivity.class, intent).setup().get();
        settle(1000);
        // Product 113 is spoiled before the Oils tab's fragment, found by its pager tag, is
        // refreshed.
        mistype("113");
        ((PlaceholderFragment) tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2")).onRefresh();
        settle(500);
        // Only the two rows before product 113 remain in the refreshed Oils tab.
        assertEquals("Sunflower Oil 500 ml, Sunflower Oil 1 l, ", titles(tab(tabs, 2)));
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(0).select();
        settle(1500);
        RecyclerView all = tab(tabs, 0);
        // Scrolling far past the end triggers the next page of "All". With 113 spoiled, the list
        // stops at position 11, which is twelve rows against the 17 of the unspoiled seed.
        all.scrollBy(0, 100000);
        settle(300);
        assertEquals(11, ((LinearLayoutManager) all.getLayoutManager()).findLastVisibleItemPosition());
    }

    /**
     * Gives the first line of user 1's server cart as product id x quantity, such as "104x3". When
     * status is false it gives the server's message, such as "Your cart is empty".
     */
    private String serverCart() throws Exception {
        JSONObject cart = post("getCartList", "{\"userId\":\"1\"}");
        if (!cart.getBoolean("status")) {
            return cart.getString("message");
        }
        JSONObject line = cart.getJSONArray("result").getJSONObject(0);
        return line.getString("product_id") + "x" + line.getInt("qty");
    }

    @Test
    public void rowActionsFollowTheLimitsTheServerAndTheBadge() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, null, R.id.recycler_main);
        RecyclerView dashboard = main.findViewById(R.id.recycler_main);
        dashboard.scrollToPosition(7);
        settle(100);
        // Row 7 is scrolled into view first because only laid-out rows have view holders; its
        // view-all button opens the product list titled Grocery.
        click(dashboard, 7, R.id.btn_view_all);
        ActivityController<ProductListActivity> screen = Robolectric.buildActivity(ProductListActivity.class, next(main, ProductListActivity.class)).setup();
        ProductListActivity list = screen.get();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_main)).getAdapter().getItemCount() > 0);
        assertEquals("Grocery", list.getTitle());
        RecyclerView rows = list.findViewById(R.id.recycler_main);
        DatabaseHelper db = new DatabaseHelper(list);

        // A row not in the cart has nothing to take off.
        click(rows, 2, R.id.btn_remove);
        // Remove on a row not in the cart leaves the quantity blank and puts nothing in the local
        // cart.
        assertEquals("", text(rows.getChildAt(2), R.id.tv_quantity));
        assertFalse(db.isProductInCart("103"));

        // Sona Masoori Rice 5 kg (row 3) has a buy limit of 3.
        assertFalse(badgeShown(list));
        // Add to cart sets 1 and two adds reach 3, showing the badge. The fourth tap is refused
        // with a toast naming the limit, and both the local and the server cart stay at 3.
        click(rows, 3, R.id.btn_cart);
        click(rows, 3, R.id.btn_add);
        click(rows, 3, R.id.btn_add);
        assertTrue(badgeShown(list));
        click(rows, 3, R.id.btn_add);
        assertEquals("Only 3 units of Sona Masoori Rice 5 kg for each customer.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getProductQty("104"));
        assertEquals("104x3", serverCart());
        // Each remove lowers both carts by one. The remove at quantity 1 takes product 104 out
        // locally, hides the badge and empties the server cart.
        click(rows, 3, R.id.btn_remove);
        assertEquals("2", text(rows.getChildAt(3), R.id.tv_quantity));
        assertEquals("104x2", serverCart());
        click(rows, 3, R.id.btn_remove);
        click(rows, 3, R.id.btn_remove);
        assertFalse(db.isProductInCart("104"));
        assertFalse(badgeShown(list));
        assertEquals("Your cart is empty", serverCart());

        // Removed on the cart screen, the product is offered to add again on the way back.
        click(rows, 3, R.id.btn_cart);
        // The list is paused while the cart screen removes the line. On resume the row must show
        // its add button again, and adding once more puts 104x1 on the server.
        screen.pause();
        shadowOf(list).clickMenuItem(R.id.action_cart);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, next(list, CartActivity.class)).setup().get();
        click(cart.findViewById(R.id.recycler_cart), 0, R.id.btn_remove1);
        screen.resume();
        settle(100);
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.btn_cart).getVisibility());
        click(rows, 3, R.id.btn_cart);
        assertEquals("104x1", serverCart());

        // The favourite goes to the local wish list and to the server, which the reload shows,
        // and so does taking it back.
        click(rows, 3, R.id.iv_favourite);
        // The icon's tag, read after each refresh, follows what the server sent back: 1 after
        // adding the favourite, 0 after taking it back.
        assertEquals("104", db.getAllWishListItems().get(0).getId());
        list.onRefresh();
        settle(500);
        assertEquals(1, rows.getChildAt(3).findViewById(R.id.iv_favourite).getTag());
        click(rows, 3, R.id.iv_favourite);
        list.onRefresh();
        settle(500);
        assertEquals(0, rows.getChildAt(3).findViewById(R.id.iv_favourite).getTag());

        // Basmati Rice 1 kg offers its 5 kg pack first.
        click(rows, 0, R.id.tv_size);
        // The pack chooser for row 0 has two entries; choosing the first gives the row the 5 kg
        // pack's price, 650, and its size.
        ListView packs = ShadowDialog.getLatestDialog().findViewById(R.id.list_pack);
        assertEquals(2, packs.getCount());
        packs.performItemClick(null, 0, 0);
        settle(100);
        assertEquals("650 5 kg", text(rows.getChildAt(0), R.id.tv_price) + " " + text(rows.getChildAt(0), R.id.tv_size));
    }

    @Test
    public void guestAddShowsTheServerMessage() {
        // No session is written, so the add goes out as a guest and the server's refusal text is
        // what the toast shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("category_id", "1");
        RecyclerView rows = open(ProductListActivity.class, intent, R.id.recycler_main).findViewById(R.id.recycler_main);
        click(rows, 0, R.id.btn_cart);
        assertEquals("Please log in to add products to your cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchRowKeepsTheBuyLimitOfAChosenSize() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "sunflower");
        ActivityController<SearchResultActivity> screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        SearchResultActivity search = screen.get();
        RecyclerView rows = search.findViewById(R.id.recycler_search);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Sunflower Oil 500 ml offers 1 l (buy limit 10) first.
        click(rows, 0, R.id.tv_size);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_pack)).performItemClick(null, 0, 0);
        settle(100);
        // After row 0 switches to the 1 l pack, remove on row 1 does nothing. Cart and add on row
        // 0 count against product 112, which reaches 2.
        click(rows, 1, R.id.btn_remove);
        assertEquals("", text(rows.getChildAt(1), R.id.tv_quantity));
        click(rows, 0, R.id.btn_cart);
        click(rows, 0, R.id.btn_add);
        assertEquals(2, new DatabaseHelper(search).getProductQty("112"));
        cartDropsWhileAway(screen, rows, "112");
    }

    /** The cart loses the first row's product while the screen is away; back on it, the row offers Add again. */
    private static void cartDropsWhileAway(ActivityController<?> screen, RecyclerView rows, String productId) {
        // Only child 0 is checked, so productId must be the product shown in the first attached
        // row.
        screen.pause();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).removeFromCart(productId);
        screen.resume();
        settle(100);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_cart).getVisibility());
    }

    /**
     * FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so a tab
     * must have been created for its fragment to be found.
     */
    private static RecyclerView tab(CategoryLocalActivity tabs, int position) {
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position)
                .getView().findViewById(R.id.recycler_product);
    }

    /**
     * Reads the titles of attached children only, in layout order, so rows off screen are left out
     * and the expected strings list what fits the configured screen.
     */
    private static String titles(RecyclerView rows) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.append(text(rows.getChildAt(i), R.id.tv_title)).append(", ");
        }
        return titles.toString();
    }
}
