/*
 * Builds a home feed in which each row is a list of ProductDTO, and the first product's view type
 * picks the row layout. Type 0 is an auto-scrolling image pager with a dot indicator, 1 an
 * expandable category card holding a three-column grid, 2 a single banner image, and any other
 * value a horizontal product strip backed by HorizontalRVAdapter. getItemViewType and
 * onBindViewHolder both read element 0 of a row, so every row must be non-empty. Taps on grid
 * cells, the banner, the image and the view-all button store a category in the SessionManager and
 * start a category, product list or detail screen. The dot indicator lives in the adapter fields
 * dots and dotsCount, which setDotsUI writes and the pager's page-change listener reads.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.prinovel.R;
import com.prinovel.activity.CategoryLocalActivity;
import com.prinovel.activity.ProductDetailActivity;
import com.prinovel.activity.ProductListActivity;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;
import com.prinovel.utils.PageTransformer;
import com.prinovel.utils.RecyclerItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainListRVAdapter extends RecyclerView.Adapter<MainListRVAdapter.ViewHolder> {

    public Context context;

    private ArrayList<ArrayList<ProductDTO>> list;
    private SessionManager session;
    /**
     * Filled by setDotsUI for the pager row bound most recently, and read by the page-change
     * listener of each pager holder.
     */
    private ImageView[] dots;
    private int dotsCount;

    public MainListRVAdapter(Context context, ArrayList<ArrayList<ProductDTO>> list, SessionManager session){
        this.context = context;
        this.list = list;
        this.session = session;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        // i is the value returned by getItemViewType, the first product's view type, so the layout
        // matches the branch onBindViewHolder takes.
        if (i == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_list_viewpager, viewGroup, false);
        } else if (i == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_list, viewGroup, false);
        } else if (i == 2){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_list_banner, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_list_recyler, viewGroup, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        // A row is rebound as a whole from its list; only the first product decides how the row is
        // drawn.
        ProductDTO dto = list.get(i).get(0);
        if (dto.getViewType() == 0){
            viewHolder.pagerAdapter.setData(list.get(i));
            // The row's size is the page count; it is at least one, because element 0 was just
            // read.
            setDotsUI(viewHolder.pager_indicator, list.get(i).size());
        } else if (dto.getViewType() == 1){

            viewHolder.tv_title.setText(dto.getTitle());
            viewHolder.tv_discount.setText(dto.getDiscount());

            Picasso.with(context).load(dto.getProductImg()).into(viewHolder.iv_image);

            // INVISIBLE keeps the badge's space in the layout, so the card does not shift when
            // there is no discount.
            if (TextUtils.isEmpty(dto.getDiscount()))
                viewHolder.tv_discount.setVisibility(View.INVISIBLE);
            else
                viewHolder.tv_discount.setVisibility(View.VISIBLE);

            // A new inner adapter and grid manager are created on each bind, so the grid shows
            // this row's products even in a recycled holder.
            InnerRecyclerViewAdapter adapter = new InnerRecyclerViewAdapter(context, list.get(i));
            viewHolder.cardRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            viewHolder.cardRecyclerView.setAdapter(adapter);
        } else if (dto.getViewType() == 2){
            Picasso.with(context).load(dto.getProductImg()).into(viewHolder.iv_image1);
        } else {
            viewHolder.horizontalAdapter.setData(list.get(i));
            // ORing in the flag keeps the existing paint flags and only adds underlining.
            viewHolder.tv_category.setPaintFlags(viewHolder.tv_category.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.tv_category.setText(list.get(i).get(0).getCategoryName());
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).get(0).getViewType();
    }


    /**
     * One holder class serves all four layouts; it looks up every widget and registers every
     * listener whatever the view type.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private AutoScrollViewPager viewPager;
        // Each holder keeps its own indicator, so a pager row's dots go into its own row.
        private LinearLayout pager_indicator;
        private ImageView iv_image,iv_image1;
        private ViewPagerAdapter pagerAdapter;
        private HorizontalRVAdapter horizontalAdapter;
        private TextView tv_title, tv_discount, tv_category;
        private ImageButton dropBtn;
        private RecyclerView cardRecyclerView,recyclerView;
        private CardView cardView;
        private TextView btn_view_all;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The constructor calls methods on the pager, both recycler views, the card, the
            // banner image and the view-all button without null checks, so every layout inflated
            // in onCreateViewHolder has to contain those ids.
            pager_indicator = itemView.findViewById(R.id.pager_indicator);

            viewPager = itemView.findViewById(R.id.view_pager);
            // With this library the first automatic scroll comes after 10000 ms and later ones
            // every 6000 ms, and each page animation runs five times longer than the default.
            viewPager.startAutoScroll(10000);
            viewPager.setInterval(6000);
            viewPager.setScrollDurationFactor(5);

            iv_image = itemView.findViewById(R.id.iv_image);
            iv_image1 = itemView.findViewById(R.id.iv_image1);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_discount = itemView.findViewById(R.id.tv_discount);
            dropBtn = itemView.findViewById(R.id.categoryExpandBtn);
            cardRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            cardView = itemView.findViewById(R.id.cardView);

            recyclerView = itemView.findViewById(R.id.recycler_hz);
            tv_category = itemView.findViewById(R.id.tv_category);
            btn_view_all = itemView.findViewById(R.id.btn_view_all);

            // The pager and strip adapters are created once per holder; binding only hands them
            // new data through setData.
            pagerAdapter = new ViewPagerAdapter(context);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageTransformer(false, new PageTransformer());

            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            horizontalAdapter = new HorizontalRVAdapter(context);
            recyclerView.setAdapter(horizontalAdapter);

            // getAdapterPosition picks the outer row and position the tapped grid cell; the screen
            // receives position+1, so the first cell sends 1, and the row's main category id and
            // title are saved to the session first.
            cardRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    session.setCategoryId(list.get(getAdapterPosition()).get(0).getMainCategoryId(),list.get(getAdapterPosition()).get(0).getTitle());
                    context.startActivity(new Intent(context, CategoryLocalActivity.class).putExtra("position", position+1).putExtra("name", list.get(getAdapterPosition()).get(0).getTitle()).putExtra("id", list.get(getAdapterPosition()).get(0).getMainCategoryId()));
                }
            }));

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    try {
                        // All dots are reset before the selected one is highlighted; any
                        // exception, such as a page index beyond the dots array, is printed and
                        // ignored.
                        for (int i = 0; i < dotsCount; i++) {
                            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));
                        }
                        dots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            cardView.setOnClickListener(this);
            iv_image1.setOnClickListener(this);
            btn_view_all.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ids are matched against the three views that register this holder as their click
            // listener.
            switch (view.getId()){
                case R.id.btn_view_all:
                    // The category id and name are saved to the session before ProductListActivity
                    // starts, and the same values go into the intent with the row position.
                    session.setCategoryId(list.get(getAdapterPosition()).get(0).getMainCategoryId(),list.get(getAdapterPosition()).get(0).getCategoryName());
                    context.startActivity(new Intent(context, ProductListActivity.class).putExtra("position", getAdapterPosition()).putExtra("name", list.get(getAdapterPosition()).get(0).getCategoryName()).putExtra("category_id", list.get(getAdapterPosition()).get(0).getMainCategoryId()));
                    break;
                case R.id.cardView:
                    // The grid's visibility is the expanded state: collapsing hides it and shows a
                    // white card and a right arrow tinted black, while expanding shows it with a
                    // light card and an up arrow tinted color4.
                    if (cardRecyclerView.getVisibility() == View.VISIBLE) {
                        cardRecyclerView.setVisibility(View.GONE);
                        cardView.setBackgroundColor(Color.WHITE);
                        dropBtn.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                        dropBtn.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else {
                        cardRecyclerView.setVisibility(View.VISIBLE);
                        cardView.setBackgroundColor(Color.parseColor("#f3f7f8"));
                        dropBtn.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                        dropBtn.setColorFilter(ContextCompat.getColor(context, R.color.color4), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case R.id.iv_image1:
                    // For a banner row the session gets the product's getId and title, while the
                    // intent carries its category name and main category id; any other row opens
                    // the detail screen for the row's first product under the key "list".
                    if (list.get(getAdapterPosition()).get(0).getViewType() == 2) {
                        session.setCategoryId(list.get(getAdapterPosition()).get(0).getId() ,list.get(getAdapterPosition()).get(0).getTitle());
                        context.startActivity(new Intent(context, ProductListActivity.class).putExtra("position", getAdapterPosition()).putExtra("name", list.get(getAdapterPosition()).get(0).getCategoryName()).putExtra("category_id", list.get(getAdapterPosition()).get(0).getMainCategoryId()));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list", list.get(getAdapterPosition()).get(0));
                        bundle.putInt("position", getAdapterPosition());
                        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtras(bundle));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setDotsUI(LinearLayout pager_indicator, int count){
        // Old dots are removed first, so rebinding a recycled pager row does not stack new dots
        // after the old ones.
        pager_indicator.removeAllViews();
        dotsCount = count;
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Margins are raw pixels, giving 8 px between neighbouring dots.
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);

        }

        // Page 0 starts highlighted; count must be at least one or this index fails.
        dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
    }

}
