/*
 * Shows a checkout screen for the logged-in user's cart. Each time the screen resumes, it fills
 * the delivery address from the session, disables the buy button and posts the user id to the
 * cart-list endpoint. That endpoint's reply refills the shared product list, the adapter and the
 * price labels. The fields total, discount and coupon_id are shared by that reply handler, the
 * coupon reply handler and the buy click. So a coupon reply adjusts the total the cart reply left,
 * and the buy click hands the current values to payment. A reply with a false status clears the
 * local cart table and the list instead of enabling the button.
 */
package com.prinovel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.adapter.DeliveryAdapter;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private DatabaseHelper db;
    private SessionManager session;
    /**
     * Products from the last successful cart reply. The adapter holds this same list object, so it
     * is always cleared and refilled in place and then followed by notifyDataSetChanged.
     */
    private ArrayList<ProductDTO> list;
    private DeliveryAdapter adapter;

    private ProgressBar progressBar;
    private TextView tv_delivery_status,tv_name, tv_location, tv_landmark, tv_city, tv_mobile, tv_discount, tv_subtotal, tv_cart_total, tv_shipping, tv_total;
    private EditText et_coupon;
    private Button btn_buy;

    /**
     * total is the payable amount after the coupon discount, rounded to two decimals. discount is
     * the coupon amount currently taken off total, kept so that a later coupon can add it back
     * first.
     */
    private double total = 0, discount = 0;
    /** The applied coupon's id, handed on to payment; empty without one. */
    private String coupon_id = "";

    /**
     * Binds views and click listeners, then creates the session, the database helper and the empty
     * list shared with the adapter. The cart itself is loaded in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras() != null) {
            getIntent().getStringExtra("product_id");
        }
        progressBar = findViewById(R.id.progress_delivery);
        tv_delivery_status = findViewById(R.id.tv_delivery_status);
        tv_name = findViewById(R.id.tv_name);
        tv_location = findViewById(R.id.tv_location);
        tv_landmark = findViewById(R.id.tv_landmark);
        tv_city = findViewById(R.id.tv_city);
        tv_mobile = findViewById(R.id.tv_mobile);
        et_coupon = findViewById(R.id.et_coupon);
        tv_cart_total = findViewById(R.id.tv_cart_total);
        tv_shipping = findViewById(R.id.tv_shipping);
        tv_discount = findViewById(R.id.tv_discount);
        tv_subtotal = findViewById(R.id.tv_subtotal);
        tv_total = findViewById(R.id.tv_total);

        RecyclerView recyclerView = findViewById(R.id.recycler_delivery);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        tv_total = findViewById(R.id.tv_total);
        btn_buy = findViewById(R.id.btn_buy);
        findViewById(R.id.btn_apply).setOnClickListener(this);
        findViewById(R.id.btn_address).setOnClickListener(this);
        btn_buy.setOnClickListener(this);

        session = new SessionManager(getBaseContext());
        db = new DatabaseHelper(getBaseContext());
        list = new ArrayList<>();
        adapter = new DeliveryAdapter(this, list);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Runs on first show and again on every return, for example back from SelectAddressActivity,
     * so a newly chosen address and the current cart are picked up each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // An address counts as chosen only when the session map has user_address_id. The other
        // address keys are then expected to be non-null, because concat is called on them.
        if (session.getUserAddress().get("user_address_id") != null) {
            tv_name.setText(session.getUserAddress().get("user_name"));
            tv_location.setText(session.getUserAddress().get("user_building").concat(", ")
                    .concat(session.getUserAddress().get("user_location")));
            tv_landmark.setText(session.getUserAddress().get("landmark"));
            tv_city.setText(session.getUserAddress().get("user_city").concat(", ")
                    .concat(session.getUserAddress().get("user_state")).concat(" - ")
                    .concat(session.getUserAddress().get("user_pin_code")));
            tv_mobile.setText(session.getUserAddress().get("user_mobile"));
            tv_name.setVisibility(View.VISIBLE);
            tv_location.setVisibility(View.VISIBLE);
            tv_landmark.setVisibility(View.VISIBLE);
            tv_city.setVisibility(View.VISIBLE);
            tv_mobile.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
            tv_location.setVisibility(View.GONE);
            tv_landmark.setVisibility(View.GONE);
            tv_city.setVisibility(View.GONE);
            tv_mobile.setVisibility(View.GONE);
        }

        // With no address the label reads Select Address, matching the buy click, which then opens
        // address selection instead of payment.
        if (session.getUserAddress().get("user_address_id") == null)
            btn_buy.setText("Select Address");
        else
            btn_buy.setText("Proceed to pay");

        // The button stays disabled until a cart reply with status true enables it, so a tap can't
        // act on a list that hasn't been refreshed yet.
        btn_buy.setEnabled(false);
        getCartListReq(session.getLoginSession().get("user_id"));
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_apply:
                et_coupon.clearFocus();
                if (TextUtils.isEmpty(et_coupon.getText()))
                    et_coupon.setError(getResources().getString(R.string.error_field_required));
                else {
                    // comma-separated ids of all products in the cart
                    String product_id = "";
                    for (ProductDTO dto : list) {
                        product_id = product_id.concat(dto.getId()).concat(",");
                    }
                    // Drops the trailing comma left by the loop, for example "4,9," becomes "4,9".
                    // The check keeps an empty cart from calling substring with an end of -1.
                    if (!product_id.isEmpty())
                        product_id = product_id.substring(0, product_id.length() - 1);
                    applyCouponReq(session.getLoginSession().get("user_id"), product_id, et_coupon.getText().toString());
                }
                break;
            case R.id.btn_address:
                startActivity(new Intent(getBaseContext(), SelectAddressActivity.class));
                break;

            case R.id.btn_buy:
                // Checks run in order: login, then a chosen address, then stock. A failure opens
                // login, opens address selection or shows an out-of-stock toast.
                if (session.isLoggedIn()) {
                    if (session.getUserAddress().get("user_address_id") != null) {
                        boolean flag = true;
                        // A single product with current_stock of zero or less blocks the whole
                        // order. A null stock in the cart reply was stored as 0, so it blocks too.
                        for (ProductDTO dto : list) {
                            if (dto.getCurrent_stock() <= 0)
                               flag = false;
                        }
                        // Payment receives the coupon id, empty without a coupon, the total as a
                        // string and the cart list.
                        if (flag)
                            startActivity(new Intent(getBaseContext(), PaymentsActivity.class)
                                    .putExtra("coupon_id", coupon_id)
                                    .putExtra("total", "" + total)
                                    .putExtra("list", list));
                        else Toast.makeText(getBaseContext(),"Some of the product in your cart is out of stock!", Toast.LENGTH_SHORT).show();
                    } else
                        startActivity(new Intent(getBaseContext(), SelectAddressActivity.class));
                } else
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                break;
        }
    }

    /**
     * Posts {"userId": id}. On status true it rebuilds the list from result and takes every price
     * label from the calc object. Volley delivers the response on the main thread, so the views
     * are updated directly.
     */
    private void getCartListReq(String user_id) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.shop.example/index.php/api/lpapi_v2/getCartList", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.e(TAG, object.toString());
                        try {
                            progressBar.setVisibility(View.GONE);
                            if (object.getBoolean("status")) {
                                list.clear();
                                JSONArray array = object.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    ProductDTO dto = new ProductDTO();
                                    dto.setId(json.getString("product_id"));
                                    dto.setTitle(json.getString("title"));
                                    dto.setDescription(json.getString("description"));
                                    // The reply's final_price is stored as the sale price, and its
                                    // sale_price as the purchase price.
                                    dto.setSale_price(json.getString("final_price"));
                                    dto.setPurchase_price(json.getString("sale_price"));
                                    dto.setShipping_cost(json.getString("shipping_cost"));
                                    int stock = 0;
                                    // current_stock can arrive as JSON null, which getString turns
                                    // into "null". That case maps to 0, so the product counts as
                                    // out of stock.
                                    if (!json.getString("current_stock").equals("null"))
                                        stock = json.getInt("current_stock");
                                    dto.setCurrent_stock(stock);
                                    dto.setDiscount(json.getString("discount"));
                                    dto.setDiscount_type(json.getString("discount_type"));
                                    dto.setTax(json.getDouble("gst"));
                                    dto.setTax_type(json.getString("tax_type"));
                                    dto.setCategory(json.getString("category"));
                                    dto.setUnit(json.getString("unit"));
                                    dto.setIsFavourite(json.getInt("isfavourite"));
                                    dto.setQuantity(json.getInt("qty"));
                                    dto.setProductImg(json.getString("productImg"));
                                    list.add(dto);
                                }
                                JSONObject calc = object.getJSONObject("calc");

                                // discount is reset from coupon_discount on every reload,
                                // replacing any value an earlier coupon reply set.
                                discount = calc.getDouble("coupon_discount");
                                tv_cart_total.setText("₹ " + calc.getString("total1"));
                                tv_subtotal.setText("₹ " + ((double) (Math.round(total * 100)) / 100));
                                tv_total.setText("" + calc.getString("grand1"));
                                total = calc.getDouble("grand1");
                                // ship1 holds either the word Free, in any case, or an amount
                                // shown with the rupee sign.
                                if (calc.getString("ship1").equalsIgnoreCase("Free"))
                                    tv_shipping.setText("Free shipping");
                                else
                                    tv_shipping.setText("₹ " + calc.getString("ship1"));

                                // grand1 is reduced by the coupon discount. For example, grand1
                                // 250 and coupon_discount 20.456 give 229.544.
                                total = total - discount;
                                // Rounds to two decimals: 229.544 * 100 = 22954.4, which rounds to
                                // 22954, and dividing gives 229.54. tv_total then shows the whole
                                // number 230.
                                total = (double) (Math.round(total * 100)) / 100;
                                tv_discount.setText("₹ " + discount);
                                tv_subtotal.setText("₹ " + total);
                                tv_total.setText("" + (Math.round(total)));

                                adapter.notifyDataSetChanged();
                                btn_buy.setEnabled(true);
                            } else {
                                // On a false status, the local cart table is cleared and the list
                                // emptied, and the buy button stays disabled.
                                db.deleteTable(DatabaseHelper.TABLE_CART);
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner is hidden. The old list and labels
                // stay, and the button stays disabled.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });
        // The request runs asynchronously, so this method returns at once and the listeners above
        // do the work later.
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Posts the user id, the comma-joined product ids and the typed code. On success it replaces
     * any earlier coupon's discount and id.
     */
    private void applyCouponReq(String user_id, String product_id, String coupon_code) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
            object.put("product_id", product_id);
            object.put("coupon_code", coupon_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, object.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.shop.example/index.php/api/lpapi_v2/checkCouponCode", object,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.e(TAG, object.toString());
                        try {
                            progressBar.setVisibility(View.GONE);
                            if (object.getBoolean("status")) {
                                // Only the first element of result is read.
                                JSONObject json = object.getJSONArray("result").getJSONObject(0);
                                // total has the earlier discount off: it goes back on first.
                                total = total + discount;
                                discount = json.getDouble("discount");
                                coupon_id = json.optString("coupon_id");
                                tv_discount.setText("₹ " + discount);
                                tv_subtotal.setText("₹ " + total);
                                // For example, total 229.54 with an earlier discount of 20 becomes
                                // 249.54 above. A new discount of 30 then leaves total 219.54, and
                                // the labels show 220.
                                double discounted_total = total - discount;
                                total = (double) Math.round(discounted_total * 100) / 100;
                                tv_subtotal.setText("" + (Math.round(discounted_total)));
                                tv_total.setText("" + (Math.round(discounted_total)));
                                // Clearing the field means a second Apply tap without a new code
                                // only shows the required-field error.
                                et_coupon.setText("");
                                Toast.makeText(getApplicationContext(), "Coupon applied successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                // A false status shows the server's message and leaves total,
                                // discount and coupon_id unchanged.
                                Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
