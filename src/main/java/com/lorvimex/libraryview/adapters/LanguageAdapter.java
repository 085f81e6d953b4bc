/*
 * Fills each row of a Language list with the language's name as title and its key as subtitle,
 * reusing row views through a holder kept in the view tag.
 */
package com.lorvimex.libraryview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.restlibrary.object.Language;

import java.util.List;

/**
 *
 * Adapter of the list of Language
 *
 */
public class LanguageAdapter extends BaseAdapter {

    public LanguageAdapter(Context context, List<Language> list) {
        super(context, list);
    }

    @Override
    int getCurrentLayout() {
        // Always the fixed language row layout; unlike the content list, no setting can replace
        // it.
        return R.layout.layout_languagerow;
    }

    static class LanguageHolderItem {
        TextView title;
        TextView subtitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageHolderItem holder;

        if (convertView == null) {
            convertView = getCurrentLayoutView();
            holder = new LanguageHolderItem();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
        } else {
            holder = (LanguageHolderItem) convertView.getTag();
        }

        // Items are cast to Language, so the list must hold only those.
        Language l=(Language)getItem(position);

        holder.title.setText(l.getName());
        holder.subtitle.setText(l.getKey());

        return convertView;
    }
}
