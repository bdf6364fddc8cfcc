/*
 * Feeds a ViewPager with one page per ProductDTO, each page an inflated layout whose image view
 * Picasso fills from the product's image URL. setData swaps the backing list and, with
 * getItemPosition always answering POSITION_NONE, makes the pager rebuild every page.
 * instantiateItem returns the page view itself as the key object, which isViewFromObject and
 * destroyItem both rely on.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinovel.R;
import com.prinovel.model.ProductDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    public Context context;
    /**
     * Starts empty, so a pager built with the one-argument constructor shows zero pages until
     * setData is called.
     */
    private ArrayList<ProductDTO> list = new ArrayList<>();

    ViewPagerAdapter(Context context) {
        this.context = context;
    }

    ViewPagerAdapter(Context context, ArrayList<ProductDTO> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(ArrayList<ProductDTO> list) {
        // Only a different list object triggers a refresh; changing the same instance in place and
        // passing it back notifies nothing.
        if (this.list != list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    // After setData the pages shown belong to the old list, so each one is built again.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_viewpager_main, container, false);
        ImageView imageView = view.findViewById(R.id.image_preview);
        ProductDTO dto = list.get(position);
        if (dto.getProductImg() != null && !dto.getProductImg().isEmpty())
            Picasso.with(context).load(dto.getProductImg()).into(imageView);
        container.addView(view);
        return view;
    }
}
