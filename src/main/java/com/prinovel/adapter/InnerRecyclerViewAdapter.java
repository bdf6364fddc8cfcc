/*
 * Binds each ProductDTO's category name and category image into one cell of the
 * item_inner_category layout; it has no click handling of its own. The constructor is
 * package-private, so only code in this package creates it. The list it receives is read by
 * reference on every bind.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.model.ProductDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the subcategory grid of a dashboard category card. A tap on a cell is handled by
 * the RecyclerItemClickListener that MainListRVAdapter puts on the grid.
 */
public class InnerRecyclerViewAdapter extends RecyclerView.Adapter<InnerRecyclerViewAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ProductDTO> list;

    /**
     * The list is kept as given, so the owner's changes show after it notifies this adapter.
     */
    InnerRecyclerViewAdapter(Context context, ArrayList<ProductDTO> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inner_category, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        ProductDTO dto = list.get(i);
        holder.tv_title.setText(dto.getCategoryName());
        // Picasso loads asynchronously and replaces any earlier load aimed at this recycled
        // ImageView.
        Picasso.with(context).load(dto.getCategoryImg()).into(holder.iv_image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_image;
        TextView tv_title;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
