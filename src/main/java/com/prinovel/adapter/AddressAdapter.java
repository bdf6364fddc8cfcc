/*
 * Shows the user's saved addresses in a RecyclerView, with each row giving the name, mobile,
 * building and locality, city, pin code and state, and an optional landmark. The edit button
 * passes the row's adapter position to the ButtonClick callback and does nothing else here. The
 * delete button builds a JSON body holding the address id and POSTs it through the app-wide Volley
 * queue while a progress dialog is up. The row leaves the list only when the server answers with
 * status true, and the server's message is toasted either way. The list is kept by reference, so a
 * removal also changes the caller's list.
 */
package com.prinovel.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prinovel.R;
import com.prinovel.interfaces.ButtonClick;
import com.prinovel.model.AddressDTO;
import com.prinovel.utils.AppController;
import com.prinovel.utils.EndPoints;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    /**
     * Held by reference, not copied, so removals in the delete response also change the list the
     * caller passed in.
     */
    private ArrayList<AddressDTO> list;
    private Context context;
    /**
     * One dialog serves every delete request: it is shown before each request is queued and
     * dismissed in both the success and the error listener.
     */
    private ProgressDialog dialog;
    private ButtonClick buttonClick;

    public AddressAdapter(Context context, ArrayList<AddressDTO> list, ButtonClick buttonClick) {
        this.context = context;
        this.list = list;
        this.buttonClick = buttonClick;

        // The dialog is built on the adapter's context, so that context must be one that can show
        // a dialog, such as an Activity.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AddressDTO addressDTO = list.get(position);
        holder.tv_name.setText(addressDTO.getName());
        holder.tv_mobile.setText(addressDTO.getMobile());
        // Example: building "B" and locality "L" give "B, L"; String.concat throws on a null
        // argument or receiver, so both fields must be non-null.
        holder.tv_location.setText(addressDTO.getBuilding().concat(", ").concat(addressDTO.getLocality()));
        // Example: city "C", pin "P" and state "S" give "C, P - S".
        holder.tv_city.setText(addressDTO.getCity().concat(", ").concat(addressDTO.getPinCode()).concat(" - ").concat(addressDTO.getState()));
        // Both branches set the visibility because holders are recycled, and a row that once
        // showed a landmark would otherwise keep it; an empty landmark removes the view from the
        // layout entirely.
        if (!addressDTO.getLandmark().isEmpty()) {
            holder.tv_landmark.setVisibility(View.VISIBLE);
            holder.tv_landmark.setText("Near " + addressDTO.getLandmark());
        } else {
            holder.tv_landmark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_location;
        private TextView tv_city;
        private TextView tv_mobile;
        private Button btn_edit;
        private Button btn_delete;
        private TextView tv_landmark;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_location = view.findViewById(R.id.tv_location);
            tv_landmark = view.findViewById(R.id.tv_landmark);
            tv_city = view.findViewById(R.id.tv_city);
            tv_mobile = view.findViewById(R.id.tv_mobile);
            btn_edit = view.findViewById(R.id.btn_edit);
            btn_delete = view.findViewById(R.id.btn_delete);
            // Both buttons share this holder as their listener, and onClick tells them apart by
            // view id.
            btn_edit.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_edit:
                    // Only the position is passed, so the callback must look the address up in its
                    // own copy of the list.
                    buttonClick.onButtonClicked(getAdapterPosition());
                    break;
                case R.id.btn_delete:
                    JSONObject object = new JSONObject();
                    try {
                        // The position is read at click time, so it takes into account any rows
                        // already removed and notified.
                        object.put("id", list.get(getAdapterPosition()).getId());
                        // The position is passed along because the response arrives later and must
                        // know which row to drop.
                        deleteAddressReq(object, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void deleteAddressReq(JSONObject object, int pos) {
        dialog.setMessage("Please wait..");
        dialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EndPoints.DELETE_ADDRESS, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                dialog.dismiss();
                try {
                    if (response.getBoolean("status")) {
                        // The position captured at click time is used as is to remove the row;
                        // removing by index shifts every later row up by one.
                        list.remove(pos);
                        notifyItemRemoved(pos);
                        // Rebinds the rows from pos onward so that they pick up their shifted
                        // positions.
                        notifyItemRangeChanged(pos, list.size());
                    }
                    // The server's message is toasted whether status was true or false.
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network or HTTP error the dialog closes without any message, and the list
                // stays unchanged.
                dialog.dismiss();
            }
        });
        Log.e(TAG, jsonObjectRequest.toString());
        // Volley delivers both listeners on the main thread, so they can touch the list and the
        // views directly.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
