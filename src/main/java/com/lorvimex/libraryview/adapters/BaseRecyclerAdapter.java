/*
 * Gives RecyclerView adapters a common base: it keeps the context and a list of Content items,
 * inflates the row layout a subclass names through getCurrentLayout, and exposes null-safe access
 * to the settings and utility instances. Item count and getItem treat a null list as empty, and
 * every item id is -1. Images go through setImageViewByUrl, whose Glide caching follows the
 * offline-mode preference. The nested view holder looks up every row widget by id and applies the
 * activity's typefaces, so rows must be built with a BaseActivity.
 */
package com.lorvimex.libraryview.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.common.lorvimexSettings;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter{

    private Context mContext;
    /**
     * Each adapter inflates its rows with its own context.
     */
    private LayoutInflater inflater = null;
    /**
     * Held as passed in, not copied, so subclasses and the caller share the same list.
     */
    protected List<Content> data;


    public BaseRecyclerAdapter(Context context, List<Content> data) {
        mContext = context;
        this.data = data;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Inflation uses a null parent, so the root's XML layout params are dropped and the returned
     * view is not attached anywhere; a negative layout id gives null.
     */
    protected View getCurrentLayoutView() {
        int layout = getCurrentLayout();
        if (layout >= 0) {
            return inflater.inflate(layout, null, true);
        }
        return null;
    }

    protected lorvimexSettings getSettings() {
        lorvimexSettings settings = null;
        if (mContext != null)
            settings = lorvimexSettings.getInstance(mContext);
        return settings;
    }

    /**
     * Null when no context was given, so callers must check the result before using it.
     */
    protected lorvimexUtils getUtils() {
        lorvimexUtils utils = null;
        if (mContext != null)
            utils = lorvimexUtils.getInstance(mContext);
        return utils;
    }

    abstract int getCurrentLayout();

    @Override
    public int getItemCount() {
        if (data != null)
            return data.size();
        else
            return 0;

    }
    /**
     * Not part of RecyclerView.Adapter; returns null for a null list or a position at or past the
     * end, e.g. index 5 of a 5-item list.
     */
    public Object getItem(int position) {
        if (data != null && data.size() > position)
            return data.get(position);
        else
            return null;
    }
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Carica l'immagine con Glide; la cache su disco è attiva solo se la modalità offline è abilitata
     */
    protected void setImageViewByUrl(ImageView imageView, String urlImage) {

        RequestOptions requestOptions;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE);
        // A missing key defaults to true, so images are disk-cached unless offline mode was turned
        // off; turning it off also bypasses the memory cache.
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
        // The Glide request is tied to the stored context, and the default drawable is shown while
        // loading and kept if the load fails.
        Glide.with(mContext)
                .load(urlImage)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Single holder shared by the subclass row layouts: any id missing from the inflated layout
     * leaves its field null, so binding code has to check the optional widgets.
     */
    static class BaseViewHolderItem extends RecyclerView.ViewHolder {

        View frame;
        FrameLayout featuredFrame;
        ImageView image;
        ImageView imageShadow;
        TextView title;
        TextView subtitle;
        TextView day, dayNum , month ;
        TextView hour;
        TextView distance;
        TextView dateHeader;
        TextView tags;
        LinearLayout dateHeaderLayout;
        LinearLayout contentDateAddress;
        LinearLayout dateAddressPreviewLayout;
        LinearLayout dateLayout;
        LinearLayout addressLayout;
        LinearLayout tagsLayout;
        ImageView imageClock;
        ImageView imageLocationPin;
        ImageView imageHeart;
        ImageView imageTags;
        View previewDivider;
        View listDivider;

        public BaseViewHolderItem(View v, BaseActivity activity) {
            super(v);
            this.frame = v.findViewById(R.id.frame_preview);
            this.image = (ImageView) v.findViewById(R.id.image);
            this.imageShadow = (ImageView) v.findViewById(R.id.imageShadow);
            this.title = (TextView) v.findViewById(R.id.title);
            this.subtitle = (TextView) v.findViewById(R.id.subtitle);
            this.day = (TextView) v.findViewById(R.id.day);
            this.dayNum = (TextView) v.findViewById(R.id.day_num);
            this.month = (TextView) v.findViewById(R.id.month);
            this.hour = (TextView) v.findViewById(R.id.hour);
            this.distance = (TextView) v.findViewById(R.id.distance_and_location);
            this.dateHeader = (TextView) v.findViewById(R.id.header_date);
            this.tags = (TextView) v.findViewById(R.id.tags_text_view);
            this.dateHeaderLayout = (LinearLayout) v.findViewById(R.id.date_header_layout);
            this.contentDateAddress = (LinearLayout) v.findViewById(R.id.content_date_address);
            this.dateAddressPreviewLayout = (LinearLayout) v.findViewById(R.id.date_address_preview_layout);
            this.dateLayout = (LinearLayout) v.findViewById(R.id.date_layout);
            this.addressLayout = (LinearLayout) v.findViewById(R.id.address_layout);
            this.tagsLayout = (LinearLayout) v.findViewById(R.id.tags_layout);
            this.imageClock = (ImageView) v.findViewById(R.id.clock_img);
            this.imageLocationPin = (ImageView) v.findViewById(R.id.location_img);
            this.imageHeart = (ImageView) v.findViewById(R.id.recycler_heart);
            this.imageTags = (ImageView) v.findViewById(R.id.tags_img);
            this.previewDivider = v.findViewById(R.id.preview_divider);
            this.listDivider = v.findViewById(R.id.list_divider);
            this.featuredFrame = (FrameLayout) v.findViewById(R.id.featured_frame);
            // title, subtitle, day and month are styled with no null checks, so every row layout
            // passed here must contain those four ids; the title takes the secondary typeface and
            // the other three the primary one.
            this.title.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
            this.subtitle.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
            this.day.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
            this.month.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
            // The date header is optional, and when present it is set in bold over the default
            // typeface instead of the activity fonts.
            if (this.dateHeader != null)
                this.dateHeader.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.BOLD);
        }
    }
}
