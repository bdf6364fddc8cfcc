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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.adapter.MyOrderAdapter;
import com.prinovel.model.OrderDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;
import com.prinovel.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's orders from orderHistory, newest first. A tap opens OrderDetailActivity with the
 * order under "list"; when that screen closes with RESULT_OK (a cancel) the list is loaded again.
 */
public class MyOrderActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private ArrayList<OrderDTO> list;
    private MyOrderAdapter adapter;
    private ProgressBar progressBar;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progress_main);
        RecyclerView recyclerView = findViewById(R.id.recycler_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new MyOrderAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivityForResult(new Intent(getBaseContext(), OrderDetailActivity.class)
                        .putExtra("list", list.get(position)), 1);
            }
        }));
        session = new SessionManager(getBaseContext());
        getOrdersReq(session.getLoginSession().get("user_id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getOrdersReq(session.getLoginSession().get("user_id"));
        }
    }

    private void getOrdersReq(String user_id) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, EndPoints.ORDER_HISTORY, parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            progressBar.setVisibility(View.GONE);
                            if (response.getBoolean("status")) {
                                list.clear();
                                JSONArray info = response.getJSONObject("result").getJSONArray("info");
                                for (int i = 0; i < info.length(); i++) {
                                    JSONObject jsonObject = info.getJSONObject(i);
                                    OrderDTO dto = new OrderDTO();
                                    dto.setSale_id(jsonObject.getString("sale_id"));
                                    dto.setSale_code(jsonObject.getString("sale_code"));
                                    // product_data and delivery_status are JSON text inside a string field.
                                    dto.setProduct_details(new JSONArray(jsonObject.getString("product_data")));
                                    dto.setPayment_type(jsonObject.getString("payment_type"));
                                    dto.setShipping(jsonObject.getString("shipping"));
                                    dto.setShipping_address(jsonObject.getString("shipping_address"));
                                    dto.setDelivery_status(new JSONArray(jsonObject.getString("delivery_status")));
                                    dto.setSale_datetime(jsonObject.getString("sale_datetime"));
                                    dto.setCancel_request(jsonObject.getInt("cancel_request"));
                                    dto.setPayment_status(jsonObject.getString("payment_status"));
                                    list.add(dto);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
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
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
}
