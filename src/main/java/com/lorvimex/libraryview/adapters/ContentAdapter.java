/*
 * Fills each row of a Content list: a row view is created once with its holder stored in the view
 * tag, then every call rewrites the title, a distance subtitle, a day and month box and the image
 * for the item at the given position. Points of interest show their distance from the last known
 * position when that feature is enabled, events show their date, and the image comes from the
 * item's stored media, sized to the computed width and height. The subtitle and the date box are
 * hidden in one branch and shown in the other, so a recycled row never keeps the previous item's
 * visibility.
 */
package com.lorvimex.libraryview.adapters;

import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.models.ImageRatioContext;
import com.lorvimex.restlibrary.models.MediaTypes;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.List;

/**
 *
 * Adapter of the list of Content
 *
 */

public class ContentAdapter extends BaseAdapter {

    /**
     * Kept as a BaseActivity, not just a context, because rows need its typefaces and the image
     * loading calls need it.
     */
    BaseActivity activity;

    public ContentAdapter(BaseActivity context, List<Content> list) {
        super(context, list);
        this.activity = context;
    }

    @Override
    int getCurrentLayout() {
        // A configured row layout replaces the default one; any value of -1 or below means none is
        // configured.
        if (getSettings().getContentRowLayout() > -1)
            return getSettings().getContentRowLayout();
        else
            return R.layout.layout_contentrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseViewHolderItem holder;

        // Only a new row does the findViewById lookups and typeface setup; a recycled row takes
        // them back from its tag.
        if (convertView == null) {

            convertView = getCurrentLayoutView();
            holder = new BaseViewHolderItem();

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageShadow = (ImageView) convertView.findViewById(R.id.imageShadow);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.day= (TextView) convertView.findViewById(R.id.day);
            holder.month= (TextView) convertView.findViewById(R.id.month);
            holder.contentDate = (LinearLayout)convertView.findViewById(R.id.content_date_address);
            holder.title.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
            holder.subtitle.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
            holder.day.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
            holder.month.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));

            convertView.setTag(holder);

        } else {
            holder = (BaseViewHolderItem) convertView.getTag();
        }

        Content content = (Content) getItem(position);

        // title...
        holder.title.setText(content.get_name());

        // kmwall...
        if (content.get_subtype() == ContentSubtypes.Poi && baseApp.getLastPosition() != null && baseApp.getSettings().EnableKmWall()) {
            // The Poi subtype check above is what lets this cast to ContentPoi hold.
            ContentPoi p = (ContentPoi) content;
            Location l = p.getContentLocation();

            // distanceTo gives metres, so 2345 m becomes "2.3 Km" after dividing by 1000 and
            // formatting to one decimal.
            float distance = baseApp.getLastPosition().distanceTo(l);
            holder.subtitle.setText(String.format("%.1f Km", distance / 1000f));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the subtitle's space when the item is not a point, there is no
            // position yet or the feature is off.
            holder.subtitle.setVisibility(View.GONE);
        }

        if (content.get_subtype() == ContentSubtypes.Event) {
            // The same event date is formatted twice, with pattern "d" for the day and "LLL" for
            // the month.
            holder.day.setText(lorvimexUtils.getSimpleDate(((ContentEvent)content).getDate(), "d"));
            holder.month.setText(lorvimexUtils.getSimpleDate(((ContentEvent)content).getDate(), "LLL"));
            holder.contentDate.setVisibility(View.VISIBLE);
        } else {
            holder.contentDate.setVisibility(View.GONE);
        }

        // These two values fill the size placeholders in the image URL and also become the image's
        // layout size.
        int w = lorvimexUtils.getImageWratio(convertView.getContext(), 0);
        int h = lorvimexUtils.getImageHratio(convertView.getContext(), ImageRatioContext.Detail);

        // image... a recycled row first drops the previous item's image for the default one.
        Glide.with(activity).clear(holder.image);
        holder.image.setImageResource(R.drawable.img_default);
        Media[] medias = content.getMediasFromDatabase(activity);
        if (medias.length > 0) {

            // Stays empty unless some media gives a URL, which the length check below relies on.
            String imageUrl = "";

            // A video with a thumbnail sets the URL and a later one overwrites it, but the first
            // image with a URL replaces it and ends the loop, so media [video, image] yield the
            // image URL.
            for (Media m : medias) {
                if (!TextUtils.isEmpty(m.get_thumb_prototype())&&m.get_type()==MediaTypes.video) {
                    imageUrl=m.get_thumb_prototype().replace("__width__", "" + w).replace("__height__", "" + h).replace("__mode__", "crop");
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "ADAPTER", imageUrl);
                }
                if (!TextUtils.isEmpty(m.get_url()) && m.get_type()==MediaTypes.image) {
                    // Image URLs carry a fixed 600 size, so with w 320 and h 180, "w=600&h=600"
                    // becomes "w=320&h=180".
                    imageUrl = m.get_url().replace("w=600", "w=" + w).replace("h=600", "h=" + h);
                    break;
                }
            }

            // With no usable URL the image view keeps the default image.
            if (imageUrl.length() > 0) {
                setImageViewByUrl(holder.image, imageUrl);
                // The shadow view is sized to match the image.
                holder.image.getLayoutParams().width = w;
                holder.image.getLayoutParams().height = h;
                holder.imageShadow.getLayoutParams().width = w;
                holder.imageShadow.getLayoutParams().height= h;
                if (baseApp.getSettings().EnableCenterCrop()) {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }

        return convertView;
    }
}
