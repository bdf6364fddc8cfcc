/*
 * Takes the code sent to the phone and a new password entered twice, checks them, and posts phone,
 * code and password to the reset-password endpoint. The phone comes from the login session, which
 * onCreate reads and then clears in that order. The progress dialog is built in onPostCreate so it
 * exists before any submit. A true status opens LoginActivity and closes this screen; the server
 * message is shown as a toast for any answer that parses.
 */
package com.prinovel.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;
import com.prinovel.utils.Validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password with the code sent to the phone. ForgetPasswordActivity leaves the phone in
 * the login session; it is read here and the session cleared, so no one stays logged in as it.
 */
public class ResetPasswordActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private EditText et_otp, et_password, et_re_pass;
    /**
     * Captured once in onCreate, before the session is cleared; every request from this screen
     * sends this value.
     */
    private String phone;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_otp = findViewById(R.id.et_otp);
        et_password = findViewById(R.id.et_password);
        et_re_pass = findViewById(R.id.et_re_pass);

        SessionManager session = new SessionManager(this);
        // Must come before logoutUser, which clears the whole preferences file including mobile;
        // after that getLoginSession would return the empty default.
        phone = session.getLoginSession().get("mobile");
        session.logoutUser();

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReset();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Please wait..");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the up arrow, is handled as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void attemptReset() {
        // All three errors are cleared so only the check that fails on this tap shows one.
        et_otp.setError(null);
        et_password.setError(null);
        et_re_pass.setError(null);

        // Only the code is trimmed; both passwords are taken exactly as typed, spaces included.
        String otp = et_otp.getText().toString().trim();
        String password = et_password.getText().toString();
        String rePassword = et_re_pass.getText().toString();

        // Checks run in order code, password rule, re-entry match, so only the first failure is
        // flagged and focused.
        if (TextUtils.isEmpty(otp)) {
            et_otp.setError(getString(R.string.error_field_required));
            et_otp.requestFocus();
        } else if (!Validation.isValidPassword(password)) {
            et_password.setError(getString(R.string.error_invalid_password));
            et_password.requestFocus();
        } else if (!password.equals(rePassword)) {
            et_re_pass.setError(getString(R.string.error_same_password_required));
            et_re_pass.requestFocus();
        } else {
            resetPasswordReq(otp, password);
        }
    }

    private void resetPasswordReq(String otp, String password) {
        // Shown before the request is queued and dismissed in both listeners.
        dialog.show();
        JSONObject jObject = new JSONObject();
        try {
            // The phone captured in onCreate, not read again from the session, since the session
            // no longer holds it.
            jObject.put("phone", phone);
            jObject.put("otp", otp);
            jObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest reset = new JsonObjectRequest(Request.Method.POST, EndPoints.RESET_PASSWORD, jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                dialog.dismiss();
                // A missing status or message key throws JSONException into the catch below, so no
                // screen change and no toast follow.
                try {
                    if (response.getBoolean("status")) {
                        // Back to the login screen under this one, closing the forgotten-password screen.
                        startActivity(new Intent(getBaseContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        // Closes this screen after starting the login screen, so back does not
                        // return here.
                        finish();
                    }
                    // Runs for both true and false status, with the application context because
                    // finish may already have been called.
                    Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the dialog closes; the entered code and
                // passwords stay for another try.
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(reset);
    }
}
