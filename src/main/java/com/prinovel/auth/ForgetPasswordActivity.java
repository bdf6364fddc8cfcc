/*
 * Starts a password reset from a mobile number: the number is checked on the device, posted to the
 * forget password endpoint, and on success stored in SessionManager before ResetPasswordActivity
 * opens. The submit button is disabled while the request runs and enabled again from both the
 * response and the error callback. A progress dialog built in onPostCreate covers the same span.
 */
package com.prinovel.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

public class ForgetPasswordActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private SessionManager session;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextInputLayout input_layout_mobile = findViewById(R.id.input_layout_mobile);
        final EditText et_mobile = findViewById(R.id.et_mobile);
        final Button btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces neither count as input nor reach the server.
                String contact = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    input_layout_mobile.setError(getResources().getString(R.string.error_field_required));
                } else if (!Validation.isValidPhoneNumber(contact)) {
                    input_layout_mobile.setError(getResources().getString(R.string.error_invalid_email));
                } else {
                    // Closes the soft keyboard before the request starts, leaving the dialog and
                    // reply toast unobscured.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_mobile.getWindowToken(), 0);
                    input_layout_mobile.setErrorEnabled(false);
                    // Blocks a second submission until a callback re-enables the button; both
                    // callbacks look the button up again by id.
                    btn_submit.setEnabled(false);
                    forgotPasswordReq(contact);
                }

            }
        });

        session = new SessionManager(getBaseContext());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    //    forget password request
    private void forgotPasswordReq(final String phone) {
        // phone is final so the response listener can still read it after this method returns.
        dialog.show();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest signIn = new JsonObjectRequest(Request.Method.POST, "https://www.storefront.example/index.php/api/lpapi_v2/forgetpassword", jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                findViewById(R.id.btn_submit).setEnabled(true);
                try {
                    Log.e(TAG, "" + response.toString());
                    // Here status is read as a JSON boolean, unlike the string comparison used by
                    // the other requests; a status that is neither a boolean nor the string "true"
                    // or "false" throws and only prints a trace, skipping the toast.
                    if (response.getBoolean("status")) {
                        // The phone number fills all five login session values, and the reset
                        // screen opens only on success.
                        session.setLoginSession(phone, phone, phone, phone, phone);
                        startActivity(new Intent(getBaseContext(), ResetPasswordActivity.class));
                    }
                    // The server message is shown for both outcomes.
                    Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
                // On a network or HTTP error nothing is shown beyond closing the dialog and
                // re-enabling the button.
                findViewById(R.id.btn_submit).setEnabled(true);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(signIn);
    }
}
