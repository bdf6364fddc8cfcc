/*
 * Lists the user's addresses through SelectAddressAdapter, whose selected_position marks the
 * checked row. The list is fetched again on every onResume, which covers both the first start and
 * the return from AddressActivity. Each fetch resets the check to the first row. The deliver
 * button copies the checked address into the session with setUserAddress and finishes, so the
 * screen underneath reads the address from the session. With no addresses, the button only asks
 * the user to add one.
 */
package com.prinovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.adapter.SelectAddressAdapter;
import com.prinovel.model.AddressDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delivery address choice: the user's addresses, one of them checked. "Deliver here" keeps the
 * checked one in the session and returns to checkout; new addresses are added in the address book.
 */
public class SelectAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private SessionManager session;
    /**
     * Shared by reference with the adapter; filled here and announced with notifyDataSetChanged.
     */
    private ArrayList<AddressDTO> list;
    private SelectAddressAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progress_address);
        RecyclerView recyclerView = findViewById(R.id.recycler_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new SelectAddressAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_deliver).setOnClickListener(this);

        session = new SessionManager(getBaseContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after the address book, where addresses may have been added or deleted.
        getAddressReq(session.getLoginSession().get("user_id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                startActivity(new Intent(getBaseContext(), AddressActivity.class));
                break;
            case R.id.btn_deliver:
                // Guards the get below, since position 0 has no row when the list is empty.
                if (list.isEmpty()) {
                    Toast.makeText(getBaseContext(), "Please add an address", Toast.LENGTH_SHORT).show();
                } else {
                    // The adapter moves selected_position when the user checks another row; each
                    // reload sets it back to 0.
                    AddressDTO dto = list.get(adapter.selected_position);
                    // Every field is copied, because later screens read the delivery address from
                    // the session rather than from this list.
                    session.setUserAddress(dto.getId(), dto.getName(), dto.getBuilding(), dto.getLocality(),
                            dto.getLandmark(), dto.getCity(), dto.getState(), dto.getPinCode(), dto.getMobile());
                    finish();
                }
                break;
        }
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
                            // Cleared before the status check, so a false status shows an empty
                            // list and the deliver button falls back to its toast.
                            list.clear();
                            // The first address is checked again, as the list may have shrunk.
                            adapter.selected_position = 0;
                            if (response.getBoolean("status")) {
                                JSONArray array = response.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    // Parsing goes through AddressActivity.toAddress, so this
                                    // screen and the address book build AddressDTO the same way.
                                    list.add(AddressActivity.toAddress(array.getJSONObject(i)));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A malformed entry ends parsing here; the rows added before it stay
                            // in the list.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed request keeps whatever rows the previous load left.
                progressBar.setVisibility(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
