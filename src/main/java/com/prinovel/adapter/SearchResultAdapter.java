/*
 * Binds a list of ProductDTO items to product rows in a RecyclerView and turns taps on a row into
 * cart, wish-list, detail and pack-size actions. A cart tap first changes the item's quantity and
 * the local DatabaseHelper, then notifies the ButtonClick listener, then posts a matching JSON
 * request to the shop API through the shared AppController request queue. Each bind reloads the
 * row's quantity and cart button from the local cart, so the database, not the list, decides what
 * is shown. Choosing a pack size in the dialog replaces the list entry at that position with the
 * chosen variant and rebinds the row.
 */
package com.prinovel.adapter;

import android.annotation.SuppressLint;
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

/**
 * Suppresses the lint warning for text built by concatenation, which every quantity, price and
 * discount label here uses.
 */
@SuppressLint("SetTextI18n")
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MyViewHolder> {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    public Context context;

    /**
     * Backing list for the adapter. Its ProductDTO objects are changed in place (quantity,
     * favourite), and the pack-size dialog swaps entries, so the caller's list object changes too.
     */
    private ArrayList<ProductDTO> list;
    private DatabaseHelper db;
    private SessionManager session;
    private ButtonClick buttonClick;
    /**
     * One blocking progress dialog shared by addToCartReq and updateCartQtyReq. Each shows it
     * before its request and dismisses it on response or error; setCancelable(false) stops the
     * user from closing it in between.
     */
    private ProgressDialog dialog;

    public SearchResultAdapter(Context context, ArrayList<ProductDTO> list, SessionManager session
            , DatabaseHelper db, ButtonClick buttonClick) {
        this.context = context;
        this.list = list;
        this.session = session;
        this.db = db;
        this.buttonClick = buttonClick;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait");
        dialog.setCancelable(false);
    }

    /**
     * Holds one row's views. Taps on the image, cart button, plus and minus buttons and size label
     * all go through the single onClick below; the favourite icon gets its own listener in
     * onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_favourite, imageView;
        private RelativeLayout btn_cart;
        private AppCompatImageButton btn_add, btn_remove;
        private TextView tv_title, tv_price, tv_p_price, tv_discount, tv_quantity, tv_size;

        MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.iv_image);
            iv_favourite = view.findViewById(R.id.iv_favourite);
            tv_title = view.findViewById(R.id.tv_title);
            tv_price = view.findViewById(R.id.tv_price);
            tv_p_price = view.findViewById(R.id.tv_p_price);
            tv_discount = view.findViewById(R.id.tv_discount);
            tv_size = view.findViewById(R.id.tv_size);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            btn_cart = view.findViewById(R.id.btn_cart);
            btn_add = view.findViewById(R.id.btn_add);
            btn_remove = view.findViewById(R.id.btn_remove);

            btn_cart.setOnClickListener(this);
            btn_add.setOnClickListener(this);
            btn_remove.setOnClickListener(this);
            tv_size.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Each branch looks up the row's item through getAdapterPosition(), so the action
            // applies to whatever item the row shows at the moment of the tap.
            switch (view.getId()) {

                case R.id.iv_image:

                    // Opens the detail screen with the ProductDTO passed as a Parcelable under
                    // "list" and its adapter position under "position".
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    bundle.putInt("position", getAdapterPosition());
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                    break;

                case R.id.btn_cart:

                    // A first add is allowed only while quantity is below stock. For example,
                    // quantity 0 with stock 3 becomes 1 and is inserted into the local cart.
                    // INVISIBLE hides the cart button but keeps its space in the row layout.
                    if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {

                        list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                        tv_quantity.setText("" + list.get(getAdapterPosition()).getQuantity());
                        db.addToCart(list.get(getAdapterPosition()));
                        btn_cart.setVisibility(View.INVISIBLE);
                        // Tells the host a unit was added (argument 1) before the server request
                        // is sent.
                        buttonClick.onButtonClicked(1);
                        addToCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()));
                    } else {
                        Toast.makeText(context, "Out of stock.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.btn_add:

                    // An increment needs two checks: quantity below stock and quantity below the
                    // per-customer buy limit. With stock 5 and limit 2, quantity 2 fails the
                    // second check and shows the limit toast; quantity 1 passes and becomes 2.
                    if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getCurrent_stock()) {

                        if (list.get(getAdapterPosition()).getQuantity() < list.get(getAdapterPosition()).getBuy_limit()) {

                            list.get(getAdapterPosition()).setQuantity(list.get(getAdapterPosition()).getQuantity() + 1);
                            tv_quantity.setText("" + list.get(getAdapterPosition()).getQuantity());
                            // Calls updateCartQuantity rather than addToCart, because the item is
                            // already in the local cart on this path.
                            db.updateCartQuantity(list.get(getAdapterPosition()));
                            btn_cart.setVisibility(View.INVISIBLE);
                            buttonClick.onButtonClicked(1);
                            // Each extra unit sends the same "add" operation to the server.
                            addToCartReq(session.getLoginSession().get("user_id"), list.get(getAdapterPosition()));
                        } else {
                            Toast.makeText(context, "Only " + list.get(getAdapterPosition()).getQuantity() + " units of "
                                    + list.get(getAdapterPosition()).getTitle() + " for each customer.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, "Only " + list.get(getAdapterPosition()).getCurrent_stock() + " units of "
                                + list.get(getAdapterPosition()).getTitle() + " for each customer.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.btn_remove:
                    // Decrement path. Quantity 3 becomes 2, the new quantity is saved locally and
                    // a "minus" request is sent. Quantity 1 becomes 0, the item is deleted from
                    // the local cart, the cart button returns, the host gets 0 and a removeCart
                    // request is sent. Any exception is only printed.
                    try {
                        // A product not in the cart (quantity 0) has nothing to take off.
                        if (list.get(getAdapterPosition()).getQuantity() < 1) {
                            // This break leaves the whole switch, so no local or server update
                            // happens.
                            break;
                        }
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

                case R.id.tv_size:
                    // Only items with variant data open the pack-size picker; for other items a
                    // tap on the size label does nothing.
                    if (list.get(getAdapterPosition()).getVariant() != null) {

                        showPackSizeDialog(getAdapterPosition());
                    }
                    break;
            }
        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {

        // Holders are recycled, so every visible property is set in both branches of each
        // condition; otherwise a row would keep the previous item's state.
        ProductDTO dto = list.get(pos);

        Picasso.with(context)
                .load(dto.getProductImg())
                .into(holder.imageView);
        holder.tv_title.setText(dto.getTitle());
        holder.tv_price.setText(dto.getSale_price());
        // The rupee sign is added before the purchase price; the sale price is shown exactly as
        // given.
        holder.tv_p_price.setText("\u20B9" + dto.getPurchase_price());

        //hide purchase price
        if (dto.getSale_price().equals(dto.getPurchase_price())) {
            holder.tv_p_price.setVisibility(View.GONE);
        } else {
            holder.tv_p_price.setVisibility(View.VISIBLE);
        }

        //discount
        if (dto.getDiscount_type().equals("amount")) {
            // For example, discount "50" of type "amount" shows the rupee sign, 50, then OFF on
            // the next line; any other type with "10" shows 10% then OFF.
            holder.tv_discount.setText("\u20B9" + dto.getDiscount() + "\n" + "OFF");
        } else {
            holder.tv_discount.setText(dto.getDiscount() + "%" + "\n" + "OFF");
        }

        //hide % off
        if (dto.getDiscount().equals("0")) {
            holder.tv_discount.setVisibility(View.GONE);
        } else {
            holder.tv_discount.setVisibility(View.VISIBLE);
        }

        //hide cart if out of stock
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

            // The local cart database supplies the quantity. An item already in the cart gets its
            // stored quantity copied into the DTO; any other item is reset to 0. The click
            // handlers' stock and limit checks therefore start from the saved value.
            if (db.isProductInCart(dto.getId())) {

                holder.btn_cart.setVisibility(View.INVISIBLE);
                list.get(pos).setQuantity(db.getProductQty(dto.getId()));
                holder.tv_quantity.setText(list.get(pos).getQuantity() + "");
            } else {
                list.get(pos).setQuantity(0);
                holder.btn_cart.setVisibility(View.VISIBLE);
            }
        }

        // The size label is unit and tag joined by one space.
        holder.tv_size.setText(dto.getUnit().concat(" ").concat(dto.getTag()));

        // Items with variants get a drop-down arrow and a bordered background; other items get no
        // drawable and a plain white background, which clears a recycled row's styling.
        if (dto.getVariant() != null) {
            holder.tv_size.setText(dto.getUnit().concat(" ").concat(dto.getTag()));
            holder.tv_size.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.ic_arrow_drop_down, 0);

            holder.tv_size.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_border));
        } else {

            holder.tv_size.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    0, 0);

            holder.tv_size.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorWhite)));
        }

        //favourite
        if (dto.getIsFavourite() == 1) {
            // The icon's tag stores the favourite state (1 or 0), and the click listener reads it
            // to decide which way to toggle.
            holder.iv_favourite.setTag(1);
            holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_red_24dp));
        } else {
            holder.iv_favourite.setTag(0);
            holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        }

        // The listener uses the pos captured at this bind. It flips the tag, the icon, the DTO's
        // isFavourite and the local wish list together.
        holder.iv_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding and removal contact the server only when a network is available; the
                // server toggles the favourite.
                if ((int) holder.iv_favourite.getTag() == 0) {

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

    //add to wish list
    private void addToWishListReq(String userId, String productId) {

        // Posts userId and product_id as JSON to the addtoWishList endpoint. No progress dialog is
        // shown, and a failure is only toasted or printed; the local wish list stays as already
        // changed.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/addtoWishList", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true "status" is only logged, a false one toasts the server's "message",
                    // and a missing key throws JSONException, which is printed.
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

        // The request runs asynchronously on the app-wide Volley queue, and Volley calls the
        // listeners on the main thread, so they can show toasts and touch the dialog.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //add to cart
    private void addToCartReq(String userId, final ProductDTO dto) {
        // Shows the shared progress dialog, then posts operation "add" to the cart endpoint. Both
        // listeners dismiss the dialog, so each show is matched by one dismiss.
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("product_id", dto.getId());
            object.put("operation", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/cart", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getBoolean("status")) {
                        Log.e(TAG, "" + response.toString());

                        // Writes to the local cart only when the server reports success.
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //update cart quantity
    private void updateCartQtyReq(String userId, final ProductDTO dto) {
        // Same request shape as addToCartReq but with operation "minus". It is sent for each
        // decrement that leaves the quantity above 0.
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("product_id", dto.getId());
            object.put("operation", "minus");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, object.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/cart", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getBoolean("status")) {
                        Log.e(TAG, "" + response.toString());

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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //remove from cart
    private void removeFromCartReq(String userId, String productId) {

        // Used when the quantity reaches 0. Posts only userId and product_id to removeCart and,
        // unlike the cart requests, shows no progress dialog.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, object.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/removeCart", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //show pack size dialog
    private void showPackSizeDialog(final int pos) {

        // This local Dialog shadows the progress-dialog field, so every dialog reference in this
        // method, including the dismiss in the item listener, means the pack-size dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pack_size);

        // Builds one ProductDTO per variant object. A JSONException, such as a missing key, stops
        // the loop and leaves productList holding only the variants parsed so far.
        JSONArray jsonArray = list.get(pos).getVariant();

        final ArrayList<ProductDTO> productList = new ArrayList<>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ProductDTO dto = new ProductDTO();
                dto.setId(jsonObject.getString("product_id"));
                dto.setTitle(jsonObject.getString("title"));
                dto.setDescription(jsonObject.getString("description"));
                // The JSON names do not match the setters: final_price becomes the sale price and
                // sale_price becomes the purchase price, which onBindViewHolder compares to decide
                // whether to show the second price.
                dto.setSale_price(jsonObject.getString("final_price"));
                dto.setPurchase_price(jsonObject.getString("sale_price"));
                dto.setShipping_cost(jsonObject.getString("shipping_cost"));
                // A "current_stock" whose string form is "null" (JSON null) becomes 0, so the bind
                // shows the variant as out of stock. Any other value is read as an int; for
                // example, "12" gives 12.
                dto.setCurrent_stock(jsonObject.getString("current_stock").equals("null") ? 0 : jsonObject.getInt("current_stock"));
                dto.setDiscount(jsonObject.getString("discount"));
                dto.setDiscount_type(jsonObject.getString("discount_type"));
                dto.setTax(jsonObject.getDouble("tax"));
                dto.setTax_type(jsonObject.getString("tax_type"));
                dto.setCategory(jsonObject.getString("category"));
                dto.setUnit(jsonObject.getString("unit"));
                dto.setProductImg(jsonObject.getString("productImg"));
                dto.setIsFavourite(jsonObject.getInt("isfavourite"));
                dto.setTag(jsonObject.getString("tag"));
                dto.setBuy_limit(jsonObject.getInt("buy_limit"));
                // Each variant keeps the parent's full variant array, so after it replaces the
                // parent in the list, its size label still opens this picker.
                dto.setVariant(list.get(pos).getVariant());

                productList.add(dto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView listView = dialog.findViewById(R.id.list_pack);
        DialogPackAdapter adapter = new DialogPackAdapter(context, productList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Puts the chosen variant at the tapped row's index in place of the current item,
                // then rebinds from pos onward. The bind reloads the cart quantity from the
                // database using the variant's id.
                list.remove(pos);
                list.add(pos, productList.get(position));
                notifyItemRangeChanged(pos, list.size());

                dialog.dismiss();
            }
        });

        // Sizes the dialog to the display width minus 40 pixels, with its height wrapping the
        // list.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        dialog.getWindow().setLayout(width - 40, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }
}
