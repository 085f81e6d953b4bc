/*
 * Lists notifications in a RecyclerView, each row showing the text and a received date and time,
 * bold until the notification is seen. Tapping a row acts by notification type: Home and Category
 * mark it seen and leave the activity with RESULT_OK, Category also passing the linked category
 * id, while Content opens DetailActivity with the link and notification id. A null list counts as
 * empty.
 */
package com.lorvimex.libraryview.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.DetailActivity;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.object.Notification;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter
{
    /**
     * Holds the row's click target and its two text views so binding needs no lookups.
     */
    static class NotificationViewHolderItem extends RecyclerView.ViewHolder {

        TextView notificationTextView;
        TextView notificationDateTextView;
        LinearLayout notificationLayout;

        public NotificationViewHolderItem(View v, BaseActivity activity) {
            super(v);

            notificationLayout = (LinearLayout) v.findViewById(R.id.notification_layout);
            notificationTextView = (TextView) v.findViewById(R.id.notification_textview);
            notificationDateTextView = (TextView) v.findViewById(R.id.notification_date_textview);
        }
    }

    LayoutInflater inflater;
    BaseActivity activity;
    List<Notification> notificationList;
    
    public NotificationAdapter(BaseActivity activity, List<Notification> notificationList) {
        this.activity = activity;
        this.notificationList = notificationList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.notification_menu_list_row, parent,false);

        return new NotificationViewHolderItem(itemView, activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder makes only this holder type, so the cast holds.
        final NotificationViewHolderItem viewHolder = (NotificationViewHolderItem)holder;

        // getItem returns null for a position past the list end; the item count keeps positions in
        // range.
        final Notification notification = (Notification) getItem(position);

        // The listener is set again on each bind so a recycled row acts on its current
        // notification, captured here as final.
        viewHolder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (notification.getType()) {
                    case Home:
                        notification.saveContentAsSeen(activity, true);
                        // The result is set before leaving so the calling activity receives it.
                        activity.setResult(activity.RESULT_OK);
                        activity.onBackPressed();
                        break;
                    case Content:
                        Intent intent = new Intent(activity, DetailActivity.class);
                        // DetailActivity must read these same extra keys, spelled exactly as
                        // written here.
                        intent.putExtra("EXTRACONTENT", notification.get_link());
                        intent.putExtra("EXTRANOTIDICATIONID", notification.get_id());
                        activity.startActivity(intent);
                        break;
                    case Category:
                        notification.saveContentAsSeen(activity, true);
                        Intent i = new Intent();
                        // The category link travels back under the key categoryId in the result
                        // intent.
                        i.putExtra("categoryId",notification.get_link());
                        activity.setResult(activity.RESULT_OK, i);
                        activity.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });

        // Both branches set the style so a recycled row never keeps the previous notification's
        // weight.
        if (notification.isSeen()) {
            viewHolder.notificationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL),
                    Typeface.NORMAL);
            viewHolder.notificationDateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL),
                    Typeface.NORMAL);
        } else {
            viewHolder.notificationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD),
                    Typeface.BOLD);
            viewHolder.notificationDateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD),
                    Typeface.BOLD);
        }

        viewHolder.notificationTextView.setText(notification.getText());
        // The date uses the format from resources and the time a 24-hour HH:mm pattern;
        // received_date then takes date and time as its two arguments, in that order.
        String date = lorvimexUtils.getSimpleDate(notification.get_date(),activity.getResources().getString(R.string.date_string_format));
        String time = lorvimexUtils.getSimpleDate(notification.get_date(),"HH:mm");
        String stringDate = String.format(activity.getResources().getString(R.string.received_date), date, time);
        viewHolder.notificationDateTextView.setText(stringDate);

    }

    @Override
    public int getItemCount() {
        if (notificationList != null) {
            return notificationList.size();
        }
        return 0;
    }


    public Object getItem(int position) {

        // Returns null instead of throwing when the list is missing or the position is past its
        // end.
        if (notificationList == null || notificationList.size() <= position)
            return null;
        return notificationList.get(position);

    }

}
