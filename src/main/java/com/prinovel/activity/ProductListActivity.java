/*
 * Shows a paged product list for one category inside the base activity's drawer shell and keeps
 * the toolbar cart badge in step with the local cart count. onCreate builds the list and adapter
 * around one shared ArrayList, then asks the server for page 0. getProductsReq replaces the list
 * on the first load and on swipe-to-refresh, while getMoreProductsReq appends the pages that the
 * endless scroll listener asks for. Both parse the same product fields into ProductDTO rows and
 * then tell the adapter to redraw. The badge is drawn from the database count whenever the options
 * menu is rebuilt.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.BaseActivity;
import com.prinovel.R;
import com.prinovel.adapter.ProductAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements ButtonClick, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Backing list shared with the adapter by reference, so changing it and then calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private ArrayList<ProductDTO> list;
    private ProductAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SessionManager session;
    private DatabaseHelper db;
    /**
     * Cart icon from the inflated menu; it stays null until onCreateOptionsMenu has run.
     */
    private LayerDrawable icon;
    /**
     * Sent as maincategoryId with every product request; it stays empty unless the launching
     * intent has extras, and getStringExtra gives null if they lack category_id.
     */
    private String category_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product layout is inflated into the base class's frame container, so super.onCreate
        // must run first to set the layout that holds it.
        FrameLayout contentFrameLayout = findViewById(R.id.frameLayout);
        getLayoutInflater().inflate(R.layout.activity_product_list, contentFrameLayout);
        if (getIntent().getExtras() != null) {
            setTitle(getIntent().getStringExtra("name"));
            category_id = getIntent().getStringExtra("category_id");
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = findViewById(R.id.progress_main);
        RecyclerView recyclerView = findViewById(R.id.recycler_main);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        session = new SessionManager(getBaseContext());
        db = new DatabaseHelper(getBaseContext());
        list = new ArrayList<>();
        // This activity is passed as the ButtonClick callback, so cart changes made in a row come
        // back through onButtonClicked.
        adapter = new ProductAdapter(this, list, session, db, this);
        recyclerView.setAdapter(adapter);
        // The first load asks for page 0; later pages come only from the scroll listener below.
        getProductsReq(session.getLoginSession().get("user_id"));
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page number from the scroll listener is sent to the server as text and the
                // result is appended to the list.
                getMoreProductsReq(session.getLoginSession().get("user_id"), String.valueOf(page));
                Log.e(TAG, page + "");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen's simple class name in the inherited activityFlag field.
        activityFlag = getClass().getSimpleName();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Highlights the nav_offer entry of the drawer whenever this screen comes back to the
        // front.
        navigationView.getMenu().findItem(R.id.nav_offer).setChecked(true);
        int cartCount = db.getCartCount();
        // Before the menu is first created there is no icon to draw on, so only the menu rebuild
        // below can set the badge.
        if (icon != null) {
            // The badge is set only for counts from 1 to 99; a count of 0 or 100 and above leaves
            // it as it was.
            if (cartCount > 0 && cartCount < 100) {
                setBadgeCount(getApplicationContext(), icon, String.valueOf(cartCount));
            }
        }
        // Rebuilding the menu runs onCreateOptionsMenu again, which reads the cart count afresh.
        invalidateOptionsMenu();
        // The cart may have changed on another screen, so the rows read it again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_list, menu);
        // The cart icon must be a LayerDrawable for the cast and for setBadgeCount to work.
        icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        int cartCount = db.getCartCount();
        if (cartCount > 0 && cartCount < 100) {
            setBadgeCount(getApplicationContext(), icon, String.valueOf(cartCount));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(getBaseContext(), SearchActivity.class));
            return true;
        } else if (id == R.id.action_wish_list) {
            startActivity(new Intent(getBaseContext(), WishListActivity.class));
            return true;
        } else if (id == R.id.action_cart) {
            startActivity(new Intent(getBaseContext(), CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads from page 0 and replaces the list; the spinner is cleared in the
        // response or error listener.
        getProductsReq(session.getLoginSession().get("user_id"));
    }

    @Override
    public void onButtonClicked(int quantity) {
        // The quantity is not used; rebuilding the menu redraws the badge from the database count.
        invalidateOptionsMenu();
    }

    public void getProductsReq(final String user_id) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("userId", user_id);
            parameter.put("maincategoryId", category_id);
            // Page "0" marks a fresh load, which is why the response below clears the list.
            parameter.put("page", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, parameter.toString());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                "https://www.shop.example/index.php/api/lpapi_v2/getProductList", parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // The refresh indicator is stopped here, and by the error listener.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // The progress bar is hidden before the status is checked, so a false
                            // status also removes it and leaves the list unchanged.
                            progressBar.setVisibility(View.GONE);
                            if (response.getBoolean("status")) {
                                // The list is cleared only once the server reports success, so a
                                // failed refresh keeps the old rows on screen.
                                list.clear();
                                JSONArray jsonArray = response.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ProductDTO dto = new ProductDTO();
                                    dto.setId(jsonObject.getString("product_id"));
                                    dto.setTitle(jsonObject.getString("title"));
                                    dto.setDescription(jsonObject.getString("description"));
                                    // final_price is stored as the sale price and sale_price as
                                    // the purchase price.
                                    dto.setSale_price(jsonObject.getString("final_price"));
                                    dto.setPurchase_price(jsonObject.getString("sale_price"));
                                    dto.setShipping_cost(jsonObject.getString("shipping_cost"));
                                    // A JSON null stock comes back from getString as the text null
                                    // and is stored as 0; any other value must parse as an int or
                                    // the catch block ends the loop.
                                    dto.setCurrent_stock(jsonObject.getString("current_stock").equals("null") ? 0 : jsonObject.getInt("current_stock"));
                                    dto.setDiscount(jsonObject.getString("discount"));
                                    dto.setDiscount_type(jsonObject.getString("discount_type"));
                                    dto.setTax(jsonObject.getDouble("tax"));
                                    dto.setTax_type(jsonObject.getString("tax_type"));
                                    dto.setCategory(jsonObject.getString("category"));
                                    dto.setUnit(jsonObject.getString("unit"));
                                    dto.setProductImg(jsonObject.getString("productImg"));
                                    dto.setIsFavourite(jsonObject.getInt("isfavourite"));
                                    dto.setBuy_limit(jsonObject.getInt("buy_limit"));
                                    dto.setTag(jsonObject.getString("tag"));
                                    // A variant that is not JSON null must be an array, otherwise
                                    // getJSONArray throws and the rest of the page is dropped.
                                    dto.setVariant(jsonObject.getString("variant").equals("null") ? null : jsonObject.getJSONArray("variant"));
                                    if (dto.getVariant() != null) {
                                        // The product's own JSON object is appended as the last
                                        // element of its variant array, so the variants also hold
                                        // the base product.
                                        dto.getVariant().put(jsonObject);
                                    }
                                    list.add(dto);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            // Shows the rows parsed before the bad field.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // On a network error the list keeps its rows; only the spinner and refresh
                // indicator are stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    public void getMoreProductsReq(final String user_id, final String page) {
        // Appends one more page without clearing the list, so rows from earlier pages stay and the
        // new ones follow them.
        progressBar.setVisibility(View.VISIBLE);
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("userId", user_id);
            parameter.put("maincategoryId", category_id);
            parameter.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, parameter.toString());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                "https://www.shop.example/index.php/api/lpapi_v2/getProductList", parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // Unlike the first load, this path does not touch the swipe refresh
                            // indicator.
                            progressBar.setVisibility(View.GONE);
                            if (response.getBoolean("status")) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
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
                                    dto.setProductImg(jsonObject.getString("productImg"));
                                    dto.setIsFavourite(jsonObject.getInt("isfavourite"));
                                    dto.setBuy_limit(jsonObject.getInt("buy_limit"));
                                    dto.setTag(jsonObject.getString("tag"));
                                    dto.setVariant(jsonObject.getString("variant").equals("null") ? null : jsonObject.getJSONArray("variant"));
                                    if (dto.getVariant() != null) {
                                        dto.getVariant().put(jsonObject);
                                    }
                                    // Each row is added after the existing ones, so a page of 3
                                    // results on a list of 20 gives rows 21 to 23.
                                    list.add(dto);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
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
