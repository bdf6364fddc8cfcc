/*
 * Binds one search hint per ProductDTO into the item_search layout: product image, title and
 * category name. Tapping a row starts ProductDetailActivity with the tapped product as a
 * Parcelable under "list" and its position under "position". The list belongs to the caller and is
 * read on every bind and every tap.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.activity.ProductDetailActivity;
import com.prinovel.model.ProductDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Search hints: a row per product with its picture, title and category name. A tap opens the
 * product's detail.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    /**
     * Used both for Picasso and to start the detail activity, so an Activity context is expected.
     */
    public Context context;
    // The caller's list; the search screen fills it and notifies this adapter.
    private ArrayList<ProductDTO> list;

    public SearchAdapter(Context context, ArrayList<ProductDTO> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        ProductDTO dto = list.get(i);
        Picasso.with(context).load(dto.getProductImg()).into(holder.imageView);
        holder.tv_title.setText(dto.getTitle());
        holder.tv_category.setText(dto.getCategoryName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tv_title, tv_category;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_category = itemView.findViewById(R.id.tv_category);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen takes the product under "list", as from the other lists.
                    Bundle bundle = new Bundle();
                    // getAdapterPosition gives the row's current place, so the tap maps to the
                    // right product even after rows above it have changed.
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    bundle.putInt("position", getAdapterPosition());
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                }
            });
        }
    }
}
