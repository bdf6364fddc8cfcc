/*
 * Shows the home screen: a pull-to-refresh list of rows fetched as one JSON dashboard, with the
 * categories also cached into two local tables. onCreate wires the views, builds the adapter
 * around one shared row list and sends the first request. onRefresh empties that list and sends
 * the request again, and the response listener refills it row by row before one
 * notifyDataSetChanged. After creation the screen also picks push topics by login state, and a
 * failed security-provider update either prompts the user or closes the screen.
 */
package com.prinovel;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prinovel.adapter.MainListRVAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.fcm.Config;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.CategoryDTO;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ProviderInstaller.ProviderInstallListener, ButtonClick {

    /**
     * Rows of the screen, each row a list of ProductDTO items. The same list object is handed to
     * the adapter, so changes made here appear only after notifyDataSetChanged.
     */
    private ArrayList<ArrayList<ProductDTO>> list;
    private final String TAG = getClass().getSimpleName();
    private SessionManager session;
    private MainListRVAdapter adapter;
    private DatabaseHelper db;
    /**
     * Request code sent with the runtime permission request; the result callback is matched by
     * this number.
     */
    private static final int STORAGE_REQUEST = 53;
    private Button btn_search;

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Update Google Play Services Security Provider
        ProviderInstaller.installIfNeededAsync(this, this);

        // The screen's own layout is inflated into the frameLayout container, so that container
        // must already be in the view hierarchy once super.onCreate returns. Every findViewById
        // below depends on this inflation.
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        getLayoutInflater().inflate(R.layout.activity_main, frameLayout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        btn_search = findViewById(R.id.btn_search);
        progressBar = findViewById(R.id.progress_main);
        recyclerView = findViewById(R.id.recycler_main);

        // Final because the scroll listener below reads it to find the first fully visible row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);


        //Animate list when it is being displayed
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getBaseContext(), R.anim.layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(controller);

        // session supplies the user id sent with each dashboard request, and db receives the
        // category cache written by the response listener.
        session = new SessionManager(getBaseContext());
        db = new DatabaseHelper(getBaseContext());
        list = new ArrayList<>();
        adapter = new MainListRVAdapter(this, list, session);
        recyclerView.setAdapter(adapter);
        // First load; onRefresh sends the same request again.
        getDashboardReq(session.getLoginSession().get("user_id"));
        // Pull-to-refresh is allowed only while the first row is fully visible, so a downward
        // swipe in the middle of the list scrolls instead of reloading. The check runs on each
        // change of scroll state, not on every scrolled pixel.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //Add FCM topic subscription
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);
                FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_UPDATE);
                // Logged-in users are removed from the free topic and all others are added to it;
                // the global and update topics are subscribed in both cases.
                if (session.isLoggedIn()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(Config.TOPIC_FREE);
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_FREE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the inherited activityFlag to this class's simple name, "MainActivity". The
        // drawer's home item is checked again each time the screen comes back.
        activityFlag = getClass().getSimpleName();
        btn_search.setVisibility(View.VISIBLE);
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_home).setChecked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The screen is emptied while the reload runs; its answer refills the rows.
        list.clear();
        adapter.notifyDataSetChanged();
        // Replays the list's entry animation on the next layout, for the rows the new response
        // adds.
        recyclerView.scheduleLayoutAnimation();
        getDashboardReq(session.getLoginSession().get("user_id"));
    }

    @Override
    public void onButtonClicked(int pos) {
        // Any button press reported through ButtonClick rebuilds the options menu, so menu items
        // reflect the change whatever the position.
        invalidateOptionsMenu();
    }

    @Override
    public void onProviderInstalled() {

    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        // Only recoverable errors are handled: the dialog uses request code 11, and cancelling it
        // closes this screen. For other error codes the screen stays open without an updated
        // provider.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Recoverable error. Show a dialog prompting the user
            // to install/update/enable Google Play services.
            GooglePlayServicesUtil.showErrorDialogFragment(
                    errorCode,
                    this,
                    11,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The user chose not to take the recovery action
                            MainActivity.this.finish();
                        }
                    });
        }
    }

    //Request permission for android M
    private boolean mayRequestAccess() {
        // Returns true when access can be used now, and false when a request has been started; in
        // that case the answer arrives later through the permission-result callback with
        // STORAGE_REQUEST.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //No need for run time permission
            return true;
        }
        // Only READ_EXTERNAL_STORAGE and CAMERA are checked here, while both requests below also
        // ask for WRITE_EXTERNAL_STORAGE.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED) {

            return true;
        }
        // When a rationale is due, the dialog is shown first and the request is sent on dismissal,
        // whether the user pressed OK or closed it another way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Permission required!");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    requestPermissions(
                            new String[]{CAMERA,
                                    READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                            STORAGE_REQUEST);
                }
            });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{CAMERA,
                    READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }
        return false;
    }

    //To get all products from server.
    public void getDashboardReq(String uid) {
        // Sends a POST with body {"userId": uid}. If uid is null, JSONObject.put removes the key
        // and the body is {}. The spinner shown here is hidden on every path of both listeners.
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/index.php/api/api_v2/dashboard", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // The spinners stop before the status check, so they also stop when
                            // the server reports failure.
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            // On failure the server's message is shown and the list keeps what it
                            // holds, which is empty after a pull-to-refresh.
                            if (response.getBoolean("status")) {
                                // A reply to an earlier request still in flight replaces its rows
                                // too, instead of appending a second copy.
                                list.clear();

                                // Both category tables are emptied before the new entries are
                                // written, so the local cache holds only the latest successful
                                // response.
                                db.deleteTable(DatabaseHelper.TABLE_MAIN_CATEGORY);
                                db.deleteTable(DatabaseHelper.TABLE_CATEGORY);
                                JSONArray jsonArray;
                                // Rows are built in this order: one banner row (view type 0);
                                // then, for each category, a subcategory row (type 1) if it has
                                // any and always a banner row (type 2); then, for each featured
                                // category with products, a product row (type 3) and a banner row
                                // (type 2). Example: 3 banners, two categories with 4 and 0
                                // subcategories, and one featured category with 5 products give 6
                                // rows: banners, 4 subcategories, banner, banner, 5 products,
                                // banner.
                                JSONObject obj = response.getJSONObject("result");
                                JSONArray resultsBanner = obj.getJSONArray("mainBanners");
                                JSONArray resultsCategory = obj.getJSONArray("category");
                                JSONArray resultsFeatured = obj.getJSONArray("maincategory");

                                ArrayList<ProductDTO> bannerList = new ArrayList<>();
                                ArrayList<ProductDTO> catHolderList;

                                //Add Main Banners
                                for (int i = 0; i < resultsBanner.length(); i++) {
                                    JSONObject itemObj = resultsBanner.getJSONObject(i);
                                    ProductDTO productDTO = new ProductDTO();
                                    productDTO.setId(itemObj.getString("banner_id"));
                                    productDTO.setTitle(itemObj.getString("page"));
                                    productDTO.setProductImg(itemObj.getString("bannerImg"));
                                    productDTO.setViewType(0);
                                    bannerList.add(productDTO);
                                }
                                // The banner row is the first row; without banners there is none.
                                if (!bannerList.isEmpty())
                                    list.add(bannerList);


                                //Add Category and Category banners
                                for (int i = 0; i < resultsCategory.length(); i++) {
                                    // obj is reused for each category here, and it is reassigned
                                    // again in the featured loop below.
                                    obj = resultsCategory.getJSONObject(i);
                                    catHolderList = new ArrayList<>();
                                    ProductDTO productDTO = new ProductDTO();

                                    productDTO.setId(obj.getString("main_category_id"));
                                    productDTO.setTitle(obj.getString("main_category_name"));
                                    productDTO.setMainCategoryId(obj.getString("main_category_id"));
                                    // A discount of the string "false" means no discount and is
                                    // stored as an empty string.
                                    productDTO.setDiscount(obj.getString("discount").equals("false") ? "" : obj.getString("discount"));
                                    productDTO.setProductImg(obj.getString("MaincategoryImg"));
                                    productDTO.setViewType(1);

                                    // Each main category is cached even when it has no
                                    // subcategories.
                                    db.addMainCategory(productDTO);

                                    if (obj.has("category")) {
                                        // Before its subcategories, each main category with a
                                        // "category" array gets an "All" entry with the main
                                        // category's image and id. Its id is the loop index as
                                        // text, e.g. "0" for the first category.
                                        db.addCategory(new CategoryDTO(String.valueOf(i), "All", productDTO.getProductImg(), productDTO.getId()));
                                        jsonArray = obj.getJSONArray("category");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject subObj = jsonArray.getJSONObject(j);

                                            CategoryDTO categoryDTO = new CategoryDTO();
                                            categoryDTO.setId(subObj.getString("category_id"));
                                            categoryDTO.setName(subObj.getString("category_name"));
                                            categoryDTO.setMainCategoryId(subObj.getString("main_category"));
                                            categoryDTO.setImage(subObj.getString("categoryImg"));

                                            // The first item of the row is the main category's own
                                            // ProductDTO. It carries the main category id, title,
                                            // discount, image and view type 1 as well as the first
                                            // subcategory's fields; each later item is a fresh
                                            // ProductDTO with only subcategory fields.
                                            productDTO.setCategory(subObj.getString("category_id"));
                                            productDTO.setCategoryName(subObj.getString("category_name"));
                                            productDTO.setCategoryImg(subObj.getString("categoryImg"));
                                            productDTO.setDiscount_type(subObj.getString("discount").equals("false") ? "" : subObj.getString("discount"));
                                            catHolderList.add(productDTO);
                                            db.addCategory(categoryDTO);
                                            // A new object is needed so the next subcategory's
                                            // setters don't overwrite the item just added to the
                                            // row.
                                            productDTO = new ProductDTO();
                                        }
                                    }
                                    // A main category without subcategories gets no card,
                                    // only its banner.
                                    if (!catHolderList.isEmpty())
                                        list.add(catHolderList);
                                    //Add Category banner
                                    ArrayList<ProductDTO> catBannerList = new ArrayList<>();

                                    // Main category id and title come from the main category
                                    // itself, so no subcategory is needed.
                                    productDTO = new ProductDTO(obj.getString("Categorybanners"), obj.getString("main_category_id"), obj.getString("main_category_name"), 2);
                                    catBannerList.add(productDTO);
                                    list.add(catBannerList);
                                }

                                //Add featured products
                                for (int i = 0; i < resultsFeatured.length(); i++) {
                                    obj = resultsFeatured.getJSONObject(i);
                                    // This header object is never added to the list; it only
                                    // carries the featured category's id and name into the banner
                                    // built after its products.
                                    ProductDTO productDTO = new ProductDTO();
                                    productDTO.setMainCategoryId(obj.getString("main_category_id"));
                                    productDTO.setCategoryName(obj.getString("main_category_name"));
                                    productDTO.setCategoryImg(obj.getString("MaincategoryImg"));
                                    productDTO.setViewType(3);
                                    catHolderList = new ArrayList<>();
                                    JSONArray productArray = obj.getJSONArray("product");
                                    // A featured category with no products adds neither a product
                                    // row nor its banner.
                                    if (productArray.length() > 0) {

                                        //add featured products
                                        for (int j = 0; j < productArray.length(); j++) {
                                            // obj now points to the product, so fields of the
                                            // featured category itself are read again from
                                            // resultsFeatured at index i.
                                            obj = productArray.getJSONObject(j);
                                            ProductDTO featuredProdDTO = new ProductDTO();
                                            featuredProdDTO.setId(obj.getString("product_id"));
                                            featuredProdDTO.setTitle(obj.getString("title"));
                                            featuredProdDTO.setDescription(obj.getString("description"));
                                            // The displayed sale price comes from final_price and
                                            // the purchase price from sale_price.
                                            featuredProdDTO.setSale_price(obj.getString("final_price"));
                                            featuredProdDTO.setPurchase_price(obj.getString("sale_price"));
                                            featuredProdDTO.setShipping_cost(obj.getString("shipping_cost"));
                                            // A current_stock of the string "null" becomes 0. Any
                                            // other value must parse as an int, or the
                                            // JSONException ends parsing.
                                            featuredProdDTO.setCurrent_stock(obj.getString("current_stock").equals("null") ? 0 : obj.getInt("current_stock"));
                                            featuredProdDTO.setDiscount(obj.getString("discount"));
                                            featuredProdDTO.setDiscount_type(obj.getString("discount_type"));
                                            featuredProdDTO.setTax(obj.getDouble("tax"));
                                            featuredProdDTO.setTax_type(obj.getString("tax_type"));
                                            featuredProdDTO.setMainCategoryId(resultsFeatured.getJSONObject(i).getString("main_category_id"));
                                            featuredProdDTO.setCategory(obj.getString("category"));
                                            featuredProdDTO.setCategoryName(resultsFeatured.getJSONObject(i).getString("main_category_name"));
                                            featuredProdDTO.setUnit(obj.getString("unit"));
                                            featuredProdDTO.setProductImg(obj.getString("productImg"));
                                            featuredProdDTO.setIsFavourite(obj.getInt("isfavourite"));
                                            featuredProdDTO.setBuy_limit(obj.getInt("buy_limit"));
                                            featuredProdDTO.setViewType(3);
                                            catHolderList.add(featuredProdDTO);
                                        }
                                        //Featured product list add to global list
                                        list.add(catHolderList);

                                        // Categorybanners is read from resultsFeatured because obj
                                        // is the last product by now; the id and name come from
                                        // the header object.
                                        productDTO = new ProductDTO(resultsFeatured.getJSONObject(i).getString("Categorybanners"), productDTO.getMainCategoryId(), productDTO.getCategoryName(), 2);
                                        catHolderList = new ArrayList<>();
                                        catHolderList.add(productDTO);
                                        //category banner (Featured product category banner) add to global list
                                        list.add(catHolderList);

                                    }
                                }

                                // A single notification after all rows are built redraws the whole
                                // list and replays the entry animation.
                                adapter.notifyDataSetChanged();
                                recyclerView.scheduleLayoutAnimation();

                            } else {
                                Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field stops parsing at that point, and the
                            // tables emptied above keep only the entries written before it.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // Shows the rows built before the bad field.
                            adapter.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // With no connection, the same request is sent again at once, and again on each
                // such failure. Other errors only stop the spinners and leave the list as it is.
                if (error instanceof NoConnectionError) {
                    getDashboardReq(session.getLoginSession().get("user_id"));
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
