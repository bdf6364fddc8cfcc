/*
 * Shows the wish list kept in the local database through WishListAdapter and keeps the toolbar's
 * cart badge in step with the cart table. onResume rebuilds the list from the database each time
 * the screen comes forward, copies each product's cart quantity onto it, and then invalidates the
 * menu so onCreateOptionsMenu counts the cart again. After an add to cart, the adapter calls back
 * through ButtonClick, which rebuilds the menu too.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.prinovel.BaseActivity;
import com.prinovel.R;
import com.prinovel.adapter.WishListAdapter;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.DividerItemDecoration;

import java.util.ArrayList;

/**
 * The local wish list through WishListAdapter, with the cart icon and its badge in the toolbar.
 */
public class WishListActivity extends AppCompatActivity implements ButtonClick {
    /**
     * Shared by reference with the adapter and refilled in onResume.
     */
    private ArrayList<ProductDTO> list;
    private WishListAdapter adapter;
    /**
     * One helper is passed to the adapter as well, so both read and write the same wish list and
     * cart tables.
     */
    private DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        setTitle("My Wish List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recycler_wish_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        db = new DatabaseHelper(getBaseContext());
        list = new ArrayList<>();
        adapter = new WishListAdapter(this, list, new SessionManager(getBaseContext()), db, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that repeated resumes do not append the same products twice.
        list.clear();
        // Each row starts from its cart quantity, so a later add steps from it.
        for (ProductDTO dto : db.getAllWishListItems()) {
            if (db.isProductInCart(dto.getId()))
                dto.setQuantity(db.getProductQty(dto.getId()));
            list.add(dto);
        }
        adapter.notifyDataSetChanged();
        // The cart may have changed on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wish_list, menu);
        // The cart item's icon must be a LayerDrawable in the menu resource, or this cast throws.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        int cartCount = db.getCartCount();
        // A count of 0 leaves the plain icon, and 100 or more shows no badge either: 42 shows
        // "42", while 150 shows none.
        if (cartCount > 0 && cartCount < 100) {
            BaseActivity.setBadgeCount(getApplicationContext(), icon, String.valueOf(cartCount));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_cart) {
            startActivity(new Intent(getBaseContext(), CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onButtonClicked(int pos) {
        // Sent after add to cart: the menu is rebuilt so the badge reads the new cart count.
        invalidateOptionsMenu();
    }
}
