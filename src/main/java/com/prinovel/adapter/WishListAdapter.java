/*
 * Shows the wish list in a RecyclerView and handles three kinds of tap per row: the remove icon,
 * the cart button and the row itself. Removing deletes the product from the local DatabaseHelper
 * wish list and from the in-memory list, and posts to the server when online. Adding to cart
 * raises the product's quantity, stores it in the local cart and, for a logged-in user, posts a
 * cart request. Every cart tap ends by reporting the adapter position through ButtonClick. The
 * list is the caller's own object, so removals here change it too.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.activity.ProductDetailActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.MyViewHolder> {
    private final String TAG = getClass().getSimpleName();
    public Context context;
    /**
     * Same object the caller passed in; onClick removes entries from it directly.
     */
    private ArrayList<ProductDTO> list;
    private SessionManager session;
    private DatabaseHelper db;
    private ButtonClick buttonClick;

    public WishListAdapter(Context context, ArrayList<ProductDTO> list, SessionManager session, DatabaseHelper db, ButtonClick buttonClick) {
        this.context = context;
        this.list = list;
        this.session = session;
        this.db = db;
        this.buttonClick = buttonClick;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wish_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Fills one row from its ProductDTO: the sale price is shown as given and the purchase
        // price with a rupee sign; a discount of 50 with type "amount" reads "₹50" over "OFF",
        // while any other type with 10 reads "10%" over "OFF".
        ProductDTO dto = list.get(i);
        Picasso.with(context).load(dto.getProductImg()).into(myViewHolder.imageView);
        myViewHolder.tv_title.setText(dto.getTitle());
        myViewHolder.tv_price.setText(dto.getSale_price());
        myViewHolder.tv_p_price.setText("₹" + dto.getPurchase_price());
        // The struck price is hidden only when the two price strings match exactly, so "100" and
        // "100" hide it but "100" and "100.00" still show both.
        if (dto.getSale_price().equals(dto.getPurchase_price()))
            myViewHolder.tv_p_price.setVisibility(View.GONE);
        else
            myViewHolder.tv_p_price.setVisibility(View.VISIBLE);
//                for off price
        if (dto.getDiscount_type().equals("amount"))
            myViewHolder.tv_discount.setText("₹" + dto.getDiscount() + "\nOFF");
        else
            myViewHolder.tv_discount.setText(dto.getDiscount() + "%\nOFF");
        // A recycled holder may still hide the button of a row added to the cart.
        myViewHolder.btn_cart.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds one row's views and routes clicks from the row, the remove icon and the cart button
     * through one listener keyed on view id.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private TextView tv_price, tv_p_price, tv_title, tv_discount;
        private ImageView imageView, iv_remove;
        private Button btn_cart;

        MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.iv_image);

            tv_title = view.findViewById(R.id.tv_title);
            tv_price = view.findViewById(R.id.tv_price);
            tv_p_price = view.findViewById(R.id.tv_p_price);
            tv_discount = view.findViewById(R.id.tv_discount);
            iv_remove = view.findViewById(R.id.iv_remove);
            btn_cart = view.findViewById(R.id.btn_cart);

            // The row itself falls to the default case, so any tap outside the two buttons opens
            // the product detail.
            view.setOnClickListener(this);
            iv_remove.setOnClickListener(this);
            btn_cart.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The server request is skipped offline, but the local database and list removal
                // always happen, so the row disappears either way.
                case R.id.iv_remove:
                    if (Utils.isNetworkAvailable(context))
                        addToWishListReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()).getId());
                    // The id is read before list.remove, since afterwards this position holds the
                    // next row or is out of range.
                    db.removeFromWishList(list.get(getAdapterPosition()).getId());
                    list.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                    // Once the removal is notified the adapter position is gone until the next
                    // layout, while the layout position still holds the removed row's place.
                    notifyItemRangeChanged(getLayoutPosition(), list.size());
                    break;
                case R.id.btn_cart:
                    // Logged-in users need a network connection to add anything; guests only
                    // update the local cart and get no message when stock runs out.
                    if (session.isLoggedIn()) {
                        if (Utils.isNetworkAvailable(context)) {
                            // Quantity goes up by one only while below stock: quantity 2 with
                            // stock 3 becomes 3 and is added, quantity 3 with stock 3 is refused.
                            if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {
                                list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                                db.addToCart(list.get(getAdapterPosition()));
                                // INVISIBLE keeps the button's space in the row, so the layout
                                // doesn't shift.
                                btn_cart.setVisibility(View.INVISIBLE);
                                addToCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()).getId());
                            } else
                                Toast.makeText(context, "Out of stock .", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {
                            list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                            db.addToCart(list.get(getAdapterPosition()));
                            btn_cart.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Reached on every cart tap, including refused or offline ones, so the
                    // listener can't assume the product was added.
                    buttonClick.onButtonClicked(getAdapterPosition());
                    break;
                default:
                    Bundle bundle = new Bundle();
                    // The whole ProductDTO travels as a Parcelable under the key "list".
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                    break;
            }
        }
    }


    /**
     * Posts the user and product ids to the wish list endpoint; a status of "true" is only logged,
     * any other status shows the server's message, and network errors are only printed.
     */
    private void addToWishListReq(String userId, String productId) {
        JSONObject jObject = new JSONObject();
        // A JSONException here only prints a trace; the request is still sent with whatever fields
        // were put.
        try {
            jObject.put("userId", userId);
            jObject.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest signIn = new JsonObjectRequest(Request.Method.POST, "https://www.storefront.example/index.php/api/lpapi_v2/addtoWishList", jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "" + response.toString());
                try {
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        Log.e(TAG, "" + response.toString());
                    } else
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        AppController.getInstance().addToRequestQueue(signIn);
    }

    /**
     * Posts the user and product ids with operation "add" to the cart endpoint. The reply is only
     * logged, so the local cart and hidden button stay as they are whatever the server answers.
     */
    private void addToCartReq(String userId, String productId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("product_id", productId);
            jObject.put("operation", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest signIn = new JsonObjectRequest(Request.Method.POST, "https://www.storefront.example/index.php/api/lpapi_v2/cart", jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "" + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        AppController.getInstance().addToRequestQueue(signIn);
    }
}
