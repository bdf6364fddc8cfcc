package com.prinovel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.prinovel.model.ProductDTO;

import java.util.ArrayList;

// PLACEHOLDER: written in full with its job's issue.
public class VariantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public VariantAdapter(Context context, ArrayList<ProductDTO> list) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
