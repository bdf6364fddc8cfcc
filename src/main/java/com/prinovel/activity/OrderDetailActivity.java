/*
 * Shows the details of one order. It reads an order object from the launching Intent, then posts
 * the signed-in user id and the sale id to an order-history endpoint, and fills the views from the
 * reply: header, status text, address, totals, and a list of the order's other items. The first
 * product in the reply fills the header, and the adapter gets the remaining products. Cancel,
 * return and invoice actions are shown or hidden from the delivery status, the return-request
 * state and the cancel flag. One progress dialog field is shown when each request starts and
 * dismissed in its callbacks.
 */
package com.prinovel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.model.OrderDTO;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private ImageView imageView;
    private TextView tv_order_no, tv_order_date, tv_price, tv_quantity, tv_delivery_date, tv_title, tv_status, tv_name,
            tv_address, tv_city, tv_pincode, tv_sub_total, tv_discount, tv_shipping, tv_total, tv_pay_mode;
    private RecyclerView recyclerView;
    private SessionManager session;
    /**
     * The order received under the "list" extra. It stays null when the Intent has no extras, and
     * then no load is started. A successful load overwrites its fields, and it is passed on to the
     * return screen.
     */
    private OrderDTO dto;
    /**
     * Built from the first product's fields on each successful load.
     */
    private ProductDTO productDTO;
    /**
     * The full product array from the last successful load, sent as JSON text to the return
     * screen. It is null until a load succeeds.
     */
    private JSONArray array = null;
    /**
     * Progress dialog used by all three requests. It is created in onPostCreate, so no request may
     * start before that.
     */
    private ProgressDialog dialog;
    /**
     * Card shown only when the order holds more than one product.
     */
    private CardView li_other_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getParcelableExtra gives null when the key is absent, so dto can still be null after
        // this block.
        if (getIntent().getExtras() != null)
        {
            dto = getIntent().getParcelableExtra("list");
        }
        tv_title = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.iv_image);
        tv_status = findViewById(R.id.tv_status);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_order_date = findViewById(R.id.tv_order_date);
        tv_price = findViewById(R.id.tv_price);
        tv_quantity = findViewById(R.id.tv_quantity);
        tv_delivery_date = findViewById(R.id.tv_delivery_date);
        tv_name = findViewById(R.id.tv_name);
        tv_address = findViewById(R.id.tv_address);
        tv_city = findViewById(R.id.tv_city);
        tv_pincode = findViewById(R.id.tv_pincode);
        tv_sub_total = findViewById(R.id.tv_sub_total);
        tv_discount = findViewById(R.id.tv_discount);
        tv_shipping = findViewById(R.id.tv_shipping);
        tv_total = findViewById(R.id.tv_total);
        tv_pay_mode = findViewById(R.id.tv_pay_mode);
        li_other_items = findViewById(R.id.li_other_items);

        recyclerView = findViewById(R.id.recycler_order);
        // Vertical list with divider lines for the products after the first.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        findViewById(R.id.tv_invoice).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        // Gives the login map whose "user_id" entry is sent as userId in every request.
        session = new SessionManager(getBaseContext());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The dialog is built here, before the first load, because getOrderDetailsReq calls
        // dialog.show() at once.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait");
        if (dto != null)
        {
            getOrderDetailsReq(session.getLoginSession().get("user_id"),dto.getSale_id());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up arrow, closes the screen as if back were pressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                showCancelDialog();
                break;
            case R.id.btn_return:
                // Request code 9 is the one onActivityResult checks. The whole product list,
                // including the first item, goes along as a JSON string.
                startActivityForResult(new Intent(getBaseContext(), ReturnOrderActivity.class)
                        .putExtra("list", dto)
                        .putExtra("array", array.toString()),9);
                break;
            case R.id.tv_invoice:
                sendInvoiceReq(session.getLoginSession().get("user_id"),dto.getSale_id());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the return screen (code 9) ends with RESULT_OK. Any other result
        // leaves the shown data as it is.
        if (requestCode == 9 && resultCode == RESULT_OK)
        {
            if (dto != null)
            {
                getOrderDetailsReq(session.getLoginSession().get("user_id"),dto.getSale_id());
            }
        }
    }

    /**
     * Posts {userId, sale_id}. On a true "status" it reads result.info[0], copies its fields into
     * dto, and fills every view. The fields product_data and delivery_status arrive as strings
     * that hold JSON arrays, so they are parsed a second time.
     */
    private void getOrderDetailsReq(String id, String sale_id) {
        dialog.show();
        JSONObject object = new JSONObject();
        // put only throws for a null key or a non-finite number, so these string puts reach the
        // catch only in that case.
        try {
            object.put("userId",id);
            object.put("sale_id", sale_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/orderHistory", object, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG,response.toString());
                try {
                    // The dialog is dismissed before parsing, so a parse failure below does not
                    // leave it on screen.
                    dialog.dismiss();
                    // When status is false, only the server's message is toasted and the views
                    // keep their earlier content.
                    if (response.getBoolean("status"))
                    {
                        // Only the first entry of info is read; any later entries are ignored.
                        JSONObject jsonObject = response.getJSONObject("result").getJSONArray("info").getJSONObject(0);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("product_data"));
                        dto.setProduct_details(jsonArray);
                        dto.setSale_id(jsonObject.getString("sale_id"));
                        dto.setSale_code(jsonObject.getString("sale_code"));
                        dto.setPayment_type(jsonObject.getString("payment_type"));
                        dto.setShipping(jsonObject.getString("shipping"));
                        dto.setShipping_address(jsonObject.getString("shipping_address"));
                        dto.setPayment_status(jsonObject.getString("payment_status"));
                        JSONArray deliveryStatus = new JSONArray(jsonObject.getString("delivery_status"));
                        dto.setDelivery_status(deliveryStatus);
                        dto.setSale_datetime(jsonObject.getString("sale_datetime"));

                        // Fields come from the first product only, the same one shown in the
                        // header.
                        productDTO = new ProductDTO();
                        productDTO.setId(dto.getProduct_details().getJSONObject(0).getString("product_id"));
                        productDTO.setTitle(dto.getProduct_details().getJSONObject(0).getString("name"));
                        productDTO.setProductImg(dto.getProduct_details().getJSONObject(0).getString("image"));
                        productDTO.setQuantity(dto.getProduct_details().getJSONObject(0).getInt("qty"));
                        productDTO.setTax(dto.getProduct_details().getJSONObject(0).getDouble("gst_amt"));
                        productDTO.setReturn_request(dto.getProduct_details().getJSONObject(0).getInt("result_request_status"));

                        tv_title.setText(dto.getProduct_details().getJSONObject(0).getString("name"));
                        tv_quantity.setText("Qty: ".concat(dto.getProduct_details().getJSONObject(0).getString("qty")));
                        // Uses the first delivery status entry. "pending" in any case becomes
                        // "Order Placed"; other values have underscores turned to spaces, so
                        // "out_for_delivery" shows as "out for delivery".
                        if (dto.getDelivery_status().getJSONObject(0).getString("status").equalsIgnoreCase("pending"))
                            tv_status.setText("Order Placed");
                        else
                            tv_status.setText(dto.getDelivery_status().getJSONObject(0).getString("status").replaceAll("_"," "));
                        tv_delivery_date.setText(dto.getDelivery_status().getJSONObject(0).getString("delivery_time"));
                        Picasso.with(getBaseContext()).load(dto.getProduct_details().getJSONObject(0).getString("image"))
                                .into(imageView);
                        tv_order_no.setText("Order No : " +dto.getSale_code());
                        // Shown as price/qty items; for example, price "250" and qty "2" give
                        // "250/2 items".
                        tv_price.setText(dto.getProduct_details().getJSONObject(0).getString("price").concat("/")
                                .concat(dto.getProduct_details().getJSONObject(0).getString("qty")).concat(" items"));
                        tv_order_date.setText("Placed on " +dto.getSale_datetime());

                        // payment_failed hides all three actions. An exact, case-sensitive
                        // "delivered" shows return and hides cancel, leaving the invoice as the
                        // layout set it. Any other status shows cancel and hides return and
                        // invoice.
                        if (dto.getDelivery_status().getJSONObject(0).getString("status").equalsIgnoreCase("payment_failed")) {
                            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                            findViewById(R.id.btn_return).setVisibility(View.GONE);
                            findViewById(R.id.tv_invoice).setVisibility(View.GONE);
                        }
                        else if (dto.getDelivery_status().getJSONObject(0).getString("status").equals("delivered"))
                        {
                            findViewById(R.id.btn_return).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                        }
                        else
                        {
                            findViewById(R.id.btn_return).setVisibility(View.GONE);
                            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_invoice).setVisibility(View.GONE);
                        }

                        //return,replace requested,processed
                        if (dto.getProduct_details().getJSONObject(0).getInt("result_request_status")==0)
                        {
                            // When result_request_status is 0, return_request "1" or "2" replaces
                            // the status text with a requested label. Other codes keep the
                            // delivery text.
                            switch (dto.getProduct_details().getJSONObject(0).getString("return_request"))
                            {
                                case "1":
                                    tv_status.setText("Replace Requested");
                                    break;
                                case "2":
                                    tv_status.setText("Return Requested");
                                    break;
                            }
                        }
                        else if (dto.getProduct_details().getJSONObject(0).getInt("result_request_status")==1)
                        {
                            // When result_request_status is 1, the same codes give the processed
                            // labels.
                            switch (dto.getProduct_details().getJSONObject(0).getString("return_request"))
                            {
                                case "1":
                                    tv_status.setText("Replace Processed");
                                    break;
                                case "2":
                                    tv_status.setText("Return Processed");
                                    break;
                            }
                            //return,replace pickup status
                            if (!TextUtils.isEmpty(dto.getProduct_details().getJSONObject(0).getString("pickup_status")))
                            {
                                // A non-empty pickup_status overrides the processed label and
                                // hides cancel. Exactly "Pending" is shown as "Pickup Pending",
                                // and other values are shown as received.
                                if (dto.getProduct_details().getJSONObject(0).getString("pickup_status").equals("Pending"))
                                    tv_status.setText("Pickup Pending");
                                else
                                    tv_status.setText(dto.getProduct_details().getJSONObject(0).getString("pickup_status"));
                                findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                            }
                        }

                        // Runs after all status logic, so a cancel_request of 1 wins: the text
                        // becomes a red "Cancelled" and all three actions are hidden.
                        if (jsonObject.getInt("cancel_request")==1)
                        {
                            tv_status.setText("Cancelled");
                            tv_status.setTextColor(Color.RED);
                            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                            findViewById(R.id.btn_return).setVisibility(View.GONE);
                            findViewById(R.id.tv_invoice).setVisibility(View.GONE);
                        }

                        // On Android, getString returns a JSON null as the text "null", so a
                        // missing address is skipped here. A present address is itself a JSON
                        // string and is parsed into an object.
                        if (!dto.getShipping_address().equals("null")) {
                            JSONObject address = new JSONObject(dto.getShipping_address());
                            tv_name.setText(address.getString("name"));
                            tv_address.setText(address.getString("street_name").concat(", ").concat(address.getString("city")));
                            // The state is shown with a trailing " - " and the pincode in its own
                            // view, so the two read as one line, for example "State - 123456".
                            tv_city.setText(address.getString("state").concat(" - "));
                            tv_pincode.setText(address.getString("pincode"));
                        }

                        // The sums cover every product, including the first. For items (price 100,
                        // qty 2, discount 10) and (price 50.5, qty 1, discount 0), price is 250.5
                        // and coupon_discount is 10.
                        double price=0;
                        double coupon_discount=0;
                        for (int i=0; i<dto.getProduct_details().length(); i++)
                        {
                            price = price + (dto.getProduct_details().getJSONObject(i).getDouble("price")*dto.getProduct_details().getJSONObject(i).getDouble("qty"));
                            coupon_discount = coupon_discount + dto.getProduct_details().getJSONObject(i).getDouble("coupon_discount");
                        }

                        // Rounds to two decimals. For 250.456, times 100 is 25045.6, which rounds
                        // to 25046, and dividing the double cast gives 250.46. The cast keeps the
                        // division from being done on long integers.
                        tv_sub_total.setText("\u20B9 "+ (double) Math.round(price*100) / 100);
                        // The discount is shown as summed, with no rounding.
                        tv_discount.setText("\u20B9 "+ coupon_discount);
                        // The shipping view shows the raw string, while the total below uses it as
                        // a number.
                        tv_shipping.setText(dto.getShipping());
                        // For example, 250.5 - 10 + 40 shipping gives 280.5, which is then rounded
                        // like the subtotal.
                        double grand_total = price-coupon_discount+jsonObject.getDouble("shipping");
                        tv_total.setText("\u20B9 "+(double) Math.round(grand_total*100) / 100);
                        tv_pay_mode.setText(dto.getPayment_type().replaceAll("_"," "));

                        // Kept for the return screen's "array" extra.
                        array = dto.getProduct_details();
                        // Index 0 is dropped because that product is already in the header, so the
                        // list shows only the other products.
                        OrderAdapter orderAdapter = new OrderAdapter(getBaseContext(),RemoveJSONArray(dto.getProduct_details(),0),
                                dto.getDelivery_status());
                        recyclerView.setAdapter(orderAdapter);
                        if (dto.getProduct_details().length()>1)
                            li_other_items.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key stops filling at that point. Views set earlier
                    // keep their new values and the rest keep their old ones.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only dismiss the dialog; the user gets no message.
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        // Sent through the app-wide request queue held by AppController.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns a new array holding every element except index pos; for example, [a,b,c] with pos 0
     * gives [b,c]. If pos is out of range the result is a full copy. On an exception it returns
     * whatever was copied so far.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos)
                    Njarray.put(jarray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;
    }

    private void showCancelDialog() {
        // This local dialog hides the progress dialog field inside this method. cancelOrderReq
        // still uses the field.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog; only the back key or the cancel button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_cancel_order);

        final TextInputLayout reason = dialog.findViewById(R.id.reason);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reason of only spaces counts as non-empty and is sent as typed.
                if (reason.getEditText().getText().toString().isEmpty()) {
                    reason.setError(getResources().getString(R.string.error_field_required));
                } else {
                    reason.setError(null);
                    dialog.dismiss();
                    // The entry dialog is closed before the request starts, so the progress dialog
                    // shown next is the only one on screen.
                    cancelOrderReq(session.getLoginSession().get("user_id"),dto.getSale_id(),reason.getEditText().getText().toString());
                }
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Nearly full screen width: the display width in pixels minus 15.
        width -= 15;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Posts userId, sale_id and the typed reason under "return_reason". The server's message is
     * toasted on both success and failure.
     */
    private void cancelOrderReq(String id, String sale_id, String reason) {
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", id);
            object.put("sale_id", sale_id);
            object.put("return_reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,object.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/cancelOrder", object, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG,response.toString());
                try {
                    dialog.dismiss();
                    if (response.getBoolean("status"))
                    {
                        Intent intent = new Intent();
                        // On success the caller gets RESULT_OK with an empty Intent, and the
                        // screen closes.
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }
                    Toast.makeText(getApplicationContext(),response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks the server to email the invoice for this sale. On success a fixed notice is shown and
     * the screen closes; otherwise the server's message is shown.
     */
    private void sendInvoiceReq(String id, String sale_id) {
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", id);
            object.put("sale_id", sale_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,object.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/emailInvoice", object, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG,response.toString());
                try {
                    dialog.dismiss();
                    if (response.getBoolean("status"))
                    {
                        Toast.makeText(getBaseContext(),"Invoice has been sent on your registered Email", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Inner, non-static adapter, so binding can read the outer activity's dto. It lists the
     * products passed in, which here exclude the first.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {
        public Context context;
        private JSONArray array,deliveryArray;

        OrderAdapter(Context context, JSONArray array, JSONArray deliveryArray) {
            this.context = context;
            this.array = array;
            this.deliveryArray = deliveryArray;
        }

        @NonNull
        @Override
        public OrderAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Row views are inflated without being attached to the parent; the RecyclerView
            // attaches them itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.item_order_detail, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try {
                // Each row reads image, name, price and qty from its own product entry.
                Picasso.with(context).load(array.getJSONObject(position).getString("image")).into(holder.imageView);
                holder.tv_name.setText(array.getJSONObject(position).getString("name"));
                holder.tv_price.setText(array.getJSONObject(position).getString("price").concat("/")
                        .concat(array.getJSONObject(position).getString("qty")).concat(" items"));

                //order status
                if (dto.getDelivery_status().getJSONObject(0).getString("status").equalsIgnoreCase("pending"))
                    holder.tv_status.setText("Order Placed");
                else
                    holder.tv_status.setText(dto.getDelivery_status().getJSONObject(0).getString("status"));

                //return,replace requested,processed
                if (array.getJSONObject(position).getInt("result_request_status")==0)
                {
                    // Same request labels as the header, but read from this row's product. The
                    // base status text comes from the order's first delivery entry and keeps its
                    // underscores.
                    switch (array.getJSONObject(position).getString("return_request"))
                    {
                        case "1":
                            holder.tv_status.setText("Replace Requested");
                            break;
                        case "2":
                            holder.tv_status.setText("Return Requested");
                            break;
                    }
                }
                else if (array.getJSONObject(position).getInt("result_request_status")==1)
                {
                    switch (array.getJSONObject(position).getString("return_request"))
                    {
                        case "1":
                            holder.tv_status.setText("Replace Processed");
                            break;
                        case "2":
                            holder.tv_status.setText("Return Processed");
                            break;
                    }
                    //return,replace pickup status
                    if (!TextUtils.isEmpty(array.getJSONObject(position).getString("pickup_status")))
                    {
                        // Unlike the header, a pending pickup reads "Pickup status : Pending", and
                        // no buttons are changed here.
                        if (array.getJSONObject(position).getString("pickup_status").equals("Pending"))
                            holder.tv_status.setText("Pickup status : Pending");
                        else
                            holder.tv_status.setText(array.getJSONObject(position).getString("pickup_status"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row per product passed to the adapter, so an order of three products shows two
            // rows.
            return array.length();
        }

        /**
         * Holds the row's image and three text views so binding does not look them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView tv_name,tv_price,tv_status;

            MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.iv_image);
                tv_name = view.findViewById(R.id.tv_name);
                tv_price = view.findViewById(R.id.tv_price);
                tv_status = view.findViewById(R.id.tv_status);
            }
        }
    }
}
