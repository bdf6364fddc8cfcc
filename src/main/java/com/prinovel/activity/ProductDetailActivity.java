/*
 * Shows one product passed in through the launching intent, then replaces it with fuller data from
 * a POST detail request. The response fills an image pager with dot indicators, the benefit and
 * how-to-use texts, and a horizontal variant list. The field dto starts as the intent's parcelable
 * and is overwritten by each parsed result item, and the share, buy and cart handlers read
 * whichever value is current. The cart button's tag (1 means add, 2 means open the cart) is set in
 * onCreate, refreshed from the local database in onResume, and switched to 2 after a successful
 * server cart call. The cart requests rely on the progress dialog built in onPostCreate.
 */
package com.prinovel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.BaseActivity;
import com.prinovel.R;
import com.prinovel.adapter.VariantAdapter;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ImageDTO;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the click listener for the share, buy and cart buttons, telling
 * them apart in onClick by view id.
 */
public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Holds the intent's product at first, then the last product parsed from the detail response;
     * onClick dereferences it with no null check.
     */
    private ProductDTO dto = null;

    /**
     * Container that receives one dot ImageView per pager image, built by setDotsUI.
     */
    private LinearLayout pager_indicator;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    private TextView tv_benefit, tv_how_to_use;
    private Button btn_cart;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before drawing
     * the badge.
     */
    private LayerDrawable iconCart;
    /**
     * Built in onPostCreate, so it exists only after onCreate has returned; both cart requests
     * call show on it.
     */
    private ProgressDialog dialog;
    private SessionManager session;
    private DatabaseHelper db;

    private ViewPagerAdapter pagerAdapter;
    /**
     * The same instance is handed to pagerAdapter, so adding to or clearing this list and then
     * calling notifyDataSetChanged updates the pager.
     */
    private ArrayList<ImageDTO> list;

    /**
     * Both stay at their defaults (zero and null) until setDotsUI runs after a successful detail
     * response.
     */
    private int dotsCount;
    private ImageView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Collapses the app bar only when the toolbar sits directly inside an AppBarLayout; any
        // other parent is left alone.
        if (toolbar.getParent() instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) toolbar.getParent();
            appBarLayout.setExpanded(false, true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "list" extra is read as a single ProductDTO; with no extras, dto stays null and
        // every product field below is skipped.
        if (getIntent().getExtras() != null) {
            dto = getIntent().getExtras().getParcelable("list");
        }

        pager_indicator = findViewById(R.id.pager_indicator);
        ViewPager viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progress_detail);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_price = findViewById(R.id.tv_price);
        TextView tv_pPrice = findViewById(R.id.tv_p_price);
        TextView tv_discount = findViewById(R.id.tv_discount);
        TextView tv_stock = findViewById(R.id.tv_stock);
        recyclerView = findViewById(R.id.recycler_variant);
        // Lays the variants out in one horizontally scrolling row.
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        TextView tv_desc = findViewById(R.id.tv_description);
        tv_benefit = findViewById(R.id.tv_benefit);
        tv_how_to_use = findViewById(R.id.tv_howtouse);
        LinearLayout li_cart = findViewById(R.id.li_cart);


        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setOnClickListener(this);
        // Tag 1 puts the cart button in add mode; onClick casts the tag back to int, so it must
        // always hold an Integer.
        btn_cart.setTag(1);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);

        session = new SessionManager(getBaseContext());
        db = new DatabaseHelper(getBaseContext());

        list = new ArrayList<>();
        // Starts empty; until the detail response arrives the pager shows only the main image
        // added below.
        pagerAdapter = new ViewPagerAdapter(this, list);
        viewPager.setAdapter(pagerAdapter);

        if (dto != null) {
            // Shows just the product's main image at first; the detail response clears this entry
            // and replaces it with the full image set.
            list.add(new ImageDTO("", dto.getProductImg()));
            tv_title.setText(Html.fromHtml(dto.getTitle()));
            tv_desc.setText(Html.fromHtml(dto.getDescription()));
            tv_price.setText(dto.getSale_price());
            tv_pPrice.setText(dto.getPurchase_price());
            // Any discount_type other than "amount" is treated as a percentage, e.g. discount "50"
            // gives "₹50 OFF" for "amount" and "50% OFF" otherwise.
            if (dto.getDiscount_type().equals("amount")) {
                tv_discount.setText("₹" + dto.getDiscount() + " OFF");
            } else {
                tv_discount.setText(dto.getDiscount() + "% OFF");
            }

            // The badge is hidden only when the discount string is exactly "0".
            if (dto.getDiscount().equals("0")) {
                tv_discount.setVisibility(View.GONE);
            } else {
                tv_discount.setVisibility(View.VISIBLE);
            }

            // Zero stock shows the out-of-stock label and hides the li_cart row; otherwise the
            // label is hidden and the row shown.
            if (dto.getCurrent_stock() == 0) {
                tv_stock.setText("Out of stock");
                li_cart.setVisibility(View.GONE);
            } else {
                tv_stock.setVisibility(View.GONE);
                li_cart.setVisibility(View.VISIBLE);
            }

            // Prices are compared as strings, and the second price is shown only when the two
            // texts differ.
            if (dto.getSale_price().equals(dto.getPurchase_price())) {
                tv_pPrice.setVisibility(View.GONE);
            } else {
                tv_pPrice.setVisibility(View.VISIBLE);
            }


            pagerAdapter.notifyDataSetChanged();
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to unselected, then highlights the one for the new page. Before
                // setDotsUI has run, dots is null, and the catch absorbs the resulting exception.
                try {
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Fetches full details only when a product arrived in the intent; without one the screen
        // stays empty.
        if (dto != null) {
            getProductDetailReq(dto.getId());
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Created here rather than in onCreate, so it exists before any click can reach
        // addToCartReq or buyNowReq. Making it non-cancelable keeps the user waiting until the
        // cart call answers.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_list, menu);

        // Assumes the cart menu icon is a LayerDrawable, since the badge is drawn into one of its
        // layers.
        iconCart = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        int count = db.getCartCount();
        // The badge is drawn only for counts 1 to 99; at 0 or 100 and above the icon keeps its
        // inflated look.
        if (count > 0 && count < 100) {
            BaseActivity.setBadgeCount(getApplicationContext(), iconCart, String.valueOf(count));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each id is checked in its own if, and every path still falls through to the superclass
        // handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.action_search) {
            startActivity(new Intent(getBaseContext(), SearchActivity.class));
        }

        if (id == R.id.action_wish_list) {
            startActivity(new Intent(getBaseContext(), WishListActivity.class));
        }

        if (id == R.id.action_cart) {
            startActivity(new Intent(getBaseContext(), CartActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs again when the user returns from the cart or checkout, so the badge and button
        // reflect changes made there.
        int count = db.getCartCount();
        if (iconCart != null) {
            // Counts outside 1 to 99 reset the badge to "0" instead of leaving a stale number.
            if (count > 0 && count < 100) {
                BaseActivity.setBadgeCount(getApplicationContext(), iconCart, String.valueOf(count));
            } else {
                BaseActivity.setBadgeCount(getApplicationContext(), iconCart, "0");
            }
        }

        if (dto != null) {
            // Derives the button's mode from the local cart, e.g. if the product was added earlier
            // the button reads "Go To Cart" with tag 2.
            if (db.isProductInCart(dto.getId())) {
                btn_cart.setText("Go To Cart");
                btn_cart.setTag(2);
            } else {
                btn_cart.setText("Add To Cart");
                btn_cart.setTag(1);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                // Shares plain text whose product page path ends in the id and the title with
                // spaces turned into hyphens, e.g. id 12 and "Aloe Gel" give "12/Aloe-Gel".
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, dto.getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.store.example/index.php/home/product_view/" + dto.getId() + "/" + dto.getTitle().replaceAll(" ", "-"));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
                break;
            case R.id.btn_buy:
                // A buyer who is not logged in is sent to LoginActivity, and nothing is added.
                if (session.isLoggedIn()) {
                    // Buying needs the chosen quantity to be strictly below current stock, e.g.
                    // quantity 2 with stock 2 shows the out-of-stock toast.
                    if (dto.getQuantity() < dto.getCurrent_stock()) {
                        // Records the product in the local cart before the server request; the
                        // success callback adds it to the local cart again.
                        db.addToCart(dto);
                        HashMap<String, String> map = session.getLoginSession();
                        buyNowReq(map.get("user_id"), dto.getId());
                    } else {
                        Toast.makeText(getBaseContext(), "Sorry!\nProduct out of stock!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                }
                break;
            case R.id.btn_cart:
                // Tag 1 adds the product; any other tag, set to 2 after a successful add, opens
                // the cart instead.
                int i = (int) view.getTag();
                if (i == 1) {
                    if (dto.getQuantity() < dto.getCurrent_stock()) {
                        db.addToCart(dto);
                        // Reads the user id from the stored login session and sends it with the
                        // add request.
                        HashMap<String, String> map = session.getLoginSession();
                        addToCartReq(map.get("user_id"), dto.getId());
                    } else {
                        Toast.makeText(getBaseContext(), "Out of stock .", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getBaseContext(), CartActivity.class));
                }
                break;
        }
    }

    /**
     * Posts the product id and rebuilds the image list, the dto field, the texts, the dots and the
     * variants from the answer. It keeps the progress bar visible until the response or the error
     * arrives.
     */
    public void getProductDetailReq(String pro_id) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("product_id", pro_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, object.toString());
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/index.php/api/lpapi_v2/getProductDetail", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                try {
                    progressBar.setVisibility(View.GONE);
                    // A false status leaves the intent's data in place and shows the server
                    // message.
                    if (response.getBoolean("status")) {
                        // Drops the placeholder image added in onCreate so that only the server's
                        // images remain.
                        list.clear();
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            ProductDTO dto = new ProductDTO();
                            dto.setId(jsonObject.getString("product_id"));
                            dto.setTitle(jsonObject.getString("title"));
                            // The response's final_price becomes the sale price shown as the main
                            // price, and its sale_price becomes the purchase price shown beside
                            // it.
                            dto.setSale_price(jsonObject.getString("final_price"));
                            dto.setPurchase_price(jsonObject.getString("sale_price"));
                            dto.setShipping_cost(jsonObject.getString("shipping_cost"));
                            // A literal "null" stock becomes 0; any other value must parse as an
                            // int or the whole parse is aborted.
                            dto.setCurrent_stock(jsonObject.getString("current_stock").equals("null") ? 0 : jsonObject.getInt("current_stock"));
                            dto.setDiscount(jsonObject.getString("discount"));
                            dto.setDiscount_type(jsonObject.getString("discount_type"));
                            dto.setTax(jsonObject.getDouble("tax"));
                            dto.setTax_type(jsonObject.getString("tax_type"));
                            dto.setCategory(jsonObject.getString("category"));
                            dto.setUnit(jsonObject.getString("unit"));
                            dto.setDescription(jsonObject.getString("description"));
                            dto.setBenefit(jsonObject.getString("benefit"));
                            dto.setHow_to_use(jsonObject.getString("how_to_use"));
                            // Uses the first image as the main one; an empty productImg array
                            // throws here and ends parsing in the catch below.
                            dto.setProductImg(jsonObject.getJSONArray("productImg").getString(0));
                            dto.setIsFavourite(jsonObject.getInt("isfavourite"));

                            JSONArray productImages = jsonObject.getJSONArray("productImg");
                            dto.setTag(jsonObject.getString("tag"));
                            dto.setBuy_limit(jsonObject.getInt("buy_limit"));
                            // A "null" variant is stored as an empty array, so setUpVariant builds
                            // an empty list instead of failing.
                            dto.setVariant(jsonObject.getString("variant").equals("null") ? new JSONArray() : jsonObject.getJSONArray("variant"));

                            // Replaces the activity's product, so with several result items the
                            // last one parsed is the one the buttons act on.
                            ProductDetailActivity.this.dto = dto;
                            for (int j = 0; j < productImages.length(); j++) {
                                list.add(new ImageDTO("", productImages.getString(j)));
                            }
                            // benefit and how_to_use arrive as strings holding JSON arrays, and
                            // only the first element of each is shown.
                            JSONArray benefit = new JSONArray(dto.getBenefit());
                            JSONArray how_to_use = new JSONArray(dto.getHow_to_use());
                            if (benefit.length() > 0)
                                tv_benefit.setText(benefit.get(0) + "");
                            if (how_to_use.length() > 0)
                                tv_how_to_use.setText(how_to_use.get(0) + "");
                        }
                        // The pager is refreshed before setDotsUI, which sizes the dots from
                        // list.size(), and setUpVariant reads the dto just assigned.
                        pagerAdapter.notifyDataSetChanged();
                        setDotsUI();
                        setUpVariant();
                    } else {
                        Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Hides the progress bar on a parse failure; images added before the failure
                    // stay in the list, but the pager is not notified.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network failures only hide the progress bar, leaving the intent's data on
                // screen.
                progressBar.setVisibility(View.GONE);

            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds one unselected dot per image with 4-pixel side margins and appends it to
     * pager_indicator.
     */
    private void setDotsUI() {
        dotsCount = list.size();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            pager_indicator.addView(dots[i], params);
        }

        // Highlights the first dot to match the pager's starting page; with no images nothing is
        // highlighted.
        if (dotsCount > 0) {
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    /**
     * Turns each entry of the current product's variant array into a ProductDTO and shows them
     * through VariantAdapter.
     */
    private void setUpVariant() {
        JSONArray variant = dto.getVariant();
        ArrayList<ProductDTO> list = new ArrayList<>();
        try {
            for (int i = 0; i < variant.length(); i++) {
                JSONObject jsonObject = variant.getJSONObject(i);
                ProductDTO dto = new ProductDTO();
                dto.setId(jsonObject.getString("product_id"));
                dto.setTitle(jsonObject.getString("title"));
                dto.setDescription(jsonObject.getString("description"));
                dto.setSale_price(jsonObject.getString("final_price"));
                dto.setPurchase_price(jsonObject.getString("sale_price"));
                dto.setShipping_cost(jsonObject.getString("shipping_cost"));
                dto.setCurrent_stock(jsonObject.getString("current_stock").equals("null") ? 0 : jsonObject.getInt("current_stock"));
                dto.setDiscount(jsonObject.getString("discount"));
                dto.setDiscount_type(jsonObject.getString("discount_type"));
                dto.setTax(jsonObject.getDouble("tax"));
                dto.setTax_type(jsonObject.getString("tax_type"));
                dto.setCategory(jsonObject.getString("category"));
                dto.setUnit(jsonObject.getString("unit"));
                // Here productImg is read as a single string, unlike the detail response, where it
                // is an array.
                dto.setProductImg(jsonObject.getString("productImg"));
                dto.setIsFavourite(jsonObject.getInt("isfavourite"));
                dto.setTag(jsonObject.getString("tag"));
                dto.setBuy_limit(jsonObject.getInt("buy_limit"));
                dto.setVariant(dto.getVariant());

                list.add(dto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VariantAdapter adapter = new VariantAdapter(this, list);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Asks the server to add the product to the user's cart, with operation "add" in the body.
     */
    private void addToCartReq(String user_id, String pro_id) {
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
            object.put("product_id", pro_id);
            object.put("operation", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/index.php/api/lpapi_v2/cart", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString() + "");
                dialog.dismiss();
                try {
                    // On success the button switches to go-to-cart mode, and invalidateOptionsMenu
                    // makes onCreateOptionsMenu run again so the badge shows the new count.
                    if (response.getBoolean("status")) {
                        btn_cart.setTag(2);
                        btn_cart.setText("Go To Cart");
                        db.addToCart(dto);
                        invalidateOptionsMenu();
                    } else {
                        Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Errors only dismiss the dialog; the button keeps its add mode.
                dialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Sends the same cart request as addToCartReq, then opens DeliveryActivity for this product on
     * success.
     */
    private void buyNowReq(String user_id, final String product_id) {
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
            object.put("product_id", product_id);
            object.put("operation", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/index.php/api/lpapi_v2/cart", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString() + "");
                // Dismisses the dialog only when it exists.
                if (dialog != null)
                    dialog.dismiss();
                try {
                    // Status is read as a string and compared case-insensitively, so a boolean
                    // true, which getString returns as "true", also counts as success.
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        btn_cart.setTag(2);
                        btn_cart.setText("Go To Cart");
                        db.addToCart(dto);
                        // Passes the product id on so the delivery screen knows which product is
                        // being bought.
                        startActivity(new Intent(getBaseContext(), DeliveryActivity.class)
                                .putExtra("product_id", product_id));
                    } else {
                        Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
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
     * Inner non-static class, so its click handler can call the activity's startActivity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public Context context;
        private ArrayList<ImageDTO> list;

        ViewPagerAdapter(Context context, ArrayList<ImageDTO> list) {
            this.context = context;
            this.list = list;
        }


        /**
         * Swaps and refreshes only when a different list instance is given; passing the current
         * list does nothing.
         */
        public void setData(ArrayList<ImageDTO> arrayList) {
            if (list != arrayList) {
                list = arrayList;
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_viewpager_product_detail, container, false);
            ImageView imageView = view.findViewById(R.id.image_preview);
            // A null or empty URL leaves the image view as inflated from the layout.
            ImageDTO dto = list.get(position);
            if (dto.getUrl() != null) {
                if (!dto.getUrl().isEmpty()) {
                    Picasso.with(context).load(dto.getUrl()).into(imageView);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page opens FullImageActivity with the whole image list, not just
                    // the tapped image.
                    startActivity(new Intent(context, FullImageActivity.class).putExtra("list", list));
                }
            });
            // Returns the page view itself as the key object, which isViewFromObject checks by
            // identity.
            container.addView(view);
            return view;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem returned as its key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }


}
