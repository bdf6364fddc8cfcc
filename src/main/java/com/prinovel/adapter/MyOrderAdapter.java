/*
 * Shows each OrderDTO as a card with its status, delivery date, order number, placed date, rounded
 * total and a row of product thumbnails. Status, delivery time and product lines come from JSON
 * arrays inside the order, and the cancel flag checked last overrides the status text and colour.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.model.OrderDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {

    public Context context;
    private ArrayList<OrderDTO> list;

    public MyOrderAdapter(Context context, ArrayList<OrderDTO> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_order, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Recycled holders still carry the previous order's thumbnails, so they are cleared before
        // new ones are added.
        holder.li_image.removeAllViews();
        OrderDTO dto = list.get(i);
        int qty;
        double price = 0;

        try {
            // Only the first delivery status entry is used; "pending" reads as "Order Placed", and
            // other values have underscores turned into spaces, so "out_for_delivery" becomes "out
            // for delivery".
            if (dto.getDelivery_status().getJSONObject(0).getString("status").equalsIgnoreCase("pending"))
                holder.tv_status.setText("Order Placed");
            else
            holder.tv_status.setText(dto.getDelivery_status().getJSONObject(0).getString("status").replaceAll("_", " "));

            // A JSON null time reads back as the text "null", so it is taken as no time too.
            if (dto.getDelivery_status().getJSONObject(0).isNull("delivery_time") || TextUtils.isEmpty(dto.getDelivery_status().getJSONObject(0).getString("delivery_time")))
                holder.tv_delivery_date.setText("");
            else
                holder.tv_delivery_date.setText("Delivered on\n"+dto.getDelivery_status().getJSONObject(0).getString("delivery_time"));

            for (int j=0; j<dto.getProduct_details().length(); j++) {
                // A quantity given as the text "null" counts as 1. Each line adds price times qty
                // minus its coupon discount: price 250, qty 2 and coupon 50 add 450.
                qty = (!dto.getProduct_details().getJSONObject(j).getString("qty").equals("null")) ? dto.getProduct_details().getJSONObject(j).getInt("qty") : 1;
                price = price+(dto.getProduct_details().getJSONObject(j).getDouble("price")*qty);
                price = price - dto.getProduct_details().getJSONObject(j).getDouble("coupon_discount");

                ImageView imageView = new ImageView(context);
                // Thumbnails are 200 px high with wrapped width, and adjustViewBounds lets the
                // width follow the image's aspect ratio.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200);
                params.leftMargin = 6;
                params.rightMargin = 6;
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true);
                holder.li_image.addView(imageView);
                Picasso.with(context).load(dto.getProduct_details().getJSONObject(j).getString("image")).into(imageView);
            }

        }catch (JSONException e){e.printStackTrace();}

        // These run after the try, so they are set even when the JSON fails; in that case price
        // holds only the lines summed before the failure.
        holder.tv_order_no.setText("Order No: "+dto.getSale_code());
        // Math.round gives the nearest whole rupee, so 449.5 shows as 450; the item count is the
        // number of product lines.
        holder.tv_price.setText("\u20B9 " +Math.round(price)+" / "+dto.getProduct_details().length()+" items");
        holder.tv_order_date.setText("Placed on " +dto.getSale_datetime());

        // A cancel request replaces the status text set above and turns it red; any other order is
        // shown in green.
        if (dto.getCancel_request() == 1){
            holder.tv_status.setText("Cancelled");
            holder.tv_status.setTextColor(Color.RED);
        } else holder.tv_status.setTextColor(Color.GREEN);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_status,tv_order_no, tv_order_date, tv_price,tv_delivery_date;
        private LinearLayout li_image;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_status = itemView.findViewById(R.id.tv_status);
            tv_order_no = itemView.findViewById(R.id.tv_order_no);
            tv_order_date = itemView.findViewById(R.id.tv_order_date);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_delivery_date = itemView.findViewById(R.id.tv_delivery_date);
            li_image = itemView.findViewById(R.id.li_image);
        }
    }
}
