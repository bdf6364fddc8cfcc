/*
 * Logs a user in with mobile number and password. attemptLogin clears old field errors, checks the
 * mobile first and the password second, and shows at most one error, focusing that field. Only
 * when both checks pass does userLoginReq post the values to the login endpoint. On a true status
 * the returned user is stored with setLoginSession and the screen finishes, opening MainActivity
 * first if nothing lies under it. Otherwise the server's message is toasted. The progress dialog
 * shows while the request runs and is dismissed on every reply.
 */
package com.prinovel.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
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
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;
import com.prinovel.utils.Validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with mobile and password. On success the user is kept in the session and the screen
 * closes, back to the screen that sent the guest here.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private TextInputLayout input_layout_mobile, input_layout_password;
    private EditText et_mobile, et_password;
    private SessionManager session;
    /**
     * Built in onPostCreate, which runs before any click can reach userLoginReq, so it is set
     * whenever it is shown.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        input_layout_mobile = findViewById(R.id.input_layout_mobile);
        input_layout_password = findViewById(R.id.input_layout_password);
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        // Holds the logged-in user once the login reply arrives.
        session = new SessionManager(this);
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
        // Every menu item, not only up, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void attemptLogin() {
        input_layout_mobile.setErrorEnabled(false);
        input_layout_password.setErrorEnabled(false);

        // The mobile is trimmed, but the password is sent exactly as typed, spaces included.
        String mobile = et_mobile.getText().toString().trim();
        String password = et_password.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // The else-if chain stops at the first failed check: with an empty mobile, no password
        // error shows until the mobile is filled.
        if (TextUtils.isEmpty(mobile)) {
            input_layout_mobile.setError(getString(R.string.error_field_required));
            focusView = et_mobile;
            cancel = true;
        } else if (!Validation.isValidPhoneNumber(mobile)) {
            input_layout_mobile.setError(getString(R.string.error_invalid_email));
            focusView = et_mobile;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            input_layout_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        } else if (!Validation.isValidPassword(password)) {
            input_layout_password.setError(getString(R.string.error_invalid_password));
            focusView = et_password;
            cancel = true;
        }

        if (cancel) {
            // focusView is set in every branch that sets cancel, so it is not null here.
            focusView.requestFocus();
        } else {
            userLoginReq(mobile, password);
        }
    }

    private void userLoginReq(String mobile, String password) {
        dialog.show();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("mobile", mobile);
            jObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest login = new JsonObjectRequest(Request.Method.POST, EndPoints.LOGIN, jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                dialog.dismiss();
                try {
                    if (response.getBoolean("status")) {
                        JSONObject user = response.getJSONObject("result");
                        // All five fields must be present in "result"; a missing one throws before
                        // the session is stored, so neither the toast nor finish runs.
                        session.setLoginSession(user.getString("user_id"), user.getString("first_name"),
                                user.getString("last_name"), user.getString("mobile"), user.getString("email"));
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        // After a logout this screen is alone in its task: the dashboard opens under it.
                        if (isTaskRoot())
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                        // Returns to the screen that opened login, which reads the now stored
                        // session.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is only dismissed, with no message, and the user can try
                // again.
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(login);
    }

    @Override
    public void onClick(View v) {
        // Only the login button and the forgot password link use this listener, so any other id
        // here is the link.
        if (v.getId() == R.id.btn_login)
            attemptLogin();
        else
            startActivity(new Intent(getBaseContext(), ForgetPasswordActivity.class));
    }
}
