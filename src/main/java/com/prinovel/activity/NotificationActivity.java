/*
 * Loads the logged-in user's notifications once, from onCreate, and lists them through
 * NotificationAdapter, which shares this activity's list. getNotificationReq posts the user id. On
 * a true status it replaces the list contents with one NotificationDTO per result entry and
 * redraws the adapter. A false status only toasts the server's message. The ItemTouchHelper
 * callback handles left swipes: it removes the row through the adapter and keeps the item and its
 * index for the snackbar's undo. The progress bar is shown when the request is queued and hidden
 * on every reply path.
 */
package com.prinovel.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.prinovel.adapter.NotificationAdapter;
import com.prinovel.model.NotificationDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.AppController;
import com.prinovel.utils.DividerItemDecoration;
import com.prinovel.utils.EndPoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's notifications from the server. A row swiped to the left is taken off the list, and
 * the snackbar's undo puts it back at its place.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Tag for the request and response logs below.
     */
    private final String TAG = this.getClass().getSimpleName();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Shared with the adapter by reference, so code here fills or clears it and then notifies the
     * adapter rather than handing over a new list.
     */
    private ArrayList<NotificationDTO> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_notification);

        progressBar = findViewById(R.id.progress_notification);
        recyclerView = findViewById(R.id.recycler_notification);
        recyclerView.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext(), LinearLayoutManager.VERTICAL));

        list = new ArrayList<>();
        adapter = new NotificationAdapter(this, list);
        recyclerView.setAdapter(adapter);

        // Only the row's foreground moves with the finger, uncovering the red background under it.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Drag flags are 0 in the constructor above, so a move is never started and always
            // refused.
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Undo puts the item back at this same index: swiping the third row (index 2) and
                // pressing undo restores it as index 2.
                final int deletedIndex = viewHolder.getAdapterPosition();
                // Read from the list before removeItem, so the undo listener still holds the
                // object after the row is gone.
                final NotificationDTO deletedItem = list.get(deletedIndex);
                // Only the adapter's rows change here; this callback sends no request to the
                // server.
                adapter.removeItem(deletedIndex);

                Snackbar snackbar = Snackbar.make(recyclerView, "Notification removed", Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.restoreItem(deletedItem, deletedIndex);
                    }
                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The cast holds because this helper is attached only to the recycler whose
                // adapter is NotificationAdapter.
                View foregroundView = ((NotificationAdapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Resets the offset that onChildDraw gave the foreground, so a recycled row is not
                // drawn half swiped.
                getDefaultUIUtil().clearView(((NotificationAdapter.ViewHolder) viewHolder).viewForeground);
            }
        }).attachToRecyclerView(recyclerView);

        // The id is read from the login session's "user_id" entry.
        getNotificationReq(new SessionManager(getBaseContext()).getLoginSession().get("user_id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts {"userId": uid} to the notification endpoint. Volley delivers the reply on the main
     * thread, where the list and views are touched.
     */
    public void getNotificationReq(String uid) {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put throws only for a null key or a non-finite number, neither of which
            // occurs here.
            jsonObject.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, EndPoints.GET_NOTIFICATION, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            progressBar.setVisibility(View.GONE);
                            // A reply without "status", or an entry missing "title", "notify_type"
                            // or "created", throws JSONException and ends in the catch below.
                            if (response.getBoolean("status")) {
                                // Cleared only on a true status, so a failed reply leaves the rows
                                // already shown.
                                list.clear();
                                JSONArray result = response.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject obj = result.getJSONObject(i);
                                    NotificationDTO dto = new NotificationDTO();
                                    dto.setTitle(obj.getString("title"));
                                    dto.setNotify_type(obj.getString("notify_type"));
                                    dto.setIsCreated(obj.getString("created"));
                                    list.add(dto);
                                }
                                // One full redraw after the loop instead of a notify per added
                                // item.
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getBaseContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show nothing to the user; only the progress bar is
                // hidden.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }
}
