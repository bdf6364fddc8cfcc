/*
 * Shows the logged-in user's account screen inside BaseActivity's frame, filling name, mobile and
 * email from the session each time it resumes. Each row opens another screen. The logout button
 * asks for confirmation before clearing stored data and the session and restarting at the login
 * screen.
 */
package com.prinovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinovel.BaseActivity;
import com.prinovel.R;
import com.prinovel.auth.LoginActivity;
import com.prinovel.auth.ProfileActivity;
import com.prinovel.session.SessionManager;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_name, tv_mobile, tv_email;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setContentView is called here, so frameLayout must come from the parent's content
        // view, and super.onCreate has to run first.
        FrameLayout contentFrameLayout = findViewById(R.id.frameLayout);
        getLayoutInflater().inflate(R.layout.activity_account, contentFrameLayout);
        tv_name = findViewById(R.id.tv_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_email = findViewById(R.id.tv_email);

        session = new SessionManager(this);
        findViewById(R.id.rlOrder).setOnClickListener(this);
        findViewById(R.id.rlHelp).setOnClickListener(this);
        findViewById(R.id.rlWishList).setOnClickListener(this);
        findViewById(R.id.rlAddress).setOnClickListener(this);
        findViewById(R.id.rlProfile).setOnClickListener(this);
        findViewById(R.id.rlSetting).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityFlag, an inherited field, is set to this class's simple name on every resume,
        // and the drawer's account item is marked checked.
        activityFlag = getClass().getSimpleName();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_account).setChecked(true);
        // first_name and last_name are joined with one space. concat needs first_name to be
        // non-null.
        tv_name.setText(session.getLoginSession().get("first_name")
                .concat(" ").concat(session.getLoginSession().get("last_name")));
        tv_mobile.setText(session.getLoginSession().get("mobile"));
        tv_email.setText(session.getLoginSession().get("email"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlOrder:
                startActivity(new Intent(getBaseContext(), MyOrderActivity.class));
                break;
            case R.id.rlHelp:
                startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
                break;
            case R.id.rlWishList:
                startActivity(new Intent(getBaseContext(), WishListActivity.class));
                break;
            case R.id.rlAddress:
                startActivity(new Intent(getBaseContext(), AddressActivity.class));
                break;
            case R.id.rlProfile:
                startActivity(new Intent(getBaseContext(), ProfileActivity.class));
                break;
            case R.id.rlSetting:
                startActivity(new Intent(getBaseContext(), SettingsActivity.class));
                break;
            case R.id.btn_logout:
                showLogOutDialog();
                break;
        }
    }

    private void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log Out");
        // Back or an outside tap dismisses the dialog with no effect, like No.
        builder.setCancelable(true);
        builder.setMessage("Are you sure, You want to Log Out!");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // db.deleteDatabase runs before the session is logged out.
                db.deleteDatabase();
                session.logoutUser();
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // can't return to the account screens. Login becomes the root of a fresh task, and
                // finish then ends this screen.
                startActivity(new Intent(getBaseContext(), LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
