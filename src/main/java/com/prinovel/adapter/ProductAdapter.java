/*
 * Shows a list of products in a RecyclerView, with price, discount, stock, pack size and favourite
 * state, and lets the user change how many of each are in the cart. Cart state lives in three
 * places that each tap updates in turn: the quantity on each ProductDTO in list, the local
 * DatabaseHelper, and the server through Volley requests queued on AppController. onBindViewHolder
 * copies the stored cart quantity from db into each row's DTO. The holder's onClick then changes
 * the DTO and db, reports 1 or 0 through buttonClick and sends a request. A single ProgressDialog
 * built in the constructor is shown by the cart requests and dismissed in both their success and
 * error callbacks. The pack-size dialog parses a product's variant JSON into new DTOs and swaps
 * the chosen one into the list at the same position.
 */
package com.prinovel.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    /**
     * Log tag for every request body and response printed below.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Used for resources, toasts and starting the detail screen; showPackSizeDialog casts it to
     * Activity, so that path needs an Activity context.
     */
    public Context context;
    /**
     * Held by reference, not copied: quantity and favourite changes are written into these
     * objects, and showPackSizeDialog replaces entries in place, so the caller's list sees every
     * change.
     */
    private ArrayList<ProductDTO> list;
    private DatabaseHelper db;
    private SessionManager session;
    /**
     * Told 1 after a unit is added through either cart button, and 0 when a remove takes the
     * quantity to zero.
     */
    private ButtonClick buttonClick;
    /**
     * Shared by addToCartReq, updateCartQtyReq and removeFromCartReq; it is not cancelable, so the
     * screen stays blocked until that request's response or error callback dismisses it.
     */
    private ProgressDialog dialog;

    public ProductAdapter(Context context, ArrayList<ProductDTO> list, SessionManager session, DatabaseHelper db, ButtonClick buttonClick) {
        this.context = context;
        this.list = list;
        this.session = session;
        this.db = db;
        this.buttonClick = buttonClick;
        // The dialog is built here with the adapter's context, so that context must be able to
        // host a dialog.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait");
        dialog.setCancelable(false);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {
        final ProductDTO product = list.get(pos);
        /* Loading image in the background */
        Picasso.with(context).load(product.getProductImg()).into(holder.imageView);
        holder.tv_title.setText(product.getTitle());
        holder.tv_price.setText(product.getSale_price());
        holder.tv_p_price.setText("₹" + product.getPurchase_price());

        // The two prices are compared as strings, so the second price shows only when the text
        // differs; sale "90" with purchase "100" shows both, while "100" and "100" hides the
        // purchase price.
        if (product.getSale_price().equals(product.getPurchase_price())) {
            holder.tv_p_price.setVisibility(View.GONE);
        } else {
            holder.tv_p_price.setVisibility(View.VISIBLE);
        }

        // Any discount_type other than "amount" is treated as a percentage: discount "50" shows
        // "₹50\nOFF" for amount and "50%\nOFF" otherwise.
        if (product.getDiscount_type().equals("amount")) {
            holder.tv_discount.setText("₹" + product.getDiscount() + "\nOFF");
        } else {
            holder.tv_discount.setText(product.getDiscount() + "%\nOFF");
        }

        // Only the exact text "0" hides the badge.
        if (product.getDiscount().equals("0")) {
            holder.tv_discount.setVisibility(View.GONE);
        } else {
            holder.tv_discount.setVisibility(View.VISIBLE);
        }

        // Rows are recycled, so the in-stock branch must undo every change the out-of-stock branch
        // makes (button visibility, text and red colour).
        if (list.get(pos).getCurrent_stock() <= 0) {
            holder.btn_cart.setVisibility(View.GONE);
            holder.btn_add.setVisibility(View.GONE);
            holder.btn_remove.setVisibility(View.GONE);
            holder.tv_quantity.setText("Out of stock");
            holder.tv_quantity.setTextColor(Color.RED);
        } else {
            holder.tv_quantity.setText("");
            holder.tv_quantity.setTextColor(Color.BLACK);
            holder.btn_cart.setVisibility(View.VISIBLE);
            holder.btn_add.setVisibility(View.VISIBLE);
            holder.btn_remove.setVisibility(View.VISIBLE);
            // The stored cart count is copied into the DTO so that the add and remove limits in
            // onClick start from what the cart already holds; a product not in the cart is reset
            // to 0.
            if (db.isProductInCart(product.getId())) {
                // INVISIBLE rather than GONE keeps the cart button's space in the layout while the
                // quantity controls are in use.
                holder.btn_cart.setVisibility(View.INVISIBLE);
                list.get(pos).setQuantity(db.getProductQty(product.getId()));
                holder.tv_quantity.setText("" + list.get(pos).getQuantity());
            } else {
                list.get(pos).setQuantity(0);
                holder.btn_cart.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_size.setText(product.getUnit().concat(" ").concat(product.getTag()));

        // A non-null variant array gets a drop-down arrow and border, matching onClick, which
        // opens the pack-size dialog only for such rows.
        if (product.getVariant() != null) {
            holder.tv_size.setText(product.getUnit().concat(" ").concat(product.getTag()));
            holder.tv_size.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
            holder.tv_size.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_border));
        } else {
            holder.tv_size.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tv_size.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorWhite)));
        }

        // The view's tag holds the current favourite state (1 or 0), and the click listener reads
        // it from there rather than from the DTO.
        if (product.getIsFavourite() == 1) {
            holder.iv_favourite.setTag(1);
            holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_red_24dp));
        } else {
            holder.iv_favourite.setTag(0);
            holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        }

        // The local favourite state and wishlist table change on every tap, with or without a
        // network; only the server call below depends on the network.
        holder.iv_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Integer) holder.iv_favourite.getTag() == 0) {
                    holder.iv_favourite.setTag(1);
                    holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_red_24dp));
                    list.get(pos).setIsFavourite(1);
                    db.addToWishList(list.get(pos));
                } else {
                    holder.iv_favourite.setTag(0);
                    holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
                    list.get(pos).setIsFavourite(0);
                    db.removeFromWishList(list.get(pos).getId());
                }
                // Adding and removing reach the server only when a network is available; the
                // server toggles the favourite.
                if (Utils.isNetworkAvailable(context)) {
                    addToWishListReq(session.getLoginSession().get("user_id"), list.get(pos).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Posts an "add" operation for the product. On status true it records dto in the local cart
     * with db.addToCart; on false it shows the server's message. The caller has already changed
     * the row and the local cart before this runs, and neither the false status nor the error path
     * reverts them.
     */
    private void addToCartReq(final String userId, final ProductDTO dto) {
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("product_id", dto.getId());
            jsonObject.put("operation", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/index.php/api/lpapi_v2/cart", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a response without a usable status still releases
                // the blocking dialog.
                dialog.dismiss();
                Log.e(TAG, "Add " + response.toString());
                try {
                    // getBoolean throws JSONException when status is missing or not a boolean; the
                    // catch then only prints the trace and no toast is shown.
                    if (response.getBoolean("status")) {
                        db.addToCart(dto);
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
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Same request shape as addToCartReq but with operation "minus". It is sent when a remove
     * leaves at least one unit; on status true it calls db.addToCart with the same dto.
     */
    private void updateCartQtyReq(final String userId, final ProductDTO dto) {
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("product_id", dto.getId());
            jsonObject.put("operation", "minus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/index.php/api/lpapi_v2/cart", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                Log.e(TAG, "Update " + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        db.addToCart(dto);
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
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sent when a remove takes the quantity to zero. The body has no operation field and the
     * response is only logged; its status is never read.
     */
    private void removeFromCartReq(final String userId, final String productId) {
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/index.php/api/lpapi_v2/removeCart", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                Log.e(TAG, "Remove " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /* Add to wishlist API */
    private void addToWishListReq(final String userId, final String productId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/index.php/api/lpapi_v2/addtoWishList", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        Log.e(TAG, "" + response.toString());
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
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Caches the row's views and sends clicks from five of them to one onClick keyed on view id,
     * reading the row index from getAdapterPosition at click time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView, iv_favourite;
        private TextView tv_title, tv_price, tv_p_price, tv_discount, tv_size, tv_quantity;
        private RelativeLayout btn_cart;
        private AppCompatImageButton btn_add, btn_remove;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_p_price = itemView.findViewById(R.id.tv_p_price);
            tv_discount = itemView.findViewById(R.id.tv_discount);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            btn_cart = itemView.findViewById(R.id.btn_cart);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_remove = itemView.findViewById(R.id.btn_remove);
            btn_cart.setOnClickListener(this);
            btn_add.setOnClickListener(this);
            btn_remove.setOnClickListener(this);
            imageView.setOnClickListener(this);
            tv_size.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    // Two limits are checked in order, stock first and then buy_limit. With stock
                    // 5, limit 3 and quantity 3 the second check fails and the toast says "Only 3
                    // units"; with quantity 5 and stock 5 the first check fails and the toast
                    // gives the stock count.
                    if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {
                        if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getBuy_limit()) {
                            list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                            tv_quantity.setText("" + list.get(getAdapterPosition()).getQuantity());
                            // The plus button updates the stored quantity, while the cart button
                            // below inserts with addToCart.
                            db.updateCartQuantity(list.get(getAdapterPosition()));
                            btn_cart.setVisibility(View.INVISIBLE);
                            buttonClick.onButtonClicked(1);
                            addToCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()));
                        } else {
                            Toast.makeText(context, "Only " + list.get(getAdapterPosition()).getBuy_limit() + " units of " +
                                    list.get(getAdapterPosition()).getTitle() + " for each customer.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Only " + list.get(getAdapterPosition()).getCurrent_stock() + " units of " +
                                list.get(getAdapterPosition()).getTitle() + " for each customer.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Adds one unit while the quantity is below stock; unlike btn_add, no buy_limit
                // check is made here.
                case R.id.btn_cart:
                    if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {
                        list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                        tv_quantity.setText("" + list.get(getAdapterPosition()).getQuantity());
                        db.addToCart(list.get(getAdapterPosition()));
                        btn_cart.setVisibility(View.INVISIBLE);
                        buttonClick.onButtonClicked(1);
                        addToCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()));
                    } else {
                        Toast.makeText(context, "Out of stock.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_remove:
                    try {
                        // A product not in the cart (quantity 0) has nothing to take off.
                        if (list.get(getAdapterPosition()).getQuantity() < 1) {
                            break;
                        }
                        // Example: 3 becomes 2 and sends a "minus" request; 1 becomes 0, deletes
                        // the row from the local cart, shows the cart button again and sends the
                        // remove request instead.
                        list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() - 1);
                        tv_quantity.setText("" + list.get(getAdapterPosition()).getQuantity());
                        db.updateCartQuantity(list.get(getAdapterPosition()));
                        if (list.get(getAdapterPosition()).getQuantity() == 0) {
                            db.removeFromCart(list.get(getAdapterPosition()).getId());
                            btn_cart.setVisibility(View.VISIBLE);
                            buttonClick.onButtonClicked(0);
                            removeFromCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()).getId());
                        } else {
                            updateCartQtyReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.iv_image:
                    Bundle bundle = new Bundle();
                    // The row position travels with the product.
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    bundle.putInt("position", getAdapterPosition());
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_size:
                    if (list.get(getAdapterPosition()).getVariant() != null) {
                        showPackSizeDialog(getAdapterPosition());
                    }
                    break;
            }
        }
    }

    /**
     * The local dialog shadows the progress dialog field, so the dismiss in the item click closes
     * this pack-size dialog, not the progress dialog.
     */
    private void showPackSizeDialog(final int pos) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pack_size);
        JSONArray jsonArray = list.get(pos).getVariant();
        final ArrayList<ProductDTO> productList = new ArrayList<>();
        try {
            // A JSONException on any element ends the loop, and the dialog lists only the variants
            // parsed before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ProductDTO dto = new ProductDTO();
                dto.setId(object.getString("product_id"));
                dto.setTitle(object.getString("title"));
                dto.setDescription(object.getString("description"));
                // final_price becomes the sale price and sale_price becomes the purchase price,
                // matching onBindViewHolder, which shows sale price as the current price and
                // purchase price as the second, conditional one.
                dto.setSale_price(object.getString("final_price"));
                dto.setPurchase_price(object.getString("sale_price"));
                dto.setShipping_cost(object.getString("shipping_cost"));
                // A current_stock whose text is "null" becomes 0, so that variant binds as out of
                // stock.
                dto.setCurrent_stock(object.getString("current_stock").equals("null") ? 0 : object.getInt("current_stock"));
                dto.setDiscount(object.getString("discount"));
                dto.setDiscount_type(object.getString("discount_type"));
                dto.setTax(object.getDouble("tax"));
                dto.setTax_type(object.getString("tax_type"));
                dto.setCategory(object.getString("category"));
                dto.setUnit(object.getString("unit"));
                dto.setProductImg(object.getString("productImg"));
                dto.setIsFavourite(object.getInt("isfavourite"));
                dto.setTag(object.getString("tag"));
                dto.setBuy_limit(object.getInt("buy_limit"));
                // Each variant carries the whole variant array, so a swapped-in row still shows
                // the arrow and can reopen this dialog.
                dto.setVariant(list.get(pos).getVariant());
                productList.add(dto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView listView = dialog.findViewById(R.id.list_pack);
        listView.setAdapter(new DialogPackAdapter(context, productList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen variant takes the same position. Rebinding from pos runs
                // onBindViewHolder again, which reloads the cart quantity for the new product id
                // from db.
                list.remove(pos);
                list.add(pos, productList.get(i));
                notifyItemRangeChanged(pos, list.size());
                dialog.dismiss();
            }
        });
        // The cast throws ClassCastException if context is not an Activity. The width is the
        // display width in pixels minus 40; for example, 1080 gives 1040.
        WindowManager wm = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - 40;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
