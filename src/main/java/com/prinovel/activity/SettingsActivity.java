/*
 * Account settings screen whose one entry opens ChangePasswordActivity.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.prinovel.R;
import com.prinovel.auth.ChangePasswordActivity;

/**
 * Settings of the account; its one entry opens the change password screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The whole entry row is the click target, not only its text.
        findViewById(R.id.rlChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ChangePasswordActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This activity inflates no menu of its own, so every item that reaches here, the up arrow
        // included, is treated as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
