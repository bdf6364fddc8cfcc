/*
 * Places a cash-on-delivery order for the checkout that the previous screen built. It reads the
 * coupon id, the total and the cart lines from the intent, shows the total rounded, and lists the
 * lines through DeliveryAdapter. A tap on the place order button posts the user id, the session's
 * delivery address id, the payment type and the coupon to the order endpoint. On a true status the
 * local cart table is cleared, the orders list opens and this screen finishes. In either case the
 * server's message is toasted.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.adapter.DeliveryAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the amount checkout handed on and its cart lines, and places the order as cash on
 * delivery. On success the local cart is emptied and the orders list opens.
 */
public class PaymentsActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private SessionManager session;
    private DatabaseHelper db;
    private ProgressBar progressBar;
    /**
     * Kept from the intent for the order request; null when the extra is absent.
     */
    private String coupon_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coupon_id = getIntent().getStringExtra("coupon_id");
        // Must parse as a double below: "249.6" shows as "₹ 250", while a missing extra or a
        // non-number throws in onCreate.
        String total = getIntent().getStringExtra("total");
        // Arrives as a Serializable extra, so the unchecked cast depends on the sender putting an
        // ArrayList of ProductDTO under "list".
        ArrayList<ProductDTO> list = (ArrayList<ProductDTO>) getIntent().getSerializableExtra("list");

        progressBar = findViewById(R.id.progress_payment);
        // Rounded as checkout's total payable shows it.
        ((TextView) findViewById(R.id.tv_total)).setText("₹ " + Math.round(Double.parseDouble(total)));
        RecyclerView recyclerView = findViewById(R.id.recycler_payment);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DeliveryAdapter(this, list));
        // This button is the only view given this listener, so onClick does not check the view id.
        findViewById(R.id.btn_place_order).setOnClickListener(this);

        session = new SessionManager(getBaseContext());
        // Used only to empty the cart table after a successful order.
        db = new DatabaseHelper(getBaseContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only up, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The address id is the one SelectAddressActivity stored with setUserAddress; the session
        // carries it between screens.
        placeOrderReq(session.getLoginSession().get("user_id"), session.getUserAddress().get("user_address_id"));
    }

    private void placeOrderReq(String user_id, String address_id) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
            object.put("address_id", address_id);
            object.put("payment_type", "cash_on_delivery");
            // With org.json a null value removes the key, so without a "coupon_id" extra the
            // request carries no coupon field at all.
            object.put("coupon_id", coupon_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.PLACE_ORDER, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (response.getBoolean("status")) {
                                // Emptied before the orders screen opens, so any screen that reads
                                // the cart table afterwards finds it empty.
                                db.deleteTable(DatabaseHelper.TABLE_CART);
                                startActivity(new Intent(getBaseContext(), MyOrderActivity.class));
                                finish();
                            }
                            // Shown for success and failure alike; the application context lets
                            // the toast outlive this finished activity.
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the order is not placed and no message is shown, so the user can tap
                // the button again.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
