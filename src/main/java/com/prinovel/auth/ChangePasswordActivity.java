/*
 * Lets a logged-in user change their password: a form of current, new and repeated password is
 * checked on the device, then posted with the user id from SessionManager. The progress dialog is
 * built in onPostCreate and shown while the request runs. A successful reply shows the server
 * message and leaves the screen, while a failed one returns focus to the current password field.
 * Submit validates and sends; cancel and the up arrow both go back.
 */
package com.prinovel.auth;

import android.app.ProgressDialog;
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
import com.prinovel.utils.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private EditText et_password, et_new_pass, et_re_pass;
    private SessionManager session;
    /**
     * Created in onPostCreate, which runs before any button can be tapped, so userChangePassReq
     * can always show it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_password = findViewById(R.id.et_pass);
        et_new_pass = findViewById(R.id.et_new_pass);
        et_re_pass = findViewById(R.id.et_re_pass);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        session = new SessionManager(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        // Keeps a stray tap from hiding the dialog while the request is pending.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Please wait..");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item acts as back, so the home-as-up arrow enabled in onCreate closes the
        // screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one field is
     * marked per tap apart from the mismatch case.
     */
    private void attemptLogin() {
        // Reset errors.
        et_password.setError(null);
        et_new_pass.setError(null);
        et_re_pass.setError(null);

        // Store values at the time of the login attempt.
        String password = et_password.getText().toString();
        String newPassword = et_new_pass.getText().toString();
        String rePassword = et_re_pass.getText().toString();

        // Stays null only when cancel stays false, so requestFocus below is never called on null.
        View focusView = null;
        boolean cancel = false;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        } else if (TextUtils.isEmpty(newPassword)) {
            et_new_pass.setError(getString(R.string.error_field_required));
            focusView = et_new_pass;
            cancel = true;
        } else if (TextUtils.isEmpty(rePassword)) {
            et_re_pass.setError(getString(R.string.error_field_required));
            focusView = et_re_pass;
            cancel = true;
        } else if (!Validation.isValidPassword(password)) {
            et_password.setError(getString(R.string.error_invalid_password));
            focusView = et_password;
            cancel = true;
        } else if (!Validation.isValidPassword(newPassword)) {
            et_new_pass.setError(getString(R.string.error_invalid_password));
            focusView = et_new_pass;
            cancel = true;
        } else if (!Validation.isValidPassword(rePassword)) {
            et_re_pass.setError(getString(R.string.error_invalid_password));
            focusView = et_re_pass;
            cancel = true;
        } else if (!newPassword.equals(rePassword)) {
            et_new_pass.setError(getString(R.string.error_same_password_required));
            et_re_pass.setError(getString(R.string.error_same_password_required));
            focusView = et_re_pass;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The old password goes in as typed; whether it is correct is left to the server.
            userChangePassReq(session.getLoginSession().get("user_id"), password, newPassword);
        }
    }

    private void userChangePassReq(String userId, String oldP, String newP) {
        // Dismissed in both the response and the error callback.
        dialog.show();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("oldpassword", oldP);
            jObject.put("newpassword", newP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest profile = new JsonObjectRequest(Request.Method.POST, "https://www.storefront.example/index.php/api/lpapi_v2/update_password", jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                try {
                    dialog.dismiss();
                    // The status field is compared as a string, so "true" in any letter case
                    // counts as success.
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        et_password.requestFocus();
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures get a fixed message instead of one from the server.
                error.printStackTrace();
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Password not changed, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(profile);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit)
            attemptLogin();
        else
            onBackPressed();
    }
}
