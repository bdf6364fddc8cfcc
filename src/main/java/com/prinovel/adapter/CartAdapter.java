/*
 * Shows cart items with their image, title, size, quantity, prices and discount badge, and lets
 * the user raise or lower a quantity, drop an item, or open its detail screen. A click first
 * changes the in-memory ProductDTO, then the local DatabaseHelper cart, then posts to the cart
 * service through the app-wide Volley queue, and finally tells the host through ButtonClick (1
 * after a raise, 0 after a lower or a removal) so it can refresh. The server replies only re-save
 * the item locally, toast a message or log; they never change the list or the row. The list,
 * session, database and callback all come from the caller and are shared with it.
 */
package com.prinovel.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;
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

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {
    private final String TAG = getClass().getSimpleName();
    public Context context;
    private ArrayList<ProductDTO> list;
    /**
     * Supplies the user_id placed in every request body and the logged-in check that decides
     * whether a removal is also sent to the server.
     */
    private SessionManager session;
    private ProgressDialog dialog;
    /**
     * Local cart store, kept in step with the list on every quantity change and removal.
     */
    private DatabaseHelper db;
    /**
     * Receives 1 after an increase and 0 after a decrease or removal, not a row position.
     */
    private ButtonClick buttonClick;

    public CartAdapter(Context context, ArrayList<ProductDTO> list, SessionManager sessionManager, DatabaseHelper db, ButtonClick buttonClick) {
        this.context = context;
        this.list = list;
        this.session = sessionManager;
        this.db = db;
        this.buttonClick = buttonClick;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait");
        // The dialog cannot be dismissed by the user, so it stays up until the listener of a
        // remove or decrease request closes it.
        dialog.setCancelable(false);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        ProductDTO productDTO = list.get(position);
        // Picasso loads the image asynchronously, and each new into() on a recycled ImageView
        // replaces that view's earlier pending load.
        Picasso.with(context).load(productDTO.getProductImg()).into(holder.imageView);
        holder.tv_title.setText(productDTO.getTitle());
        // Example: category "500" is shown as "500 gm"; String.concat throws if the category is
        // null.
        holder.tv_size.setText(productDTO.getCategory().concat(" gm"));
        // This text is replaced below by "Free" or "Out of stock" when one of those states
        // applies.
        holder.tv_quantity.setText(productDTO.getQuantity() + "");
        holder.tv_price.setText(productDTO.getSale_price());
        holder.tv_p_price.setText("₹ " + productDTO.getPurchase_price());

        // A discount_type of "amount" shows a rupee figure such as "₹50\nOFF"; any other value is
        // shown as a percentage such as "10%\nOFF".
        if (productDTO.getDiscount_type().equals("amount")) {
            holder.tv_discount.setText("₹" + productDTO.getDiscount() + "\nOFF");
        } else {
            holder.tv_discount.setText(productDTO.getDiscount() + "%\nOFF");
        }
        // Only the exact string "0" hides the badge; any other text keeps it visible.
        if (productDTO.getDiscount().equals("0")) {
            holder.tv_discount.setVisibility(View.GONE);
        } else {
            holder.tv_discount.setVisibility(View.VISIBLE);
        }


        // Three states, checked in this order: a price of 0 shows "Free" and hides both prices and
        // all three buttons; otherwise a stock of 0 or less shows "Out of stock" and keeps only
        // the remove button; otherwise everything is shown. A free item with no stock therefore
        // still reads "Free". Double.valueOf throws NumberFormatException if the sale price is not
        // numeric.
        if (Double.valueOf(list.get(position).getSale_price()) == 0) {
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_p_price.setVisibility(View.GONE);
            holder.btn_add.setVisibility(View.GONE);
            holder.btn_remove.setVisibility(View.GONE);
            holder.btn_remove1.setVisibility(View.GONE);
            holder.tv_quantity.setText("Free");
            // Each branch sets the text color because recycled holders would otherwise keep the
            // red used for "Out of stock".
            holder.tv_quantity.setTextColor(Color.BLACK);
        } else if (list.get(position).getCurrent_stock() <= 0) {
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_p_price.setVisibility(View.VISIBLE);
            holder.btn_add.setVisibility(View.GONE);
            holder.btn_remove.setVisibility(View.GONE);
            holder.btn_remove1.setVisibility(View.VISIBLE);
            holder.tv_quantity.setText("Out of stock");
            holder.tv_quantity.setTextColor(Color.RED);
        } else {
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_p_price.setVisibility(View.VISIBLE);
            holder.tv_quantity.setText(productDTO.getQuantity() + "");
            holder.tv_quantity.setTextColor(Color.BLACK);
            holder.btn_add.setVisibility(View.VISIBLE);
            holder.btn_remove.setVisibility(View.VISIBLE);
            holder.btn_remove1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView tv_title, tv_size, tv_price, tv_p_price, tv_discount, tv_quantity;
        private AppCompatImageButton btn_add, btn_remove;
        private Button btn_remove1;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            tv_title = view.findViewById(R.id.tv_title);
            tv_size = view.findViewById(R.id.tv_size);
            tv_price = view.findViewById(R.id.tv_price);
            tv_p_price = view.findViewById(R.id.tv_p_price);
            tv_discount = view.findViewById(R.id.tv_discount);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            btn_add = view.findViewById(R.id.btn_add);
            btn_remove = view.findViewById(R.id.btn_remove);
            btn_remove1 = view.findViewById(R.id.btn_remove1);
            btn_remove.setOnClickListener(this);
            btn_add.setOnClickListener(this);
            btn_remove.setOnClickListener(this);
            tv_size.setOnClickListener(this);
            imageView.setOnClickListener(this);
            // All clickable views share this holder's onClick, which dispatches by view id.
            btn_remove1.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    // An increase is allowed only while the quantity is below both the current
                    // stock and the buy limit; for example quantity 3, stock 5 and limit 3 passes
                    // the stock check but fails the limit check.
                    if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {
                        if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getBuy_limit()) {
                            // With no network the click changes nothing and shows no message.
                            if (Utils.isNetworkAvailable(context)) {
                                // The quantity is raised in memory and written straight into this
                                // row's text, without notifying the adapter.
                                list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                                tv_quantity.setText(list.get(getAdapterPosition()).getQuantity() + "");

                                /** Update quantity in the local database*/
                                db.updateCartQuantity(list.get(getAdapterPosition()));

                                /** Add to Cart*/
                                addToCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()));
                                buttonClick.onButtonClicked(1);
                            }
                        } else {

                            // The message is built from the current quantity and title of the
                            // item.
                            Toast.makeText(context, "Only " + list.get(getAdapterPosition()).getQuantity() + " units " +
                                    "of " + list.get(getAdapterPosition()).getTitle() + " for each customer.", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        Toast.makeText(context, "Only " + list.get(getAdapterPosition()).getQuantity() + " units " +
                                "of " + list.get(getAdapterPosition()).getTitle() + " for each customer.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_remove:
                    // Without a network the click does nothing; with a quantity of 1 this button
                    // also does nothing, so btn_remove1 is the way to drop the item.
                    if (Utils.isNetworkAvailable(context)) {
                        if (list.get(getAdapterPosition()).getQuantity() > 1) {
                            list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() - 1);
                            tv_quantity.setText(list.get(getAdapterPosition()).getQuantity() + "");

                            //Update quantity in the local database
                            db.updateCartQuantity(list.get(getAdapterPosition()));

                            if (list.get(getAdapterPosition()).getQuantity() < 1) {
                                removeFromCartReq(session.getLoginSession().get("user_id")
                                        , list.get(getAdapterPosition()).getId());
                                db.removeFromCart(list.get(getAdapterPosition()).getId());
                                list.remove(getAdapterPosition());
                                notifyItemRemoved(getAdapterPosition());
                                notifyItemRangeChanged(getLayoutPosition(), list.size());
                                buttonClick.onButtonClicked(0);
                            } else {
                                // Example: quantity 3 becomes 2 in memory and in the local
                                // database before the "minus" request is queued.
                                updateCartQtyReq(session.getLoginSession().get("user_id")
                                        , list.get(getAdapterPosition()));
                                buttonClick.onButtonClicked(0);
                            }
                        }
                    }
                    break;
                case R.id.iv_image:
                    Bundle bundle = new Bundle();
                    // The item travels under the key "list".
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                    break;
                case R.id.btn_remove1:
                    // When logged in, the server removal is queued and not awaited before the item
                    // is removed locally; a guest's item is removed only from the local database
                    // and the list.
                    if (session.isLoggedIn()) {
                        removeFromCartReq(session.getLoginSession().get("user_id"),
                                list.get(getAdapterPosition()).getId());

                        // The id is read before list.remove, because removal shifts the next row
                        // into this index. Once the removal is notified the adapter position is
                        // gone until the next layout, so the rows after it go by layout position.
                        db.removeFromCart(list.get(getAdapterPosition()).getId());
                        list.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getLayoutPosition(), list.size());
                        buttonClick.onButtonClicked(0);
                    } else {
                        db.removeFromCart(list.get(getAdapterPosition()).getId());
                        list.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getLayoutPosition(), list.size());
                        buttonClick.onButtonClicked(0);
                    }
                    break;
            }
        }
    }

    /**
     * The request body carries the user id, the product id and operation "add". No dialog is
     * shown. On status true the item is saved to the local cart again; otherwise the server
     * message is toasted. Network errors are only printed.
     */
    private void addToCartReq(String user_id, final ProductDTO productDTO) {

        JSONObject object = new JSONObject();
        try {
            // A null user_id leaves the key out of the body, because JSONObject.put with a null
            // value removes the mapping.
            object.put("userId", user_id);
            object.put("product_id", productDTO.getId());
            object.put("operation", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "" + object.toString());
        String url = "https://api.shop.example/index.php/api/v2/cart";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        // productDTO is the same object held in the list, so this saves its
                        // quantity as it stands when the reply arrives, including any later
                        // clicks.
                        db.addToCart(productDTO);
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Uses the same endpoint as addToCartReq with operation "minus", but shows the progress
     * dialog; on success it also saves the item's current state to the local cart again.
     */
    private void updateCartQtyReq(String user_id, final ProductDTO productDTO) {
        dialog.show();

        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
            object.put("product_id", productDTO.getId());
            object.put("operation", "minus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "" + object.toString());
        String url = "https://api.shop.example/index.php/api/v2/cart";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog is dismissed before the reply is parsed, so a malformed reply cannot
                // leave it on screen.
                dialog.dismiss();
                Log.e(TAG, "" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        db.addToCart(productDTO);
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The body carries only the user and product ids, with no operation field. The caller has
     * already removed the item from the list and the database, and a successful reply is only
     * logged.
     */
    private void removeFromCartReq(String user_id, String product_id) {
        dialog.show();

        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
            object.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "" + object.toString());
        String url = "https://api.shop.example/index.php/api/v2/removeCart";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog is dismissed before parsing, so it closes even when the reply lacks a
                // status field.
                dialog.dismiss();
                Log.e(TAG, "" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        Log.e(TAG, "" + response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
