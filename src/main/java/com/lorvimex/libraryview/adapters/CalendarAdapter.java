/*
 * Shows event dates, one row per Content, and tracks which row is selected. Each row is created
 * with a click listener that stores the tapped position in mSelectedIndex and then forwards it to
 * CustomItemClickListener. Binding draws the selected row at full opacity with its marker line
 * visible, and every other row dimmed to 0.6 with the line hidden. The index can also be set from
 * outside through setSelectedIndex, but the adapter itself does not rebind rows when it changes.
 */
package com.lorvimex.libraryview.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.MyViewHolder> {

    private List<Content> data;
    private BaseActivity activity;
    private CustomItemClickListener listener;
    /**
     * Position of the highlighted row; it starts at 0, so the first date is highlighted until
     * another one is chosen.
     */
    private int mSelectedIndex;

    /**
     * Non-static so that its constructor can read the outer activity for the typefaces.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name_day, num_day, month;
        public View line;
        public LinearLayout lineColor;
        public LinearLayout linearLayoutCalendar;

        public MyViewHolder(View view) {
            super(view);

            name_day = (TextView) view.findViewById(R.id.name_day);
            num_day = (TextView) view.findViewById(R.id.num_day);
            month = (TextView) view.findViewById(R.id.month);
            lineColor = (LinearLayout) view.findViewById(R.id.ll_line);
            linearLayoutCalendar = (LinearLayout) view.findViewById(R.id.linear_layout_calendar);
            line = view.findViewById(R.id.selected_date);

            name_day.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
            num_day.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
            month.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
        }
    }

    public CalendarAdapter(BaseActivity activity, List<Content> data, CustomItemClickListener listener) {
        this.data = data;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_list_row, parent, false);
        // With one or two dates each row gets an equal share of the parent's measured width, e.g.
        // 1080 px across 2 dates gives 540 px each; with more dates the layout's own width is
        // kept.
        if (data.size() <= 2) {
            itemView.getLayoutParams().width = parent.getMeasuredWidth() / data.size();
        }
        final MyViewHolder viewHolder = new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored before the listener runs, so a listener that refreshes the
                // list already sees the new selection.
                mSelectedIndex = viewHolder.getPosition();
                listener.onItemClick(v, viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Content event = data.get(position);
        // Only ContentEvent rows get date text; any other Content is logged, and its row keeps
        // whatever text the recycled holder had while still getting the selection styling below.
        if (event instanceof ContentEvent) {
            holder.name_day.setText(lorvimexUtils.getSimpleDate(((ContentEvent) event).getDate(), "EEEE"));
            holder.num_day.setText(lorvimexUtils.getSimpleDate(((ContentEvent) event).getDate(), "d"));
            holder.month.setText(lorvimexUtils.getSimpleDate(((ContentEvent) event).getDate(), "LLL"));
        } else
            Log.w("CalendarAdapter", "E' arrivato un Content Poi ma dovevano essere tutti Event");
        if (position == mSelectedIndex) {
            holder.name_day.setAlpha(1);
            holder.num_day.setAlpha(1);
            holder.month.setAlpha(1);

            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.name_day.setAlpha(0.6f);
            holder.num_day.setAlpha(0.6f);
            holder.month.setAlpha(0.6f);

            holder.line.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).hashCode();
    }

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setSelectedIndex(int index) {
        this.mSelectedIndex = index;
    }
}
