/*
 * Drives the order screens against the test server that AppTest exposes as server, with every test
 * first storing a signed-in session for user 1. A test opens MyOrderActivity, waits for its list,
 * and then follows each intent by hand, building the next activity from the intent the previous
 * one started. Results go back through receiveResult, because separately built Robolectric
 * activities do not return them to each other. The first test places a third order, so it expects
 * three rows, while the second test places nothing and expects two.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.R;
import com.prinovel.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The orders list, an order's detail, cancel with a reason, the invoice and a return request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MyOrderTest extends AppTest {

    /**
     * Runs before each test so every screen finds user 1 in the session; the arguments are id,
     * first name, last name, mobile and email, in the order the account tests read them back.
     */
    @Before
    public void signIn() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
    }

    // The call checkout makes to place an order of the server cart.
    private JSONObject post(String call, JSONObject body) throws Exception {
        // setDoOutput turns the connection into a POST, and the try block closes the output so the
        // body is fully written before getInputStream reads the reply.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one token; an empty reply would throw NoSuchElementException.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Waits on both the adapter count and the laid-out child count, so row and tapOrder can find a
     * view holder for every position; the adapter count alone can be right before the rows are
     * laid out.
     */
    private MyOrderActivity openOrders(int rows) {
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final RecyclerView list = orders.findViewById(R.id.recycler_order);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return orders;
    }

    /**
     * For example 'Order No: ORD1003 | ₹ 90 / 1 items | Order Placed'; the position must be laid
     * out, or findViewHolderForAdapterPosition returns null and this throws.
     */
    private static String row(MyOrderActivity orders, int position) {
        View item = ((RecyclerView) orders.findViewById(R.id.recycler_order)).findViewHolderForAdapterPosition(position).itemView;
        return text(item, R.id.tv_order_no) + " | " + text(item, R.id.tv_price) + " | " + text(item, R.id.tv_status);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Taps a row of the list as a finger would and returns the detail screen it starts.
    private OrderDetailActivity tapOrder(MyOrderActivity orders, int position) {
        RecyclerView list = orders.findViewById(R.id.recycler_order);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Aims at the row's centre in the RecyclerView's coordinates, since getX and getY are
        // relative to the list that receives the events.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap rather than a long press, so
        // the row's click handling runs as it does for a user.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The row starts the detail for a result, so its intent comes from the for-result queue,
        // and the same intent is later used to match the returned result.
        Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The detail fills the order number asynchronously, and a non-empty tv_order_no means its
        // buttons already reflect the loaded order.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_no).length() > 0);
        return detail;
    }

    @Test
    public void placedOrderIsListedAndAPendingOrderIsCancelledWithAReason() throws Exception {
        // Puts product 111 into user 1's server cart, because placeOrder orders what that cart
        // holds.
        post("cart", new JSONObject().put("userId", "1").put("product_id", "111").put("operation", "add"));
        JSONObject placed = post("placeOrder", new JSONObject().put("userId", "1").put("address_id", "1")
                .put("payment_type", "cash_on_delivery").put("coupon_id", ""));
        // The server already holds two orders, so the new sale is numbered ORD1003.
        assertEquals("ORD1003", placed.getString("sale_code"));

        // Rows are newest first: the new order at the top, then the two orders the server started
        // with.
        MyOrderActivity orders = openOrders(3);
        assertEquals("Order No: ORD1003 | \u20B9 90 / 1 items | Order Placed", row(orders, 0));
        assertEquals("Order No: ORD1002 | \u20B9 189 / 1 items | Order Placed", row(orders, 1));
        assertEquals("Order No: ORD1001 | \u20B9 380 / 2 items | delivered", row(orders, 2));

        OrderDetailActivity detail = tapOrder(orders, 1);
        assertEquals("Order No : ORD1002", ((TextView) detail.findViewById(R.id.tv_order_no)).getText().toString());
        // A placed order offers cancel but not return.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_return).getVisibility());
        detail.findViewById(R.id.btn_cancel).performClick();
        // The detail's cancel button opens a dialog whose own btn_cancel submits; an empty reason
        // sets 'This field is required' and leaves the dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout reason = dialog.findViewById(R.id.reason);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("This field is required", String.valueOf(reason.getError()));
        assertTrue(dialog.isShowing());
        // With a reason given, the cancel reaches the server and the detail finishes with a result
        // and a toast.
        reason.getEditText().setText("Ordered by mistake");
        dialog.findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());

        ShadowActivity shadowDetail = shadowOf(detail);
        // The detail's result is delivered to the list by hand; the list then reloads, row 1 turns
        // Cancelled and row 0 keeps its status.
        shadowOf(orders).receiveResult(detail.getIntent(), shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        waitFor(() -> row(orders, 1).endsWith("Cancelled"));
        assertEquals("Order No: ORD1003 | \u20B9 90 / 1 items | Order Placed", row(orders, 0));
    }

    @Test
    public void deliveredOrderMailsItsInvoiceAndTakesOneReturnPerProduct() throws Exception {
        // Only the two starting orders are listed, so position 1 is the older, delivered ORD1001.
        MyOrderActivity orders = openOrders(2);
        OrderDetailActivity detail = tapOrder(orders, 1);
        // A delivered order offers return but not cancel, the reverse of a placed one.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel).getVisibility());

        detail.findViewById(R.id.btn_return).performClick();
        // Return opens ReturnOrderActivity for a result, and its btn_cancel is the submit button;
        // both spinners start on an entry that is refused, so submitting before choosing a type,
        // then before choosing a reason, gives two different toasts.
        ShadowActivity.IntentForResult forReturn = shadowOf(detail).getNextStartedActivityForResult();
        ReturnOrderActivity ret = Robolectric.buildActivity(ReturnOrderActivity.class, forReturn.intent).setup().get();
        Spinner type = ret.findViewById(R.id.sp_type), reason = ret.findViewById(R.id.sp_reason);
        ret.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Select return type", ShadowToast.getTextOfLatestToast());
        type.setSelection(1);
        ret.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Select a valid reason", ShadowToast.getTextOfLatestToast());
        // Reason entry 2 is stored by the server as 'Wrong item delivered', which is checked
        // below.
        reason.setSelection(2);
        ret.findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> ret.isFinishing());
        assertEquals("Your request has been received", ShadowToast.getTextOfLatestToast());
        // Reads sale 1 back from the server; product_data is a JSON array held as a string, so it
        // is parsed a second time.
        JSONObject order = post("orderHistory", new JSONObject().put("userId", "1").put("sale_id", "1"))
                .getJSONObject("result").getJSONArray("info").getJSONObject(0);
        assertEquals("Wrong item delivered", new JSONArray(order.getString("product_data")).getJSONObject(0).getString("return_reason"));

        // Handing the return's result to the detail makes it reload, and its status becomes Return
        // Requested.
        shadowOf(detail).receiveResult(forReturn.intent, shadowOf(ret).getResultCode(), shadowOf(ret).getResultIntent());
        waitFor(() -> "Return Requested".equals(((TextView) detail.findViewById(R.id.tv_status)).getText().toString()));

        // A second request on the same product is refused.
        detail.findViewById(R.id.btn_return).performClick();
        // Type 1 and reason 1 are valid choices, so the refusal comes from the server's rule of
        // one request per product, not from the form checks.
        ReturnOrderActivity again = Robolectric.buildActivity(ReturnOrderActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ((Spinner) again.findViewById(R.id.sp_type)).setSelection(1);
        ((Spinner) again.findViewById(R.id.sp_reason)).setSelection(1);
        again.findViewById(R.id.btn_cancel).performClick();
        assertEquals("You have already requested for this product!", ShadowToast.getTextOfLatestToast());

        // The invoice link asks the server to mail the invoice to the session's email and then
        // closes the detail; the outbox must hold exactly that one message.
        detail.findViewById(R.id.tv_invoice).performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals("Invoice has been sent on your registered Email", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.outbox().size());
        assertTrue(server.outbox().get(0).startsWith("MAIL to asha@example.com: Invoice for order ORD1001:"));
    }

    @Test
    public void userWithoutOrdersIsToldSo() {
        // Replaces the session set in signIn with user 2, who has no orders, so the list stays
        // empty and a toast explains why.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("2", "Ravi", "Kumar", "9123456780", "ravi@example.com");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        waitFor(() -> "You have no orders yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.recycler_order)).getAdapter().getItemCount());
    }
}
