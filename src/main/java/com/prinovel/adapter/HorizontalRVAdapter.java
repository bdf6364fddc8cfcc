/*
 * Binds a list of ProductDTO items into horizontal product cards showing an image, title, sale and
 * purchase price, a discount badge and a favourite icon. The list is swapped in through setData,
 * and tapping a card opens ProductDetailActivity with that product and its position. The favourite
 * icon keeps its on/off state in the view tag: onBindViewHolder sets it from the product and the
 * click listener flips it.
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

public class HorizontalRVAdapter extends RecyclerView.Adapter<HorizontalRVAdapter.MyViewHolder> {

    public Context context;
    /**
     * Starts empty, so getItemCount returns zero until setData is first called.
     */
    private ArrayList<ProductDTO> list = new ArrayList<>();

    HorizontalRVAdapter(Context context){
        this.context = context;
    }

    /**
     * Only a different list object triggers a refresh; passing the same list again, even after its
     * contents changed, does nothing.
     */
    public void setData(ArrayList<ProductDTO> list) {
        if (this.list != list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_horizontal_rv, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int i) {
        final ProductDTO dto = list.get(i);
        // Picasso loads the image into the holder's ImageView, which the RecyclerView reuses as
        // rows scroll.
        Picasso.with(context).load(dto.getProductImg()).into(holder.imageView);
        holder.tv_title.setText(dto.getTitle());

        holder.tv_price.setText(dto.getSale_price());
        holder.tv_p_price.setText("\u20B9"+dto.getPurchase_price());

        // The prices are compared as strings, so the purchase price is hidden only when both texts
        // match exactly; "499" and "499.00" would both show.
        if (dto.getSale_price().equals(dto.getPurchase_price())){
            holder.tv_p_price.setVisibility(View.GONE);
        }else holder.tv_p_price.setVisibility(View.VISIBLE);

        // A discount type of "amount" shows a rupee value and any other type a percentage, so
        // discount "50" gives "₹50\nOFF" or "50%\nOFF".
        if (dto.getDiscount_type().equals("amount"))
            holder.tv_discount.setText("\u20B9"+dto.getDiscount()+"\nOFF");
        else
            holder.tv_discount.setText(dto.getDiscount()+"%\nOFF");

        // The badge is hidden only for the exact text "0"; a value like "0.0" still shows.
        if (dto.getDiscount().equals("0")){
            holder.tv_discount.setVisibility(View.GONE);
        }else {
            holder.tv_discount.setVisibility(View.VISIBLE);
        }

        // The tag mirrors the icon so the click listener can tell which state is shown; a rebind
        // resets both from the product.
        if (dto.getIsFavourite() == 1) {
            holder.iv_favourite.setTag(1);
            holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_red_24dp));
        } else {
            holder.iv_favourite.setTag(0);
            holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        }

        holder.iv_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click changes only the tag and icon, not the product object, so the next
                // bind shows dto.getIsFavourite() again.
                if ((int)holder.iv_favourite.getTag() == 0){
                    holder.iv_favourite.setTag(1);
                    holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_red_24dp));
                }else {
                    holder.iv_favourite.setTag(0);
                    holder.iv_favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView,iv_favourite;
        TextView tv_title,tv_price,tv_p_price,tv_discount;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_image);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_p_price = itemView.findViewById(R.id.tv_p_price);
            tv_discount = itemView.findViewById(R.id.tv_discount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // getAdapterPosition gives the holder's current row in list; the product goes
                    // in under the key "list", which requires ProductDTO to be Parcelable.
                    bundle.putParcelable("list", list.get(getAdapterPosition()));
                    bundle.putInt("position", getAdapterPosition());
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                }
            });

        }
    }
}
