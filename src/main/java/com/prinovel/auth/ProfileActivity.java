/*
 * Loads the stored first name, last name and mail into three fields, checks them when submit is
 * tapped, and posts them with the session user id to the update-profile endpoint. onCreate wires
 * the views and the button, while the progress dialog is built in onPostCreate, which Android runs
 * after onCreate and before any click, so the request code can always show it. When the answer's
 * status is true, the user object it returns is written back through
 * SessionManager.setLoginSession and the screen closes. The server's message is shown as a toast
 * for any answer that parses.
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
import com.prinovel.utils.EndPoints;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Edits first name, last name and mail; the saved values go into the login session, so the
 * account hub shows them on return.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Runtime simple class name, used as the log tag for the raw server answer.
     */
    private final String TAG = getClass().getSimpleName();
    private EditText et_first_name, et_last_name, et_email;
    private SessionManager session;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_email = findViewById(R.id.et_email);

        session = new SessionManager(this);
        // A fresh map read from SharedPreferences; with no stored user the names and mail come
        // back as empty strings, so the fields start blank rather than showing null.
        HashMap<String, String> user = session.getLoginSession();
        et_first_name.setText(user.get("first_name"));
        et_last_name.setText(user.get("last_name"));
        et_email.setText(user.get("email"));

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptUpdate();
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

    private void attemptUpdate() {
        // Old errors are cleared so only the check that fails on this tap shows one; last name
        // never gets an error because it is never required.
        et_first_name.setError(null);
        et_email.setError(null);

        // Trimmed, so a field holding only spaces counts as empty and is rejected below.
        String firstName = et_first_name.getText().toString().trim();
        String lastName = et_last_name.getText().toString().trim();
        String email = et_email.getText().toString().trim();

        // First name is checked before mail, so with both empty only the first-name field shows
        // the error and takes focus.
        if (TextUtils.isEmpty(firstName)) {
            et_first_name.setError(getString(R.string.error_field_required));
            et_first_name.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            et_email.setError(getString(R.string.error_field_required));
            et_email.requestFocus();
        } else {
            // The user id is read from the session at send time; with no stored user it is "0".
            updateProfileReq(session.getLoginSession().get("user_id"), firstName, lastName, email);
        }
    }

    private void updateProfileReq(String userId, String firstName, String lastName, String email) {
        // Shown before the request is queued and dismissed in both the success and error
        // listeners.
        dialog.show();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("first_name", firstName);
            jObject.put("last_name", lastName);
            jObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest profile = new JsonObjectRequest(Request.Method.POST, EndPoints.UPDATE_PROFILE, jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                dialog.dismiss();
                try {
                    // A missing status or result key throws JSONException into the catch below, so
                    // nothing is saved and no toast appears, though the dialog is already
                    // dismissed.
                    if (response.getBoolean("status")) {
                        JSONObject user = response.getJSONObject("result");
                        // The server's copy replaces the whole stored user, including mobile,
                        // which this screen does not edit but must pass again because
                        // setLoginSession writes all five values.
                        session.setLoginSession(user.getString("user_id"), user.getString("first_name"),
                                user.getString("last_name"), user.getString("mobile"), user.getString("email"));
                        finish();
                    }
                    // Runs for both true and false status; it uses the application context because
                    // finish may already have been called above.
                    Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the dialog closes; the typed values stay in the
                // fields for another try.
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(profile);
    }
}
