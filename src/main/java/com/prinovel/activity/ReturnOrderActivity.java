/*
 * Lets the user ask for a return of one product from an order passed in by the launching screen.
 * The intent carries the order as a parcelable and its products as a JSON array in text form; the
 * array fills a product spinner, and choosing an entry shows that product's image and name and
 * keeps its id. On the button click the chosen product, return type and reason are checked, then a
 * return request is posted. A successful reply sets RESULT_OK and closes the screen.
 */
package com.prinovel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.model.OrderDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private OrderDTO dto;
    private TextView tv_order_no, tv_name;
    private Spinner sp_product, sp_type, sp_reason;
    private ProgressDialog dialog;
    private String productId = "";
    /**
     * JSON text of the order's products; each entry is read for product_id, image, name and
     * return_request.
     */
    private String array;
    private ImageView imageView;
    /**
     * Parsed form of array, indexed in the same order as the product spinner's entries.
     */
    private JSONArray jsonArray;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras() != null) {
            dto = getIntent().getParcelableExtra("list");
            array = getIntent().getStringExtra("array");
        }
        try {
            // If parsing fails, jsonArray stays null and the product section below is skipped.
            jsonArray = new JSONArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_order_no = findViewById(R.id.tv_order_no);
        imageView = findViewById(R.id.iv_image);
        tv_name = findViewById(R.id.tv_name);
        sp_product = findViewById(R.id.sp_product);
        sp_type = findViewById(R.id.sp_type);
        sp_reason = findViewById(R.id.sp_reason);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        sp_product.setAdapter(adapter);
        if (dto != null) {
            tv_order_no.setText("Order No : " + dto.getSale_code());
        }
        if (jsonArray != null) {
            try {
                // The first product is shown and its id kept up front, so a click before any
                // selection event still refers to spinner position 0.
                productId = jsonArray.getJSONObject(0).getString("product_id");
                Picasso.with(this).load(jsonArray.getJSONObject(0).getString("image")).into(imageView);
                tv_name.setText(jsonArray.getJSONObject(0).getString("name"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    adapter.add(jsonArray.getJSONObject(i).getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        session = new SessionManager(getBaseContext());
        sp_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The spinner position maps straight to the array index because the adapter
                    // was filled in array order.
                    productId = jsonArray.getJSONObject(i).getString("product_id");
                    Picasso.with(getBaseContext()).load(jsonArray.getJSONObject(i).getString("image")).into(imageView);
                    tv_name.setText(jsonArray.getJSONObject(i).getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The dialog is made in onPostCreate, so it already exists when a click can reach
        // returnOrderReq.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Without an order DTO the click does nothing.
        if (dto != null) {
            try {
                // An empty return_request on the selected product means no return has been asked
                // for yet; a missing key throws and ends in the catch block with no message.
                if (TextUtils.isEmpty(jsonArray.getJSONObject(sp_product.getSelectedItemPosition()).getString("return_request"))) {
                    // Position 0 of the type and reason spinners is treated as no choice.
                    if (sp_type.getSelectedItemPosition() == 0) {
                        Toast.makeText(getApplicationContext(), "Select return type", Toast.LENGTH_SHORT).show();
                    } else if (sp_reason.getSelectedItemPosition() == 0) {
                        Toast.makeText(getApplicationContext(), "Select a valid reason", Toast.LENGTH_SHORT).show();
                    } else {
                        int type = sp_type.getSelectedItemPosition();
                        // The type position plus one is sent as return_type, so position 1 goes
                        // out as "2"; the chosen reason is sent as return_reason.
                        returnOrderReq(session.getLoginSession().get("user_id"), dto.getSale_id(), productId, type + 1 + "");
                    }
                } else {
                    Toast.makeText(getBaseContext(), "You have already requested for this product!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void returnOrderReq(final String user_id, String sale_id, String product_id, String type) {
        dialog.show();
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("user_id", user_id);
            parameter.put("sale_id", sale_id);
            parameter.put("product_id", product_id);
            parameter.put("return_type", type);
            // The reason is sent as the text of the selected spinner entry, not its position.
            parameter.put("return_reason", sp_reason.getSelectedItem().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, parameter.toString());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                "https://www.shop.example/index.php/api/lpapi_v2/returnOrder", parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // The dialog is closed before the status is read, so a reply with a
                            // bad status field still removes it.
                            dialog.dismiss();
                            if (response.getBoolean("status")) {
                                Intent intent = new Intent();
                                // The caller gets RESULT_OK with an empty intent only when the
                                // server reports success.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // The server's message is shown whether the request succeeded or not;
                            // the application context keeps the toast visible after finish.
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network error only the dialog is closed and the screen stays open with no
                // message.
                dialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
}
