package com.prinovel.activity;

import android.support.v7.app.AppCompatActivity;

// PLACEHOLDER: written in full with its job's issue.
public class WishListActivity extends AppCompatActivity {
}
