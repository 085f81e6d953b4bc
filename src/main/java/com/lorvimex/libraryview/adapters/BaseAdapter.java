/*
 * Supplies the shared plumbing for list adapters built on android.widget.BaseAdapter. The
 * constructor stores the context and a raw list, and subclasses name a layout resource through
 * getCurrentLayout, which getCurrentLayoutView inflates. Item count and lookup read the shared
 * data list and treat a null list as empty, while every item id is fixed at -1. Rows that show
 * pictures go through setImageViewByUrl, which reads an offline-mode flag from shared preferences
 * on every call and picks the Glide caching options from it.
 */
package com.lorvimex.libraryview.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.restlibrary.common.lorvimexSettings;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public abstract class BaseAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    /**
     * Each adapter inflates its rows with its own context.
     */
    private LayoutInflater inflater = null;
    /**
     * Raw list shared with subclasses; it is assigned, not copied, so changes made by the caller
     * show up on the next getCount or getItem.
     */
    protected List data;


    public BaseAdapter(Context context, List data) {
        mContext = context;
        this.data = data;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Inflates the subclass layout with no parent, so the layout params on the XML root are not
     * applied; a negative id from getCurrentLayout yields null instead of a view.
     */
    protected View getCurrentLayoutView() {
        int layout = getCurrentLayout();
        if (layout >= 0) {
            return inflater.inflate(layout, null, true);
        }
        return null;
    }

    /**
     * Returns null when the adapter was built without a context; otherwise returns the settings
     * instance for that context.
     */
    protected lorvimexSettings getSettings() {
        lorvimexSettings settings = null;
        if (mContext != null)
            settings = lorvimexSettings.getInstance(mContext);
        return settings;
    }

    static class BaseViewHolderItem {
        ImageView image;
        ImageView imageShadow;
        TextView title;
        TextView subtitle;
        TextView day, month;
        LinearLayout contentDate;
    }

    protected lorvimexUtils getUtils() {
        lorvimexUtils utils = null;
        if (mContext != null)
            utils = lorvimexUtils.getInstance(mContext);
        return utils;
    }

    abstract int getCurrentLayout();

    @Override
    public int getCount() {
        if (data != null)
            return data.size();
        else
            return 0;

    }
    @Override
    public Object getItem(int position) {
        if (data != null && data.size() > position)
            return data.get(position);
        else
            return null;
    }
    @Override
    public long getItemId(int position) {
        // Every position reports -1, so ids cannot tell rows apart.
        return -1;
    }

    /**
     * Carica l'immagine con Glide; la cache su disco è attiva solo se la modalità offline è abilitata
     */
    protected void setImageViewByUrl(ImageView imageView, String urlImage) {

        RequestOptions requestOptions;
        // The flag is read on every image load, and a missing key counts as offline mode on, so
        // disk caching is the default.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE);
        boolean enableOfflineMode = sharedPreferences.getBoolean("enableOfflineMode", true);

        if (enableOfflineMode) {
            // Initialize with disk cache
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        } else {
            // Initialize without disk cache
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
        }
        Glide.with(mContext)
                .load(urlImage)
                .apply(requestOptions)
                .into(imageView);
    }
}
