/*
 * Lists a product's sizes in a horizontal row on the detail screen. Each cell shows the unit and
 * tag with the sale price. A tap starts ProductDetailActivity with the tapped variant's ProductDTO
 * under "list", so the detail screen shows that size. Unlike SearchAdapter, no position extra is
 * sent.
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
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.activity.ProductDetailActivity;
import com.prinovel.model.ProductDTO;

import java.util.ArrayList;

/**
 * The horizontal row of a product's sizes on the detail screen; a tap opens that size's detail.
 */
public class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ProductDTO> list;

    public VariantAdapter(Context context, ArrayList<ProductDTO> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_variant, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // getUnit and getTag must both be non-null, because concat is called on the one and with
        // the other.
        ProductDTO dto = list.get(i);
        // Unit and tag read as one size, e.g. "500" and "ml" give "500 ml".
        holder.tv_size.setText(dto.getUnit().concat(" ").concat(dto.getTag()));
        // The rupee sign followed by the sale price as getSale_price returns it, with no rounding
        // or formatting.
        holder.tv_price.setText("\u20B9" + dto.getSale_price());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_size, tv_price;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_price = itemView.findViewById(R.id.tv_price);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The variant is read at tap time by adapter position, so the product sent
                    // matches the cell that was tapped.
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                }
            });
        }
    }
}
