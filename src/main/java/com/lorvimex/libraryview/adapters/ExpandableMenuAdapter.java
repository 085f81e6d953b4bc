/*
 * Shows the menu as an expandable list of categories, one group row per category in the given
 * list. getChildrenCount returns 0 for every group, so the list asks for no child rows and each
 * group row is drawn without an arrow; getChild and getChildView read a group's children array.
 * Group and child rows each inflate their own layout once, style it from the pattern menu setting
 * and the activity's typefaces, and keep a shared holder type in the view tag.
 */
package com.lorvimex.libraryview.adapters;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.object.Category;

import java.util.List;

/**
 *
 * Adapter of the MENU
 *
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    BaseActivity activity;
    List<Category> listaCategorie;


    /**
     * One holder type serves both group and child rows because each only needs its title view.
     */
    static class BaseViewHolderItem {
        TextView title;
    }

    public ExpandableMenuAdapter(BaseActivity activity, List<Category> listaCategorie) {
        this.activity = activity;
        this.listaCategorie = listaCategorie;


    }

    @Override
    public int getGroupCount() {
        return listaCategorie.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Category getGroup(int groupPosition) {
        return listaCategorie.get(groupPosition);
    }

    @Override
    public Category getChild(int groupPosition, int childPosition) {
        // childPosition must be below the length of the group's children array, or the array
        // access throws.
        return getGroup(groupPosition).get_children()[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the category id, which hasStableIds declares stable.
        return getChild(groupPosition, childPosition).get_id();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        BaseViewHolderItem holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.menu_group_row, parent, false);
            // The pattern setting picks the patterned selector background for group rows.
            if (baseApp.getSettings().EnablePatternMenu()) {
                convertView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.menu_group_bg_selector_pattern));
                convertView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                convertView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.menu_group_bg_selector));
            }

            holder = new BaseViewHolderItem();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
            // getDimension already returns pixels, so the size is set in px to avoid scaling it a
            // second time.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertView.getResources().getDimension(R.dimen.menu_text_size));



            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolderItem) convertView.getTag();
        }

        // The group is looked up on every call, since a recycled row may have shown another
        // category.
        Category group = getGroup(groupPosition);

        holder.title.setText(group.get_name());


        // No children means no arrow; otherwise the arrow on the right points up when expanded and
        // down when collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (isExpanded) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_up_float, 0);
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        BaseViewHolderItem holder;


        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.menu_child_row, parent, false);
            if (baseApp.getSettings().EnablePatternMenu()) {
                convertView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.menu_group_bg_selector_pattern));
            } else {
                convertView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.menu_group_bg_selector_pattern));
            }
            holder = new BaseViewHolderItem();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // Child rows use the tertiary font; group rows use the secondary one.
            holder.title.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_TERTIARY));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertView.getResources().getDimension(R.dimen.menu_text_size));


            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolderItem) convertView.getTag();
        }

        Category child = getChild(groupPosition, childPosition);

        holder.title.setText(child.get_name());

        return convertView;

    }


}
