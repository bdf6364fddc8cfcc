package com.prinovel.activity;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.prinovel.BaseActivity;
import com.prinovel.R;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.fragment.PlaceholderFragment;
import com.prinovel.model.CategoryDTO;

import java.util.ArrayList;

/**
 * Tabs of one main category from the local category table ("All" first, then its subcategories),
 * each a PlaceholderFragment with that category's products. Extras: name (the title), id (the main
 * category) and position (the tab to show first).
 */
public class CategoryLocalActivity extends AppCompatActivity {

    private DatabaseHelper db;
    private ArrayList<CategoryDTO> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_local);
        setTitle(getIntent().getStringExtra("name"));
        final String id = getIntent().getStringExtra("id");
        db = new DatabaseHelper(this);
        categories = db.getAllCategory(id);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PlaceholderFragment.newInstance(categories.get(position).getId(), id);
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getName();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_list, menu);
        // The fragments rebuild this menu after a cart change, so the badge follows the cart.
        int cartCount = db.getCartCount();
        if (cartCount > 0 && cartCount < 100) {
            BaseActivity.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_cart).getIcon(), String.valueOf(cartCount));
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (id == R.id.action_wish_list) {
            startActivity(new Intent(this, WishListActivity.class));
            return true;
        } else if (id == R.id.action_cart) {
            startActivity(new Intent(this, CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
