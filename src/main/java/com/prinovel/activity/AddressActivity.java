package com.prinovel.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.adapter.AddressAdapter;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.AddressDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address book: the user's addresses, with add and edit through one form dialog. Delete is
 * done by AddressAdapter.
 */
public class AddressActivity extends AppCompatActivity implements ButtonClick {
    private final String TAG = getClass().getSimpleName();

    // The request keys of an address, in the order of the form's fields.
    private static final String[] KEYS = {"name", "mobile", "building", "locality", "landmark", "city", "state", "country", "pin_code"};

    private SessionManager session;
    private ArrayList<AddressDTO> list;
    private AddressAdapter adapter;
    private ProgressBar progressBar;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progress_address);
        RecyclerView recyclerView = findViewById(R.id.recycler_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new AddressAdapter(this, list, this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog(null);
            }
        });

        session = new SessionManager(getBaseContext());
        getAddressReq(session.getLoginSession().get("user_id"));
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
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    // Edit from a row.
    @Override
    public void onButtonClicked(int pos) {
        showAddressDialog(list.get(pos));
    }

    // An address row of getAddress.
    static AddressDTO toAddress(JSONObject json) throws JSONException {
        AddressDTO dto = new AddressDTO();
        dto.setId(json.getString("id"));
        dto.setName(json.getString("name"));
        dto.setMobile(json.getString("mobile"));
        dto.setBuilding(json.getString("building"));
        dto.setLocality(json.getString("locality"));
        dto.setLandmark(json.getString("landmark"));
        dto.setCity(json.getString("city"));
        dto.setState(json.getString("state"));
        dto.setCountry(json.getString("country"));
        dto.setPinCode(json.getString("pin_code"));
        return dto;
    }

    /**
     * The form for a new address (dto null) or for editing dto. Every field but the landmark is
     * required.
     */
    private void showAddressDialog(final AddressDTO dto) {
        View view = getLayoutInflater().inflate(R.layout.dialog_address, null);
        final EditText[] fields = {view.findViewById(R.id.et_name), view.findViewById(R.id.et_mobile),
                view.findViewById(R.id.et_building), view.findViewById(R.id.et_locality),
                view.findViewById(R.id.et_landmark), view.findViewById(R.id.et_city),
                view.findViewById(R.id.et_state), view.findViewById(R.id.et_country),
                view.findViewById(R.id.et_pin_code)};
        if (dto != null) {
            String[] values = {dto.getName(), dto.getMobile(), dto.getBuilding(), dto.getLocality(), dto.getLandmark(),
                    dto.getCity(), dto.getState(), dto.getCountry(), dto.getPinCode()};
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText(values[i]);
            }
        }
        final AlertDialog formDialog = new AlertDialog.Builder(this)
                .setTitle(dto == null ? "Add address" : "Edit address")
                .setView(view)
                .create();
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                View focusView = null;
                try {
                    object.put("userId", session.getLoginSession().get("user_id"));
                    if (dto != null)
                        object.put("id", dto.getId());
                    for (int i = 0; i < fields.length; i++) {
                        String value = fields[i].getText().toString().trim();
                        if (TextUtils.isEmpty(value) && !KEYS[i].equals("landmark")) {
                            fields[i].setError(getString(R.string.error_field_required));
                            if (focusView == null)
                                focusView = fields[i];
                        }
                        object.put(KEYS[i], value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (focusView != null)
                    focusView.requestFocus();
                else
                    saveAddressReq(object, formDialog);
            }
        });
        formDialog.show();
    }

    private void getAddressReq(String user_id) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.GET_ADDRESS, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        progressBar.setVisibility(View.GONE);
                        try {
                            list.clear();
                            if (response.getBoolean("status")) {
                                JSONArray array = response.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(toAddress(array.getJSONObject(i)));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the form. On a true status the form closes and the list reloads; the server's message
     * is shown either way.
     */
    private void saveAddressReq(JSONObject object, final AlertDialog formDialog) {
        dialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.SAVE_ADDRESS, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        dialog.dismiss();
                        try {
                            if (response.getBoolean("status")) {
                                formDialog.dismiss();
                                getAddressReq(session.getLoginSession().get("user_id"));
                            }
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
