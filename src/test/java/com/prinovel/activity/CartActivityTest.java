/*
 * Robolectric tests drive the product list, cart and wish list screens against the local store
 * (DatabaseHelper) and the server that AppTest provides. The helpers open a screen, wait for rows,
 * click row buttons by adapter position, and follow menu items or clicks to the next started
 * activity. Logged-in tests check each change in three places: on screen, in the local store, and
 * in the server cart through direct JSON posts. Guest tests seed only the local store. The wish
 * list tests check how rows are bound after scrolling.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.R;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The cart and wish list screens over the local store and the shop's server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CartActivityTest extends AppTest {

    /**
     * Opens the Grocery list for category "1" and waits until its adapter has rows, so callers can
     * click by position; the tests treat rows 0, 1 and 3 as products 101, 102 and 104.
     */
    private ProductListActivity grocery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("name", "Grocery").putExtra("category_id", "1");
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        final RecyclerView rows = screen.findViewById(R.id.recycler_main);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return screen;
    }

    /** Follows a menu item of the screen to the activity it starts. */
    private static <T extends Activity> T open(Activity from, int item, Class<T> type) {
        // getNextStartedActivity pops the intent, so a later nextStarted on the same screen sees
        // only activities started after this menu click.
        shadowOf(from).clickMenuItem(item);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A view of a row, or the row itself for id 0. */
    private static View row(Activity screen, int list, int pos, int view) {
        RecyclerView rows = screen.findViewById(list);
        // Idles the main looper for 50 ms so that posted adapter updates and layout run before the
        // lookup. A position that is not laid out has no holder, and reading itemView then throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View item = rows.findViewHolderForAdapterPosition(pos).itemView;
        return view == 0 ? item : item.findViewById(view);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String nextStarted(Activity screen) {
        // The started intent is consumed here, so each started activity can be checked once.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Asks the server as the app does; the cart as the checkout screen reads it. */
    private JSONObject post(String call, String body) throws Exception {
        // The call name is appended to the server's /api/ path and sent as a JSON POST, matching
        // the requests the app makes.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole response body as one token, which must
        // parse as a JSON object.
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private JSONObject serverCart() throws Exception {
        // User "1" matches the session the logged-in tests set. The reply has a "result" array of
        // rows, a "calc" object of totals and a "status" flag.
        return post("getCartList", "{\"userId\":\"1\"}");
    }

    /**
     * Sale and purchase price are equal and the discount is a zero amount, so a line costs price
     * times quantity. The buy limit of 10 stays above the stocks used here (0, 2 and 5).
     */
    private static ProductDTO product(String id, String title, String price, int stock, int qty) {
        ProductDTO dto = new ProductDTO();
        dto.setId(id);
        dto.setTitle(title);
        dto.setSale_price(price);
        dto.setPurchase_price(price);
        dto.setDiscount("0");
        dto.setDiscount_type("amount");
        dto.setCategory("11");
        dto.setCurrent_stock(stock);
        dto.setQuantity(qty);
        dto.setBuy_limit(10);
        return dto;
    }

    @Test
    public void cartFromTheListChangesTotalsAndChecksOut() throws Exception {
        // Signing in as user "1" sends cart changes to the server as well, which the serverCart
        // waits below depend on.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ProductListActivity list = grocery();
        row(list, R.id.recycler_main, 0, R.id.btn_cart).performClick(); // 101 at 135
        row(list, R.id.recycler_main, 3, R.id.btn_cart).performClick(); // 104 at 430, limit 3
        // Waits until both adds reach the server before the cart screen loads its rows.
        waitFor(() -> serverCart().getJSONArray("result").length() == 2);

        CartActivity cart = open(list, R.id.action_cart, CartActivity.class);
        settle(1000);
        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.recycler_cart)).getAdapter().getItemCount());
        // 565.00 is 135 for 101 plus 430 for 104, one of each.
        assertEquals("Total: ₹ 565.00", text(cart, R.id.tv_total));
        screenshot(cart, "cart_two");

        // Newest first: 104 is row 0. Plus to its limit of 3, a refused plus, then a minus.
        row(cart, R.id.recycler_cart, 0, R.id.btn_add).performClick();
        row(cart, R.id.recycler_cart, 0, R.id.btn_add).performClick();
        row(cart, R.id.recycler_cart, 0, R.id.btn_add).performClick();
        // Two pluses took 104 from 1 to 3, so the third plus is the one refused with this message.
        assertEquals("Only 3 units of Sona Masoori Rice 5 kg for each customer.", ShadowToast.getTextOfLatestToast());
        row(cart, R.id.recycler_cart, 0, R.id.btn_remove).performClick();
        // Waits on the local store before reading the row. 995.00 is then 2 × 430 + 135.
        waitFor(() -> db.getProductQty("104") == 2);
        assertEquals("2", ((TextView) row(cart, R.id.recycler_cart, 0, R.id.tv_quantity)).getText().toString());
        assertEquals("Total: ₹ 995.00", text(cart, R.id.tv_total));
        settle(500);
        screenshot(cart, "cart_plus_minus");
        // After settling, the server's own total1 agrees with the screen.
        assertEquals(995, serverCart().getJSONObject("calc").getDouble("total1"), 0.001);

        // btn_remove1 drops the whole row 0 (104), leaving 101 alone at 135.
        row(cart, R.id.recycler_cart, 0, R.id.btn_remove1).performClick();
        waitFor(() -> serverCart().getJSONArray("result").length() == 1);
        assertEquals("Total: ₹ 135.00", text(cart, R.id.tv_total));
        assertEquals("101", db.getAllCartItems().get(0).getId());

        // With a session, checkout goes to delivery; the guest test shows it goes to login without
        // one.
        cart.findViewById(R.id.btn_checkout).performClick();
        assertEquals(DeliveryActivity.class.getName(), nextStarted(cart));

        // Removing the last row shows the empty view and hides the checkout bar.
        row(cart, R.id.recycler_cart, 0, R.id.btn_remove1).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.layout_checkout).getVisibility());
        settle(500);
        screenshot(cart, "cart_empty");
    }

    @Test
    public void guestCartLeavesOutOfStockRowsOutAndChecksOutToLogin() {
        // No session is set in this test, so the cart runs as a guest from the local store alone.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // 105 has stock 0 and quantity 1; 107 has stock 2 and quantity 2.
        db.addToCart(product("105", "Red Rice 1 kg", "110", 0, 1));
        db.addToCart(product("107", "Idli Rice 1 kg", "80", 2, 2));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // 160.00 is 2 × 80 for 107. The out-of-stock 105 at 110 is left out of the total.
        assertEquals("Total: ₹ 160.00", text(cart, R.id.tv_total));
        // Row 1 is 105, the older entry, shown as out of stock with its plus button gone.
        assertEquals("Out of stock", ((TextView) row(cart, R.id.recycler_cart, 1, R.id.tv_quantity)).getText().toString());
        assertEquals(View.GONE, row(cart, R.id.recycler_cart, 1, R.id.btn_add).getVisibility());

        // 107 is at its stock of 2: the plus is refused and nothing changes.
        row(cart, R.id.recycler_cart, 0, R.id.btn_add).performClick();
        assertEquals("Only 2 units of Idli Rice 1 kg for each customer.", ShadowToast.getTextOfLatestToast());
        // The refused plus leaves the stored quantity at 2.
        assertEquals(2, db.getProductQty("107"));

        cart.findViewById(R.id.btn_checkout).performClick();
        // Without a session, checkout leads to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(cart));
    }

    @Test
    public void wishRowsScrolledIntoViewOfferTheCartButton() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (int i = 10; i < 30; i++) {
            // Ids "910" to "929" at price 10, stock 5 and quantity 0 give twenty rows, more than
            // one screen holds.
            db.addToWishList(product("9" + i, "Item " + i, "10", 5, 0));
        }
        WishListActivity wish = Robolectric.buildActivity(WishListActivity.class).setup().get();
        // Adding row 0 to the cart hides its cart button, as the favourites test shows for a wish
        // row.
        row(wish, R.id.recycler_wish_list, 0, R.id.btn_cart).performClick();
        RecyclerView rows = wish.findViewById(R.id.recycler_wish_list);
        // A row's worth at a time, as a finger scrolls, so that the first row's holder comes back.
        for (int k = 0; k < 10; k++) {
            rows.scrollBy(0, 300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Rows now on screen include holders reused from earlier rows, the first row's among them.
        // Each must be bound with its cart button visible again, so a hidden state carried over on
        // a recycled holder fails here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.btn_cart).getVisibility());
        }
    }

    @Test
    public void favouritesShowInTheWishListWhoseRowsAddRemoveAndOpen() throws Exception {
        // Signed in as user "1", so favourites and cart adds reach the server.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ProductListActivity list = grocery();
        row(list, R.id.recycler_main, 0, R.id.iv_favourite).performClick(); // 101
        row(list, R.id.recycler_main, 1, R.id.iv_favourite).performClick(); // 102

        // Newest first: row 0 is 102 and row 1 is 101.
        WishListActivity wish = open(list, R.id.action_wish_list, WishListActivity.class);
        assertEquals(2, ((RecyclerView) wish.findViewById(R.id.recycler_wish_list)).getAdapter().getItemCount());
        row(wish, R.id.recycler_wish_list, 0, R.id.btn_cart).performClick(); // 102
        // Waits for the server to answer the cart request with status true.
        waitFor(() -> serverCart().getBoolean("status"));
        assertEquals("102", db.getAllCartItems().get(0).getId());
        // Once the product is in the cart, the row's button is INVISIBLE, which hides it but keeps
        // its space.
        assertEquals(View.INVISIBLE, row(wish, R.id.recycler_wish_list, 0, R.id.btn_cart).getVisibility());
        settle(1000);
        screenshot(wish, "wish_list");

        // Removing 101 from the wish list also clears its favourite flag on the server, seen as
        // isfavourite 0 on the first Grocery product.
        row(wish, R.id.recycler_wish_list, 1, R.id.iv_remove).performClick(); // 101
        assertEquals(1, db.getAllWishListItems().size());
        waitFor(() -> post("getProductList", "{\"userId\":\"1\",\"maincategoryId\":\"1\",\"page\":\"0\"}")
                .getJSONArray("result").getJSONObject(0).getInt("isfavourite") == 0);

        // A click on the row itself, selected by view id 0, opens product detail.
        row(wish, R.id.recycler_wish_list, 0, 0).performClick();
        assertEquals(ProductDetailActivity.class.getName(), nextStarted(wish));
        // Back on the wish list, a second add steps from the cart's quantity.
        wish = open(list, R.id.action_wish_list, WishListActivity.class);
        // The second add raises 102 from 1 to 2, both on the server and in the local store.
        row(wish, R.id.recycler_wish_list, 0, R.id.btn_cart).performClick();
        waitFor(() -> serverCart().getJSONArray("result").getJSONObject(0).getInt("qty") == 2);
        assertEquals(2, db.getProductQty("102"));
        CartActivity cart = open(wish, R.id.action_cart, CartActivity.class);
        // 1300.00 covers only 102 at quantity 2, since 101 was never put in the cart.
        assertEquals("Total: ₹ 1300.00", text(cart, R.id.tv_total));
    }
}
