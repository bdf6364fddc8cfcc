/*
 * Shows live search suggestions while the user types, and opens the full result screen when the
 * text is submitted. Each text change stores the text in query. From three characters on,
 * getSearchHintsReq posts it with page 0 and replaces the list. Scrolling to the end calls
 * getMoreProductsReq for the next page of the current text and appends its rows. Both reply
 * handlers drop a reply whose search key no longer equals query, so only the latest text fills the
 * list. The list, the adapter and the scroll listener are built once in onCreate and shared by
 * every handler.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.adapter.SearchAdapter;
import com.prinovel.model.ProductDTO;
import com.prinovel.utils.AppController;
import com.prinovel.utils.DividerItemDecoration;
import com.prinovel.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SearchView's text listener in onCreateOptionsMenu, so onQueryTextChange
 * and onQueryTextSubmit start every request and screen change.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private final String TAG = this.getClass().getSimpleName();
    private ProgressBar progressBar;
    private SearchAdapter adapter;
    /**
     * Owned here and handed to the adapter. Replies clear or append to this same instance and then
     * notify the adapter, so it must never be replaced by a new list.
     */
    private ArrayList<ProductDTO> list;
    /**
     * Latest text in the search box, starting empty. Reply handlers compare their own search key
     * with it to drop stale results, and the scroll listener sends it with each page request.
     */
    private String query = "";
    /**
     * Kept in a field so getSearchHintsReq can reset it when a fresh first page replaces the list.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Turns on the up arrow, whose android.R.id.home click onOptionsItemSelected maps to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progress_search);
        RecyclerView rv = findViewById(R.id.recycler_search);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DividerItemDecoration(getBaseContext(), LinearLayoutManager.VERTICAL));
        list = new ArrayList<>();

        // The adapter holds this list; every reply handler below changes it in place.
        adapter = new SearchAdapter(this, list);
        rv.setAdapter(adapter);

        // Assigned inline so the same instance is both attached to the view and kept for
        // resetState.
        rv.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(final int page, int totalItemsCount)
            {
                // Sends query as it is at the moment of this load. The stale check in
                // getMoreProductsReq accepts the reply only if the text has not changed since the
                // load began.
                getMoreProductsReq(query, String.valueOf(page));
                Log.e(TAG, page+"");
            }

        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Configure the search view and add the query listener
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Iconified by default but opened at once by setIconified(false), so the box is expanded
        // and focused as soon as the screen appears, across the full width allowed by setMaxWidth.
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(this);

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

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The submitted text goes to SearchResultActivity as the "query" extra, which that screen
        // reads in its onCreate.
        Intent intent = new Intent(getBaseContext(), SearchResultActivity.class).putExtra("query", query);
        startActivity(intent);
        // Returning false reports the submit as not handled, which leaves the SearchView free to
        // run its own default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Stored before the length test, so even short text changes query. Replies for older,
        // longer text then fail the stale check.
        query = newText;

        // Only text of three or more characters is sent. "oi" sends nothing. Typing "oils" sends
        // requests for "oil" and "oils", and a reply for "oil" that arrives after the fourth
        // letter is dropped.
        if(query.length() > 2)
            getSearchHintsReq(newText);

        // Returning true marks the change as handled here.
        return true;
    }

    /**
     * Requests page 0 for searchKey and, on success, replaces the list contents with the result.
     */
    public void getSearchHintsReq(String searchKey){

        // Shown here and hidden by whichever handler runs. With several requests in flight, the
        // first reply to arrive hides it.
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest req = null;

        try {

            // The body is {"searchKey": ..., "page": "0"}. The page is sent as text, the same form
            // getMoreProductsReq uses for later pages.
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
                            // Hidden before the stale check, so a dropped reply still clears the
                            // spinner.
                            progressBar.setVisibility(View.GONE);
                            // A late reply for text that is no longer typed is dropped.
                            if (!searchKey.equals(query))
                                return;
                            // getString renders a boolean true as "true", so a status of true,
                            // "true" or "TRUE" all count as success.
                            if(response.getString("status").equalsIgnoreCase("true"))
                            {
                                ProductDTO dto = null;
                                JSONObject obj;
                                // Cleared only once a current, successful reply is in hand. A
                                // failed request or a false status leaves the previous rows
                                // showing.
                                list.clear();
                                // Reset in the same step as the clear, so the listener's state
                                // matches the new, shorter list.
                                scrollListener.resetState();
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
                                    // A JSON null stock reads back as the text "null" and becomes
                                    // 0. Any other value must parse as an int, or the row throws.
                                    dto.setCurrent_stock(obj.getString("current_stock").equals("null") ? 0 : obj.getInt("current_stock"));
                                    dto.setDiscount(obj.getString("discount"));
                                    dto.setDiscount_type(obj.getString("discount_type"));
                                    dto.setTax(obj.getDouble("tax"));
                                    dto.setTax_type(obj.getString("tax_type"));
                                    dto.setCategory(obj.getString("category"));
                                    dto.setCategoryName(obj.getString("category_name"));
                                    dto.setUnit(obj.getString("unit"));
                                    dto.setProductImg(obj.getString("productImg"));
                                    dto.setIsFavourite(obj.getInt("isfavourite"));
                                    dto.setTag(obj.getString("tag"));
                                    dto.setBuy_limit(obj.getInt("buy_limit"));
                                    // A null variant stays null; any other value must be an array.
                                    // Otherwise getJSONArray throws and the remaining rows are
                                    // dropped; the rows before it are shown.
                                    dto.setVariant(obj.getString("variant").equals("null") ? null : obj.getJSONArray("variant"));

                                    // Unlike the other reply handlers, this one does not add the
                                    // product's own object to its variant array.
                                    list.add(dto);
                                }

                                // One full refresh after the loop, since the whole list may have
                                // changed.
                                adapter.notifyDataSetChanged();
                            }else{
                                // A false status shows the server's message and leaves the list
                                // and the scroll listener as they were. A missing message throws
                                // into the catch below.
                                Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Reached when a field is missing or has the wrong type, as well as on
                            // a bad variant. The list was already cleared, so only the rows parsed
                            // before the failure are shown.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network or HTTP failure only hides the spinner; the list keeps its rows and no
                // message is shown.
                progressBar.setVisibility(View.GONE);
            }
        });

        Log.e(TAG, jsonObject.toString());

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Requests page pageNo for searchKey and appends its rows after those already shown. Nothing
     * is cleared; a reply that comes after the typed text has changed is dropped.
     */
    public void getMoreProductsReq(String searchKey, String pageNo){

        // Shown for every page load the scroll listener triggers, and hidden again by the reply or
        // error handler.
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest req = null;

        try {

            jsonObject.put("searchKey", searchKey);
            // pageNo is sent as given, as text, matching the "0" sent for the first page.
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
                            // Same stale check as the hints reply. Without it, rows for text no
                            // longer in the box would be appended under another query's rows.
                            if (!searchKey.equals(query))
                                return;
                            // org.json's getBoolean also accepts the text "true" or "false" in any
                            // case, so this matches the string test in the hints reply. Any other
                            // value throws into the catch.
                            if(response.getBoolean("status"))
                            {
                                ProductDTO dto = null;
                                JSONObject obj;

                                // Rows are appended with no clear and no de-duplication, so a page
                                // that repeats products shows them twice.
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
                                    dto.setCategoryName(obj.getString("category_name"));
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
                                // A false status on a later page keeps the rows already shown.
                                Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Catches every exception, not only JSONException, so a bad row also
                            // just stops this page, hides the progress bar and shows the rows
                            // before it.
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
