package com.prinovel.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinovel.R;
import com.prinovel.model.ImageDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The pictures of the "list" extra (ArrayList of ImageDTO) full screen, one a page.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        ArrayList<ImageDTO> list = (ArrayList<ImageDTO>) getIntent().getSerializableExtra("list");
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter(this, list));
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ImageDTO> list;

        ImagePagerAdapter(Context context, ArrayList<ImageDTO> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_product_detail, container, false);
            ImageView imageView = view.findViewById(R.id.image_preview);
            ImageDTO dto = list.get(position);
            if (dto.getUrl() != null && !dto.getUrl().isEmpty())
                Picasso.with(context).load(dto.getUrl()).into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
