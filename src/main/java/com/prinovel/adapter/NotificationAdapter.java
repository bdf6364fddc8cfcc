/*
 * Shows notifications in a RecyclerView, each row holding either an image loaded from a URL or a
 * text message, plus a date label. onBindViewHolder reads the row's item, picks which view to
 * show, and formats the creation date through getTimeStamp against the shared static today.
 * removeItem and restoreItem change the caller's list and then tell the RecyclerView which
 * position changed, so an item can be taken out and put back in place.
 */
package com.prinovel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinovel.R;
import com.prinovel.model.NotificationDTO;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Context context;
    private ArrayList<NotificationDTO> list;
    /**
     * Static, so every adapter shares it, and each new adapter resets it to the date at
     * construction, e.g. "2024-06-07".
     */
    private static String today;

    public NotificationAdapter(Context context, ArrayList<NotificationDTO> notificationList) {
        super();
        this.context = context;
        this.list = notificationList;
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationDTO notificationDTO = list.get(position);

        // For image notifications the title field holds the URL Picasso loads; each branch hides
        // the other view because a recycled holder keeps the visibility from the row it showed
        // before.
        if (notificationDTO.getNotify_type().equals("image")) {
            Picasso.with(context).load(notificationDTO.getTitle()).into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.tv_message.setVisibility(View.GONE);
        } else {
            holder.tv_message.setText(notificationDTO.getTitle());
            holder.tv_message.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        }

        // getTimeStamp returns null only for a null date, so the else branch sets null text; an
        // unparseable date yields an empty string and so an empty label.
        String time = getTimeStamp(notificationDTO.getIsCreated());
        if (notificationDTO.getIsCreated() != null && time != null) {
            holder.mTime.setText(time);
        } else {
            holder.mTime.setText(notificationDTO.getIsCreated());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView mTime, tv_message;
        public RelativeLayout viewBackground;
        public LinearLayout viewForeground;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            tv_message = itemView.findViewById(R.id.tv_message);
            mTime = itemView.findViewById(R.id.timeLabel);
            viewBackground = itemView.findViewById(R.id.view_background);
            viewForeground = itemView.findViewById(R.id.view_foreground);
        }
    }

    public void removeItem(int position) {
        // The list changes before the notify call so the adapter's count already matches; position
        // must lie from 0 to size minus one.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(NotificationDTO item, int position) {
        // Position may range from 0 to the current size; restoring at the index an item was
        // removed from puts it back in its old place.
        list.add(position, item);
        notifyItemInserted(position);
    }

    /*
     * Formats a "yyyy-MM-dd" date as "Today" when it is today's date, otherwise as "dd LLL yyyy".
     * The date carries no time of day, so none is shown.
     */
    private static String getTimeStamp(String time) {
        if (time == null) {
            return null;
        }
        String timeStamp = "", completeTimeStamp = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date = dateFormat.parse(time);
            // Formatting the parsed date again drops any text after the leading date, such as a
            // time, so only the day is compared with today.
            String dayDate = dateFormat.format(date);
            if (!dayDate.equals(today)) {
                // With an English default locale a past day prints as day, short month name and
                // year, for example "05 Jun" then the year.
                timeStamp = new SimpleDateFormat("dd LLL yyyy", Locale.getDefault()).format(date);
                completeTimeStamp = timeStamp;
            } else {
                completeTimeStamp = "Today";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return completeTimeStamp;
    }
}
