package com.prinovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.adapter.CartAdapter;
import com.prinovel.auth.LoginActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.DividerItemDecoration;

import java.util.ArrayList;

/**
 * The local cart: its rows through CartAdapter, their total and the checkout button. Checkout
 * opens DeliveryActivity for a signed-in user and the login screen for a guest.
 */
public class CartActivity extends AppCompatActivity implements ButtonClick, View.OnClickListener {
    private ArrayList<ProductDTO> list;
    private CartAdapter adapter;
    private SessionManager session;
    private DatabaseHelper db;
    private TextView tv_total, tv_empty;
    private View layout_checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setTitle("My Cart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_total = findViewById(R.id.tv_total);
        tv_empty = findViewById(R.id.tv_empty);
        layout_checkout = findViewById(R.id.layout_checkout);
        findViewById(R.id.btn_checkout).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        session = new SessionManager(getBaseContext());
        db = new DatabaseHelper(getBaseContext());
        list = new ArrayList<>();
        // The adapter changes this same list on plus, minus and remove.
        adapter = new CartAdapter(this, list, session, db, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made on the detail screen show on return.
        list.clear();
        list.addAll(db.getAllCartItems());
        adapter.notifyDataSetChanged();
        showTotal();
    }

    @Override
    public void onButtonClicked(int pos) {
        // The adapter has already changed the quantity or dropped the row.
        showTotal();
    }

    private void showTotal() {
        double total = 0;
        for (ProductDTO dto : list) {
            // Rows out of stock can't be bought, so they stay out of the total.
            if (dto.getCurrent_stock() > 0)
                total += Double.valueOf(dto.getSale_price()) * dto.getQuantity();
        }
        tv_total.setText("Total: ₹ " + String.format("%.2f", total));
        if (list.isEmpty()) {
            tv_empty.setVisibility(View.VISIBLE);
            layout_checkout.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            layout_checkout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_checkout) {
            if (session.isLoggedIn())
                startActivity(new Intent(getBaseContext(), DeliveryActivity.class));
            else
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
