/*
 * Tests ProductDetailActivity against the test server and the local store. A detail screen is
 * reached either from the dashboard's featured strip or from productIntent, which parcels a
 * hand-built ProductDTO under the 'list' extra, and openDetail waits for the progress view to hide
 * before anything is asserted. The tests cover the picture pager and its dots, full-screen images,
 * share, size variants, the cart button's two states and its badge, buy now, guests and products
 * without stock. openFromDashboard, openDetail and productIntent are static and package-visible.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The product detail screen, its sizes, pictures, cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest extends AppTest {

    /** Opens the detail of the first featured product (101) from the dashboard. */
    static ProductDetailActivity openFromDashboard() {
        // The dashboard list fills asynchronously; row 7 holds the featured strip, which must be
        // scrolled into view and given 100 ms of main-looper time before its view holder exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rows = main.findViewById(R.id.recycler_main);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        rows.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView featured = rows.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.recycler_hz);
        // The first featured item is product 101, and it starts the detail with a plain start,
        // read back through getNextStartedActivity.
        featured.findViewHolderForAdapterPosition(0).itemView.performClick();
        return openDetail(shadowOf(main).getNextStartedActivity());
    }

    static ProductDetailActivity openDetail(Intent intent) {
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The progress view hides once the product data has loaded, so the texts, pager and sizes
        // are filled when this returns.
        waitFor(() -> detail.findViewById(R.id.progress_detail).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * Sale and purchase price are equal, the discount is 0 by amount and the description repeats
     * the title; stock is the only value the tests vary, with 0 for the out-of-stock case.
     */
    static Intent productIntent(String id, String title, String price, int stock) {
        ProductDTO dto = new ProductDTO();
        dto.setId(id);
        dto.setTitle(title);
        dto.setDescription(title);
        dto.setSale_price(price);
        dto.setPurchase_price(price);
        dto.setDiscount("0");
        dto.setDiscount_type("amount");
        dto.setCurrent_stock(stock);
        // The cast selects the Parcelable overload of putExtra; the same 'list' extra is what a
        // search hint sends, as SearchTest reads it back with getParcelable.
        return new Intent().putExtra("list", (android.os.Parcelable) dto);
    }

    private static String text(ProductDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares constant states rather than drawables, because getDrawable builds a new object each
     * time while drawables from one resource share a ConstantState; equal states mean dot i shows
     * the selected image.
     */
    private static boolean selected(LinearLayout dots, int i, ProductDetailActivity a) {
        return ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState()
                == a.getResources().getDrawable(R.drawable.selecteditem_dot).getConstantState();
    }

    @Test
    public void detailShowsPicturesTextsAndSizes() {
        ProductDetailActivity detail = openFromDashboard();
        assertEquals("Basmati Rice 1 kg", text(detail, R.id.tv_title));
        assertEquals("Long, fluffy grains that stay separate", text(detail, R.id.tv_benefit));
        assertTrue(text(detail, R.id.tv_howtouse).startsWith("Rinse twice"));

        // Three pictures, three dots; a page turn moves the selected dot.
        LinearLayout dots = detail.findViewById(R.id.pager_indicator);
        assertEquals(3, dots.getChildCount());
        assertTrue(selected(dots, 0, detail));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // The dot must move as soon as the page changes, since the next assertions run without
        // waiting.
        pager.setCurrentItem(1);
        assertFalse(selected(dots, 0, detail));
        assertTrue(selected(dots, 1, detail));

        // A tap on the picture shows all three full screen.
        pager.getChildAt(0).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        // The full-screen activity is built from the started intent, and its own pager must hold
        // all three pictures.
        FullImageActivity images = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertEquals(3, ((ViewPager) images.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Share offers the product's link.
        detail.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, so the shared text sits in the intent wrapped as EXTRA_INTENT;
        // 'Basmati Rice 1 kg' with id 101 ends the link as '/101/Basmati-Rice-1-kg', with spaces
        // turned into hyphens.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/101/Basmati-Rice-1-kg"));

        // The sizes 1 kg and 5 kg; a tap on 5 kg opens product 102.
        RecyclerView sizes = detail.findViewById(R.id.recycler_variant);
        assertEquals(2, sizes.getAdapter().getItemCount());
        View big = sizes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("5 kg", ((TextView) big.findViewById(R.id.tv_size)).getText().toString());
        // A size tap starts a new detail for that variant, which openDetail builds and waits for
        // like the first one.
        big.performClick();
        ProductDetailActivity other = openDetail(shadowOf(detail).getNextStartedActivity());
        assertEquals("Basmati Rice 5 kg", text(other, R.id.tv_title));
        assertEquals("₹50 OFF", text(other, R.id.tv_discount));
    }

    @Test
    public void signedInUserAddsToCartGoesToCartAndBuys() {
        // Signs in as user 1 first, because a guest's cart tap is refused, as the next test shows.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        final ProductDetailActivity detail = openDetail(productIntent("111", "Sunflower Oil 500 ml", "90", 30));
        final Button cart = detail.findViewById(R.id.btn_cart);
        // The first tap adds the product to the local cart and relabels the button 'Go To Cart'; a
        // second tap on the same button opens CartActivity instead.
        cart.performClick();
        waitFor(() -> cart.getText().toString().equals("Go To Cart"));
        assertEquals(1, new DatabaseHelper(detail).getCartCount());
        // Idling lets the options menu be rebuilt; after that, the badge layer of the cart icon
        // must no longer be a ColorDrawable once the cart holds an item.
        shadowOf(Looper.getMainLooper()).idle();
        LayerDrawable icon = (LayerDrawable) shadowOf(detail).getOptionsMenu().findItem(R.id.action_cart).getIcon();
        assertFalse(icon.findDrawableByLayerId(R.id.ic_badge) instanceof ColorDrawable);

        cart.performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btn_buy).performClick();
        // Buy now reaches DeliveryActivity only after an asynchronous step, so the started intent
        // is polled, and the one-element array lets the lambda keep what it found.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(DeliveryActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("111", next[0].getStringExtra("product_id"));
    }

    @Test
    public void guestIsSentToLoginAndRefusedByTheServer() {
        final ProductDetailActivity detail = openDetail(productIntent("111", "Sunflower Oil 500 ml", "90", 30));
        // A guest's buy now goes straight to LoginActivity with no wait, while add to cart asks
        // the server and is refused, leaving the button labelled 'Add To Cart'.
        detail.findViewById(R.id.btn_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btn_cart).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please log in to add products to your cart", ShadowToast.getTextOfLatestToast());
        assertEquals("Add To Cart", ((Button) detail.findViewById(R.id.btn_cart)).getText().toString());
    }

    @Test
    public void productWithoutStockHidesTheCartRow() {
        // Stock 0 hides the whole cart row and shows 'Out of stock' instead.
        ProductDetailActivity detail = openDetail(productIntent("105", "Red Rice 1 kg", "110", 0));
        assertEquals(View.GONE, detail.findViewById(R.id.li_cart).getVisibility());
        assertEquals("Out of stock", text(detail, R.id.tv_stock));
    }
}
