/*
 * Supplies the rows of a pack-size chooser, each showing the unit and tag together with the sale
 * price. getView reuses convertView and keeps its views in a holder stored in the view's tag. The
 * constructor is package-private, so only classes in this package can create the adapter.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.model.ProductDTO;

import java.util.ArrayList;

public class DialogPackAdapter extends ArrayAdapter<ProductDTO> {

    private Context context;
    private ArrayList<ProductDTO> list;

    DialogPackAdapter(@NonNull Context context, ArrayList<ProductDTO> list) {
        // Passing the list to super makes getCount and getItem read the same list that getView
        // reads.
        super(context, R.layout.item_pack_size, list);
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its holder is stored with setTag; a recycled row gets its
        // holder back from the tag and skips findViewById.
        if (convertView == null) {
            View view;
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_pack_size, parent, false);
            holder.tv_size = view.findViewById(R.id.tv_size);
            holder.tv_price = view.findViewById(R.id.tv_price);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductDTO productDTO = list.get(position);
        // Example: unit "1" and tag "kg" give "1 kg"; String.concat throws if either is null.
        holder.tv_size.setText(productDTO.getUnit().concat(" ").concat(productDTO.getTag()));
        holder.tv_price.setText(productDTO.getSale_price());

        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_size, tv_price;
    }
}
