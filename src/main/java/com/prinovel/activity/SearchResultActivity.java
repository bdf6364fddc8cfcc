/*
 * Shows the full search results for the text passed in from SearchActivity, with a cart badge, a
 * sort button and an in-stock filter. onCreate reads the "query" extra, builds the list and
 * adapter, and asks for page 0 through getSearchResultsReq. Scrolling to the end calls
 * getMoreProductsReq, which appends later pages for the same query. The sort and filter buttons
 * reorder or shrink the shared list in place, and the reply handlers add to it. The cart badge is
 * read from the database in onCreateOptionsMenu and onResume, and the adapter's ButtonClick
 * callback rebuilds the menu so the badge follows cart changes.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.BaseActivity;
import com.prinovel.R;
import com.prinovel.adapter.SearchResultAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.DividerItemDecoration;
import com.prinovel.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is given this activity as its ButtonClick and calls onButtonClicked through it.
 * onClick handles the sort and filter buttons and passes clicks from other views on to
 * BaseActivity.
 */
public class SearchResultActivity extends BaseActivity implements ButtonClick {

    private final String TAG = this.getClass().getSimpleName();
    private ProgressBar progressBar;
    private SearchResultAdapter adapter;
    /**
     * Owned here and passed to the adapter. Sort, filter and both reply handlers change this one
     * instance, so it must not be replaced.
     */
    private ArrayList<ProductDTO> list;
    /**
     * Opened in onCreate and read for the cart count in onResume and onCreateOptionsMenu; the
     * adapter gets the same helper.
     */
    private DatabaseHelper db;
    /**
     * The cart menu icon. It stays null until onCreateOptionsMenu has run, and onResume skips the
     * badge while it is null.
     */
    private LayerDrawable icon;
    /**
     * Search text for this screen, set once in onCreate and never changed. "oil" is used only when
     * the intent has no extras at all.
     */
    private String query = "oil";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The result layout is placed inside frameLayout, which must already be in the content
        // view after super.onCreate, so that call has to come first.
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        getLayoutInflater().inflate(R.layout.activity_search_result, frameLayout);

        if(getIntent().getExtras() != null)
        {
            // getStringExtra returns null if there are extras but no "query" key; that null then
            // becomes both the title and the query.
            query = getIntent().getStringExtra("query");
            setTitle(query);
        }

        progressBar = findViewById(R.id.progress_search);

        // Both buttons report to onClick below.
        findViewById(R.id.btn_sort).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);

        RecyclerView rv = findViewById(R.id.recycler_search);
        rv.addItemDecoration(new DividerItemDecoration(getBaseContext(), LinearLayoutManager.VERTICAL));
        SessionManager session = new SessionManager(getBaseContext());
        db = new DatabaseHelper(getBaseContext());

        list = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchResultActivity.this);
        rv.setLayoutManager(layoutManager);

        // The adapter receives the session, the database and this activity as its ButtonClick
        // callback.
        adapter = new SearchResultAdapter(SearchResultActivity.this, list, session, db, this);
        rv.setAdapter(adapter);

        rv.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(final int page, int totalItemsCount)
            {
                // query is fixed for this screen, so the page replies below need no check that the
                // text is still current.
                getMoreProductsReq(query, String.valueOf(page));
                Log.e(TAG, page+"");
            }

        });

        // The first page is requested last, after the list, adapter and spinner it writes to have
        // been created.
        getSearchResultsReq(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityFlag is inherited from BaseActivity. It is set to this class's simple name each
        // time the screen comes to the front.
        activityFlag = this.getClass().getSimpleName();

        int count = db.getCartCount();

        if(icon != null)
        {
            // Counts from 1 to 99 are shown. 0 and anything of 100 or more show "0", so a cart of
            // 150 items reads "0".
            if (count > 0 && count < 100)
                setBadgeCount(getApplicationContext(), icon, String.valueOf(count));
            else
                setBadgeCount(getApplicationContext(), icon, "0");
        }
        // The cart may have changed on another screen, so the rows read it again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_list, menu);

        MenuItem item = menu.findItem(R.id.action_cart);
        icon = (LayerDrawable)item.getIcon();

        int count = db.getCartCount();

        // Here a count outside 1 to 99 leaves the icon as inflated, rather than setting "0" as
        // onResume does.
        if(count > 0 && count < 100)
        {
            setBadgeCount(getApplicationContext(), icon, String.valueOf(count));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        // Search, wish list and cart each open their own screen on top of this one.
        if(id == R.id.action_search)
        {
            Intent intent = new Intent(getBaseContext(), SearchActivity.class);
            startActivity(intent);

            return true;
        }

        if(id == R.id.action_wish_list)
        {
            Intent intent = new Intent(getBaseContext(), WishListActivity.class);
            startActivity(intent);

            return true;
        }

        if(id == R.id.action_cart)
        {
            Intent intent = new Intent(getBaseContext(), CartActivity.class);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // Sort: the rows shown, cheapest first by their final price.
        if(id == R.id.btn_sort)
        {
            // Sorts the list in place by getSale_price, which holds the reply's "final_price". The
            // strings are parsed as doubles, so "9.5" comes before "10", which text order would
            // reverse.
            Collections.sort(list, new Comparator<ProductDTO>() {
                @Override
                public int compare(ProductDTO a, ProductDTO b) {
                    return Double.compare(Double.parseDouble(a.getSale_price()), Double.parseDouble(b.getSale_price()));
                }
            });
            adapter.notifyDataSetChanged();
        }
        // Filter: only the rows shown that are in stock.
        else if(id == R.id.btn_filter)
        {
            // Walks from the end, so each removal shifts only entries already checked. With stocks
            // [0, 0, 5], a forward loop would skip the second 0; this one keeps only the 5. A null
            // stock was stored as 0, so it is removed too.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getCurrent_stock() <= 0)
                    list.remove(i);
            }
            adapter.notifyDataSetChanged();
            // Paging stops here: the scroll listener would take the shorter list for a refresh and
            // ask for page 1 again, and new pages would bring rows out of stock back.
            ((RecyclerView) findViewById(R.id.recycler_search)).clearOnScrollListeners();
        }
        else
        {
            // Clicks from any other view go to BaseActivity's handler.
            super.onClick(view);
        }
    }

    @Override
    public void onButtonClicked(int pos)
    {
        // Rebuilding the menu reruns onCreateOptionsMenu, which reads the cart count again for the
        // badge.
        invalidateOptionsMenu();
    }

    /**
     * Requests page 0 for searchKey and fills the list with its rows. The list is cleared when the
     * request is sent, not when the reply comes, so the screen is empty while waiting and stays
     * empty if the request fails.
     */
    public void getSearchResultsReq(String searchKey){

        progressBar.setVisibility(View.VISIBLE);
        list.clear();

        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest req = null;

        try {

            jsonObject.put("searchKey", searchKey);
            jsonObject.put("page", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://www.shop.example/index.php/api/api_v2/search";
        req = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e(TAG, response.toString());

                        try {
                            // Hidden before parsing, so the spinner is gone even if the reply is
                            // bad.
                            progressBar.setVisibility(View.GONE);
                            // getBoolean accepts a boolean, or the text "true" or "false" in any
                            // case. Any other status value throws into the catch.
                            if(response.getBoolean("status"))
                            {
                                ProductDTO dto = null;
                                JSONObject obj;
                                JSONArray result = response.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {

                                    obj = result.getJSONObject(i);

                                    dto = new ProductDTO();
                                    dto.setId(obj.getString("product_id"));
                                    dto.setTitle(obj.getString("title"));
                                    dto.setDescription(obj.getString("description"));
                                    dto.setSale_price(obj.getString("final_price"));
                                    dto.setPurchase_price(obj.getString("sale_price"));
                                    dto.setShipping_cost(obj.getString("shipping_cost"));
                                    // A JSON null stock becomes 0, which the filter button then
                                    // treats as out of stock.
                                    dto.setCurrent_stock(obj.getString("current_stock").equals("null") ? 0 : obj.getInt("current_stock"));
                                    dto.setDiscount(obj.getString("discount"));
                                    dto.setDiscount_type(obj.getString("discount_type"));
                                    dto.setTax(obj.getDouble("tax"));
                                    dto.setTax_type(obj.getString("tax_type"));
                                    dto.setCategory(obj.getString("category"));
                                    // Unlike SearchActivity, the handlers in this class set no
                                    // categoryName.
                                    dto.setUnit(obj.getString("unit"));
                                    dto.setProductImg(obj.getString("productImg"));
                                    dto.setIsFavourite(obj.getInt("isfavourite"));
                                    dto.setTag(obj.getString("tag"));
                                    dto.setBuy_limit(obj.getInt("buy_limit"));
                                    // A null variant stays null. Any non-array value makes
                                    // getJSONArray throw, which drops the remaining rows; the
                                    // rows before it are shown.
                                    dto.setVariant(obj.getString("variant").equals("null") ? null : obj.getJSONArray("variant"));
                                    if(dto.getVariant() != null)
                                        dto.getVariant().put(obj); // the product itself is appended to its variants

                                    list.add(dto);
                                }

                                adapter.notifyDataSetChanged();
                            }else{
                                // A false status shows the server's message. The list was already
                                // cleared when the request was sent, so the screen stays empty.
                                Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A missing field or a wrong type ends the loop, and rows parsed
                            // before it are shown. Only JSONException is caught here, while
                            // getMoreProductsReq catches every exception.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network or HTTP failure leaves the already cleared list empty and shows no
                // message.
                progressBar.setVisibility(View.GONE);
            }
        });

        Log.e(TAG, jsonObject.toString());

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Requests page pageNo for searchKey and appends its rows. Nothing is cleared, and since query
     * never changes on this screen there is no stale check. It is called only from the scroll
     * listener.
     */
    public void getMoreProductsReq(String searchKey, String pageNo){

        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest req = null;

        try {

            jsonObject.put("searchKey", searchKey);
            jsonObject.put("page", pageNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, jsonObject.toString());

        String url = "https://www.shop.example/index.php/api/api_v2/search";
        req = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e(TAG, response.toString());

                        try {
                            progressBar.setVisibility(View.GONE);
                            // A false status on a later page keeps the rows already loaded.
                            if(response.getBoolean("status"))
                            {
                                ProductDTO dto = null;
                                JSONObject obj;

                                // New rows go after the current ones, so after a sort the appended
                                // page is not in price order. After the filter, no more pages are
                                // loaded.
                                JSONArray result = response.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {

                                    obj = result.getJSONObject(i);

                                    dto = new ProductDTO();
                                    dto.setId(obj.getString("product_id"));
                                    dto.setTitle(obj.getString("title"));
                                    dto.setDescription(obj.getString("description"));
                                    dto.setSale_price(obj.getString("final_price"));
                                    dto.setPurchase_price(obj.getString("sale_price"));
                                    dto.setShipping_cost(obj.getString("shipping_cost"));
                                    dto.setCurrent_stock(obj.getString("current_stock").equals("null") ? 0 : obj.getInt("current_stock"));
                                    dto.setDiscount(obj.getString("discount"));
                                    dto.setDiscount_type(obj.getString("discount_type"));
                                    dto.setTax(obj.getDouble("tax"));
                                    dto.setTax_type(obj.getString("tax_type"));
                                    dto.setCategory(obj.getString("category"));
                                    dto.setUnit(obj.getString("unit"));
                                    dto.setProductImg(obj.getString("productImg"));
                                    dto.setIsFavourite(obj.getInt("isfavourite"));
                                    dto.setBuy_limit(obj.getInt("buy_limit"));
                                    dto.setTag(obj.getString("tag"));

                                    dto.setVariant(obj.getString("variant").equals("null") ? null : obj.getJSONArray("variant"));
                                    if(dto.getVariant() != null)
                                        dto.getVariant().put(obj); // the product itself is appended to its variants

                                    list.add(dto);
                                }

                                adapter.notifyDataSetChanged();
                            }else{
                                // Shows the server's message and keeps the current rows.
                                Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Catches every exception, so a failing row ends this page quietly,
                            // hides the progress bar and shows the rows before it.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed page adds nothing and keeps the current rows.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

}
