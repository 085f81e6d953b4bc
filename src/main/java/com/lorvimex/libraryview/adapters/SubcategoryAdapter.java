/*
 * Shows an array of subcategories with one highlighted as selected, at full opacity and with its
 * underline visible, the rest faded to 60% with the line hidden. A tap stores the tapped position
 * as selected and reports it to the listener; neither the tap nor setSelectedIndex redraws rows,
 * so a highlight change shows once the rows are bound again.
 */
package com.lorvimex.libraryview.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.object.Category;

public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.MyViewHolder> {

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    private Category[] children;
    private BaseActivity activity;
    /**
     * Starts at 0, so the first subcategory is highlighted until another index is set.
     */
    private int mSelectedIndex;
    private CustomItemClickListener listener;

    public SubcategoryAdapter(BaseActivity activity, Category[] children, CustomItemClickListener listener) {
        this.children = children;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subcategory_list_row, parent, false);

        MyViewHolder viewHolder = new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, since rows are reused for
                // other positions.
                mSelectedIndex = viewHolder.getPosition();
                listener.onItemClick(v, mSelectedIndex);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position must be below the children array length, which getItemCount bounds for normal
        // binds.
        holder.subcategoryName.setText(children[position].get_name());

        if (position == mSelectedIndex) {
            holder.subcategoryName.setAlpha(1);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.subcategoryName.setAlpha(.6f);
            // INVISIBLE rather than GONE keeps the line's space, so rows keep the same height
            // whether selected or not.
            holder.line.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return children[position].hashCode();
    }

    @Override
    public int getItemCount() {
        return children.length;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; the caller must notify the adapter for the highlight to move.
        mSelectedIndex = selectedIndex;
    }

    /**
     * Kept as an inner class so it can use the activity for the secondary typeface.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subcategoryName;
        public LinearLayout lineColor;
        public View line;

        public MyViewHolder(View itemView) {
            super(itemView);
            subcategoryName = (TextView) itemView.findViewById(R.id.subcategory_name);
            lineColor = (LinearLayout) itemView.findViewById(R.id.ll_line);
            line = itemView.findViewById(R.id.selected_subcategory);
            subcategoryName.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
        }
    }
}
