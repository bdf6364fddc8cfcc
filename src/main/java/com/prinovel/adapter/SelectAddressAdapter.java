/*
 * Shows a list of AddressDTO entries as rows in a RecyclerView, with a radio button marking one
 * chosen address. The selection lives only in selected_position, which is public so the host can
 * read the chosen index; row clicks update it, and each bind derives the radio state from it.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.model.AddressDTO;

import java.util.ArrayList;

public class SelectAddressAdapter extends RecyclerView.Adapter<SelectAddressAdapter.ViewHolder> {

    /**
     * Starts at 0, so the first address is selected by default.
     */
    public int selected_position = 0;
    private Context context;
    private ArrayList<AddressDTO> list;

    public SelectAddressAdapter(Context context, ArrayList<AddressDTO> list) {
        this.context = context;
        this.list = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name, tv_location, tv_landmark, tv_city, tv_mobile;
        private RadioButton radio_address;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_location = view.findViewById(R.id.tv_location);
            tv_landmark = view.findViewById(R.id.tv_landmark);
            tv_city = view.findViewById(R.id.tv_city);
            tv_mobile = view.findViewById(R.id.tv_mobile);
            radio_address = view.findViewById(R.id.radio_address);

            // Rebinds the previously selected row first so its radio clears, then stores and
            // rebinds the tapped row so its radio is checked. For example, with row 0 selected, a
            // tap on row 2 rebinds rows 0 and 2.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(selected_position);
                    selected_position = getAdapterPosition();
                    notifyItemChanged(selected_position);
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_address, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AddressDTO dto = list.get(position);

        holder.tv_name.setText(dto.getName());
        holder.tv_location.setText(dto.getBuilding().concat(", ").concat(dto.getLocality()));
        holder.tv_city.setText((dto.getCity()).concat(", ").concat(dto.getState()).concat(" ").concat(dto.getCountry()).concat(" - ").concat(dto.getPinCode()));
        holder.tv_mobile.setText(dto.getMobile());

        // The landmark line gets a "Near " prefix only when the landmark is non-empty; otherwise
        // it is hidden, so a recycled row does not keep an old landmark.
        if (!dto.getLandmark().isEmpty()) {
            holder.tv_landmark.setText("Near " + dto.getLandmark());
            holder.tv_landmark.setVisibility(View.VISIBLE);
        } else {
            holder.tv_landmark.setVisibility(View.GONE);
        }

        // The radio state is recomputed on every bind, so the selected row is checked and every
        // other bound row is cleared.
        holder.radio_address.setChecked(selected_position == position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
