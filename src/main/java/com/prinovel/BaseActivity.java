package com.prinovel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.prinovel.activity.MyAccountActivity;
import com.prinovel.activity.ProductListActivity;
import com.prinovel.activity.SearchActivity;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.session.SessionManager;

/**
 * Frame of the main screens: toolbar with the search button, the drawer with Home, Offers and
 * Account, and frameLayout, into which each subclass inflates its own layout.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Simple class name of the screen in front; set by each subclass in onResume, so the drawer
     * does not open the current screen again.
     */
    protected String activityFlag = "";
    protected DatabaseHelper db;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        db = new DatabaseHelper(this);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_home && !activityFlag.equals("MainActivity")) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        } else if (id == R.id.nav_offer && !(activityFlag.equals("ProductListActivity") && getIntent().getExtras() == null)) {
            // Only the list opened without a category is the offers list.
            startActivity(new Intent(getBaseContext(), ProductListActivity.class));
        } else if (id == R.id.nav_account && !activityFlag.equals("MyAccountActivity")) {
            // A guest is sent to the login screen instead of the account hub.
            if (new SessionManager(getBaseContext()).isLoggedIn()) {
                startActivity(new Intent(getBaseContext(), MyAccountActivity.class));
            } else {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search) {
            startActivity(new Intent(getBaseContext(), SearchActivity.class));
        }
    }

    /**
     * Draws count on the badge layer (ic_badge) of the cart icon; "0" leaves the badge empty.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge = new BadgeDrawable(context, count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

    private static class BadgeDrawable extends Drawable {
        private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textRect = new Rect();
        private final String count;

        BadgeDrawable(Context context, String count) {
            this.count = count;
            badgePaint.setColor(ContextCompat.getColor(context, R.color.color4));
            textPaint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(context.getResources().getDisplayMetrics().density * 11);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (count.equals("0")) {
                return;
            }
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 4f + 2;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, badgePaint);
            textPaint.getTextBounds(count, 0, count.length(), textRect);
            canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
