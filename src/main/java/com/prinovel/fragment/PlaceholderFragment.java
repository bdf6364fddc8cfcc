/*
 * Lists one category's products in a vertical list, loaded page by page from a product-list
 * endpoint through Volley. The view is built once and kept in rootView; on that first build the
 * fragment starts an async security-provider update, reads its category ids from the arguments and
 * requests page 0. Scrolling toward the end asks for further pages, and pull-to-refresh requests
 * page 0 again. Both request methods parse the same product fields into ProductDTO objects in a
 * list shared with ProductAdapter: a page-0 response replaces the list, a later page is appended.
 * Row button clicks make the activity rebuild its options menu.
 */
package com.prinovel.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.prinovel.R;
import com.prinovel.adapter.ProductAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.DividerItemDecoration;
import com.prinovel.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceholderFragment extends Fragment implements ProviderInstaller.ProviderInstallListener,
    ButtonClick, SwipeRefreshLayout.OnRefreshListener
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Kept across view recreation so a return to this fragment reuses the built view and loaded
     * rows instead of fetching again.
     */
    View rootView;

    private ProductAdapter adapter;
    /**
     * Owned by this fragment but handed to the adapter; callbacks change it in place and then
     * notify the adapter.
     */
    private ArrayList<ProductDTO> list;
    private SessionManager session;
    /**
     * Both ids stay empty until onCreateView copies them from the arguments.
     */
    private String category_id = "";

    private TextView tv_empty;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String maincategoryId = "";



    /**
     * The framework needs a public no-argument constructor to recreate the fragment; data is
     * passed through newInstance instead.
     */
    public PlaceholderFragment() {
    }

    /**
     * Ids go into the arguments bundle, which the framework restores when it recreates the
     * fragment, unlike plain fields.
     */
    public static PlaceholderFragment newInstance(String category_id,String maincategoryId) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        // Here we can use bundle to pass data from main activity to this fragment
        Bundle args = new Bundle();
        args.putString("category_id", category_id);
        args.putString("maincategoryId",maincategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only for the first view, so the first request, the scroll listener and the
        // adapter are each created once.
        if (rootView == null) {
            // Updates the security provider through Google Play services in the background; the
            // result arrives in onProviderInstalled or onProviderInstallFailed, and the product
            // request below does not wait for it.
            ProviderInstaller.installIfNeededAsync(getActivity(), this);
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            tv_empty = rootView.findViewById(R.id.tv_empty);
            progressBar = rootView.findViewById(R.id.progress_product);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_product);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            session = new SessionManager(getActivity());
            DatabaseHelper db = new DatabaseHelper(getActivity());
            list = new ArrayList<>();
            adapter = new ProductAdapter(getActivity(), list, session, db, this);
            recyclerView.setAdapter(adapter);

            // Requires that the fragment was made with newInstance; otherwise getArguments returns
            // null and the next line throws.
            Bundle bundle = getArguments();
            category_id = bundle.getString("category_id");
            maincategoryId =bundle.getString("maincategoryId");
            // If the session map yields null for user_id, org.json drops the userId key from the
            // request body instead of storing null.
            getProductsReq(session.getLoginSession().get("user_id"), category_id,maincategoryId);

            // The listener supplies the page number, which is sent as a string; results are
            // appended to the list.
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    getMoreProductsReq(session.getLoginSession().get("user_id"), category_id
                        ,maincategoryId, String.valueOf(page));
                    Log.e(TAG, page + " " + totalItemsCount);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart may have changed on another screen, so the rows read it again.
        adapter.notifyDataSetChanged();
    }

    /**
     * The clicked position is ignored; invalidating the menu makes the activity build its options
     * menu again.
     */
    @Override
    public void onButtonClicked(int position) {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Reloads page 0, which replaces the list on success; the swipe spinner is stopped by the
     * response or error handler.
     */
    @Override
    public void onRefresh() {
        getProductsReq(session.getLoginSession().get("user_id"), category_id, maincategoryId);
    }

    @Override
    public void onProviderInstalled() {
    }

    /**
     * The first argument is a Play services error code. Recoverable codes show a dialog using
     * request code 11; other codes are ignored and the fragment carries on.
     */
    @Override
    public void onProviderInstallFailed(int i, Intent intent) {
        // This is reached if the provider cannot be updated.
        if (GooglePlayServicesUtil.isUserRecoverableError(i)) {
            GooglePlayServicesUtil.showErrorDialogFragment(
                i,
                getActivity(),
                11,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The user chose not to take the recovery action
                        getActivity().finish();
                    }
                });
        }
    }

    /**
     * Fetches the first page. The body carries userId, category_id, maincategoryId and page fixed
     * at "0".
     */
    public void getProductsReq(final String user_id, final String category_id, final String maincategoryId) {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", user_id);
            jsonObject.put("category_id", category_id);
            jsonObject.put("page", "0");
            jsonObject.put("maincategoryId",maincategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());

        // Volley delivers both callbacks on the main thread, so they can touch views and the list
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/index.php/api/lpapi_v2/getProductList", jsonObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e(TAG, response.toString());
                    try {
                        // The refresh spinner is stopped before parsing, so it ends even when
                        // parsing fails.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        // A false status shows the empty message and leaves the list and adapter
                        // as they were.
                        if (response.getBoolean("status")) {
                            // The list is cleared only after a true status, so a failed refresh
                            // keeps the old rows.
                            list.clear();
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                ProductDTO dto = new ProductDTO();
                                dto.setId(object.getString("product_id"));
                                dto.setTitle(object.getString("title"));
                                dto.setDescription(object.getString("description"));
                                // The server's final_price is stored as the DTO's sale price and
                                // its sale_price as the purchase price.
                                dto.setSale_price(object.getString("final_price"));
                                dto.setPurchase_price(object.getString("sale_price"));
                                dto.setShipping_cost(object.getString("shipping_cost"));
                                // A JSON null reads as the string "null" and becomes stock 0;
                                // otherwise getInt is used, which also accepts numeric strings,
                                // e.g. "5" gives 5.
                                dto.setCurrent_stock(object.getString("current_stock").equals("null") ? 0 : object.getInt("current_stock"));
                                dto.setDiscount(object.getString("discount"));
                                dto.setDiscount_type(object.getString("discount_type"));
                                dto.setTax(object.getDouble("tax"));
                                dto.setTax_type(object.getString("tax_type"));
                                dto.setCategory(object.getString("category"));
                                dto.setUnit(object.getString("unit"));
                                dto.setProductImg(object.getString("productImg"));
                                dto.setIsFavourite(object.getInt("isfavourite"));
                                dto.setBuy_limit(object.getInt("buy_limit"));
                                dto.setTag(object.getString("tag"));

                                // A null variant gives no variants; any other value must be an
                                // array or getJSONArray throws. The product's own JSON is then
                                // appended to that array, so variants [v1, v2] become [v1, v2,
                                // product].
                                dto.setVariant(object.getString("variant").equals("null") ? null : object.getJSONArray("variant"));
                                if (dto.getVariant() != null)
                                    dto.getVariant().put(object);
                                list.add(dto);
                            }
                            adapter.notifyDataSetChanged();
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A missing or mistyped field stops the loop: the items already added
                        // are shown.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the progress bar and refresh spinner are reset; the list and empty
                    // message stay as they were.
                    error.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches a later page with the same body as getProductsReq but the given page number, and
     * appends to the list without clearing it.
     */
    public void getMoreProductsReq(final String user_id, final String category_id, final String maincategoryId, final String page) {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", user_id);
            jsonObject.put("category_id", category_id);
            jsonObject.put("maincategoryId",maincategoryId);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/index.php/api/lpapi_v2/getProductList", jsonObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e(TAG, response.toString());
                    try {
                        progressBar.setVisibility(View.GONE);
                        // A false status ends quietly: no empty message, and the loaded rows stay.
                        if (response.getBoolean("status")) {
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                ProductDTO dto = new ProductDTO();
                                dto.setId(object.getString("product_id"));
                                dto.setTitle(object.getString("title"));
                                dto.setDescription(object.getString("description"));
                                dto.setSale_price(object.getString("final_price"));
                                dto.setPurchase_price(object.getString("sale_price"));
                                dto.setShipping_cost(object.getString("shipping_cost"));
                                dto.setCurrent_stock(object.getString("current_stock").equals("null") ? 0 : object.getInt("current_stock"));
                                dto.setDiscount(object.getString("discount"));
                                dto.setDiscount_type(object.getString("discount_type"));
                                dto.setTax(object.getDouble("tax"));
                                dto.setTax_type(object.getString("tax_type"));
                                dto.setCategory(object.getString("category"));
                                dto.setUnit(object.getString("unit"));
                                dto.setProductImg(object.getString("productImg"));
                                dto.setIsFavourite(object.getInt("isfavourite"));
                                dto.setBuy_limit(object.getInt("buy_limit"));
                                dto.setTag(object.getString("tag"));

                                dto.setVariant(object.getString("variant").equals("null") ? null : object.getJSONArray("variant"));
                                if (dto.getVariant() != null)
                                    dto.getVariant().put(object);
                                // Rows from this page go after all earlier rows.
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

}
