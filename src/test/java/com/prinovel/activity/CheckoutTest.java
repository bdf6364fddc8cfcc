/*
 * Robolectric tests run checkout end to end as the signed-in user "1". Product detail screens add
 * one product to the cart and buy another. The delivery screen lists both, sends the user to
 * address selection, applies coupons and hands off to payments, which places the order. Each step
 * follows the intent popped from the previous screen, waiting for it because server calls finish
 * asynchronously. A second test sends payments an order that the server refuses.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.R;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Checkout from buy now, with a coupon and an address choice, to the placed order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppTest {

    @Before
    public void signIn() {
        // Every test runs as user "1", so cart, coupon and order calls reach the server under that
        // id.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
    }

    static Intent next(final Activity activity) {
        // The one-slot array lets the lambda keep the intent it pops. Calling
        // getNextStartedActivity again after the wait would return a later intent or null.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static ProductDetailActivity detail(String id) {
        // Only the id matters to the server; the other fields are placeholders. The wait for
        // progress_detail to be gone lets the screen's load finish before its buttons are used.
        ProductDTO dto = new ProductDTO();
        dto.setId(id);
        dto.setTitle("");
        dto.setDescription("");
        dto.setSale_price("1");
        dto.setPurchase_price("1");
        dto.setDiscount("0");
        dto.setDiscount_type("amount");
        dto.setCurrent_stock(5);
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("list", (Parcelable) dto)).setup().get();
        waitFor(() -> detail.findViewById(R.id.progress_detail).getVisibility() == View.GONE);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The cart rows hold a tv_total of their own: the payable one sits by tv_subtotal.
    private static String payable(Activity delivery) {
        // Climbs two levels from tv_subtotal to the totals block and searches for tv_total only
        // inside it.
        View totals = (View) delivery.findViewById(R.id.tv_subtotal).getParent().getParent();
        return ((TextView) totals.findViewById(R.id.tv_total)).getText().toString();
    }

    private static void applyCoupon(DeliveryActivity delivery, String code) {
        ((EditText) delivery.findViewById(R.id.et_coupon)).setText(code);
        delivery.findViewById(R.id.btn_apply).performClick();
    }

    @Test
    public void buyNowWithCouponAndChosenAddressPlacesTheOrder() {
        final ProductDetailActivity rice = detail("103");
        rice.findViewById(R.id.btn_cart).performClick();
        // Waits for the add to finish before buy now, so delivery sees both 103 and 112.
        waitFor(() -> text(rice, R.id.btn_cart).equals("Go To Cart"));
        ProductDetailActivity oil = detail("112");
        oil.findViewById(R.id.btn_buy).performClick();

        ActivityController<DeliveryActivity> controller = Robolectric.buildActivity(DeliveryActivity.class, next(oil)).setup();
        final DeliveryActivity delivery = controller.get();
        final RecyclerView lines = delivery.findViewById(R.id.recycler_delivery);
        waitFor(() -> lines.getAdapter().getItemCount() == 2);
        // The two lines total 280 with free shipping, so the payable amount is also 280.
        assertEquals("₹ 280", text(delivery, R.id.tv_cart_total));
        assertEquals("Free shipping", text(delivery, R.id.tv_shipping));
        assertEquals("280", payable(delivery));

        // No address yet: the buy button leads to the choice.
        assertEquals("Select Address", text(delivery, R.id.btn_buy));
        delivery.findViewById(R.id.btn_buy).performClick();
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, next(delivery)).setup().get();
        final RecyclerView rows = select.findViewById(R.id.recycler_address);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Picks the second of the two addresses before confirming delivery there.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.btn_deliver).performClick();
        assertTrue(select.isFinishing());

        // Pausing and resuming delivery, as on return from the address screen, makes it pick up
        // the chosen address. The buy button becomes enabled once that is done.
        controller.pause().resume();
        waitFor(() -> delivery.findViewById(R.id.btn_buy).isEnabled());
        assertEquals("Flat 4B, Green Park, Indiranagar", text(delivery, R.id.tv_location));
        assertEquals("Proceed to pay", text(delivery, R.id.btn_buy));

        applyCoupon(delivery, "BOGUS");
        waitFor(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        // Applied twice, the 10% comes off once.
        applyCoupon(delivery, "FRESH10");
        // FRESH10 takes 10% off 280: 280 − 28 = 252.
        waitFor(() -> payable(delivery).equals("252"));
        applyCoupon(delivery, "FRESH10");
        // The third toast answers the second apply, after the invalid-code toast and the first
        // apply's toast, and the payable amount stays at 252.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("252", payable(delivery));

        delivery.findViewById(R.id.btn_buy).performClick();
        Intent pay = next(delivery);
        assertEquals(PaymentsActivity.class.getName(), pay.getComponent().getClassName());
        // The applied coupon's id travels to payments in the intent.
        assertEquals("2", pay.getStringExtra("coupon_id"));
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, pay).setup().get();
        assertEquals("₹ 252", text(payments, R.id.tv_total));
        payments.findViewById(R.id.btn_place_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), next(payments).getComponent().getClassName());
        assertEquals("Your order has been placed", ShadowToast.getTextOfLatestToast());
        // Placing the order empties the local cart.
        assertEquals(0, new DatabaseHelper(payments).getCartCount());
    }

    @Test
    public void refusedOrderShowsTheServerMessageAndKeepsTheCart() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A bare DTO with id 103 puts one line in the local cart only.
        ProductDTO dto = new ProductDTO();
        dto.setId("103");
        db.addToCart(dto);
        // The server cart is empty.
        Intent pay = new Intent().putExtra("coupon_id", "").putExtra("total", "120.0").putExtra("list", new ArrayList<ProductDTO>());
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, pay).setup().get();
        payments.findViewById(R.id.btn_place_order).performClick();
        waitFor(() -> "Your cart is empty".equals(ShadowToast.getTextOfLatestToast()));
        // The refused order starts nothing and leaves the local cart as it was.
        assertNull(shadowOf(payments).getNextStartedActivity());
        assertEquals(1, db.getCartCount());
    }
}
