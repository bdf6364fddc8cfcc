/*
 * Shows the items of an order as a read-only list, each with its image, title, a "price X
 * quantity" line and a line total. The total is the sale price parsed as a double and multiplied
 * by the quantity, or a green "Free" when the price is 0. No clicks are handled.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.MyViewHolder> {
    public Context context;
    private ArrayList<ProductDTO> list;

    public DeliveryAdapter(Context context, ArrayList<ProductDTO> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        ProductDTO productDTO = list.get(position);
        Picasso.with(context).load(productDTO.getProductImg()).into(holder.imageView);
        holder.tv_title.setText(productDTO.getTitle());
        // Example: sale price "120" and quantity 3 show "120 X 3".
        holder.tv_price.setText(productDTO.getSale_price() + " X " + productDTO.getQuantity());
        // Double.valueOf throws NumberFormatException if the sale price is not numeric.
        if (Double.valueOf(list.get(position).getSale_price()) == 0) {
            holder.tv_total.setTextColor(Color.GREEN);
            holder.tv_total.setText("Free");
        } else {
            // The double product is joined to the string with Java's default formatting, so 120 ×
            // 3 shows as "₹360.0"; the color is reset because recycled rows may still be green
            // from a free item.
            holder.tv_total.setText("₹" + Double.valueOf(list.get(position).getSale_price()) * productDTO.getQuantity());
            holder.tv_total.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tv_title, tv_price, tv_total;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            tv_title = view.findViewById(R.id.tv_title);
            tv_price = view.findViewById(R.id.tv_price);
            tv_total = view.findViewById(R.id.tv_total);
        }
    }
}
