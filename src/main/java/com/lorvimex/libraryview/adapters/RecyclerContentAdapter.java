/*
 * Binds a list of Content items into RecyclerView rows in one of three layouts, chosen by the type
 * constant. For each row it fills the image, title, favourite heart, tags, event dates and place
 * text. The constructor overloads only set the flags layoutType, fromMap, showDistance,
 * enableDateHeader and searchFilter, and these flags steer the branches of the bind.
 * getCurrentLayout picks the row layout that onCreateViewHolder inflates. onCreateViewHolder also
 * appends to hasDateHeaderList, which onBindViewHolder reads by position to decide whether a list
 * row shows a day header. Tapping a row opens the detail screen, and tapping the heart changes
 * favourites through the host activity's application object.
 */
package com.lorvimex.libraryview.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.DetailActivity;
import com.lorvimex.libraryview.FavouriteActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.SearchActivity;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holders are recycled, so many bind steps first hide or reset a view before showing it for the
 * current item; otherwise a row would keep the previous item's overlay, tags or date views.
 */
public class RecyclerContentAdapter extends BaseRecyclerAdapter {

    /**
     * Row layout selectors stored in layoutType. TYPE_CONTENT also serves as the fallback for any
     * other value, because getCurrentLayout's default label shares its branch.
     */
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_LIST = 1;
    public static final int TYPE_COLUMN = 2;

    /**
     * Host screen: it is the context for inflating, Glide, preferences and resources, and its
     * concrete subclass decides what row and heart taps do.
     */
    private BaseActivity activity;
    private int layoutType;
    private boolean fromMap;
    private boolean showDistance;
    /**
     * Turned off in onCreateViewHolder when fromMap is true, even if a constructor set it.
     */
    private boolean enableDateHeader = false;
    /**
     * Holds one flag per adapter position. It is read with get(position) only when
     * enableDateHeader is on, the layout is TYPE_LIST and the item is an event.
     */
    List<Boolean> hasDateHeaderList = new ArrayList<>();

    /**
     * Starts empty, so every TextUtils.isEmpty check skips highlighting when a constructor without
     * a filter was used.
     */
    private String searchFilter = "";

    /**
     * In this overload and the others that take no showDistance argument, the field keeps its
     * default of false, so POI rows show no distance text.
     */
    public RecyclerContentAdapter(final BaseActivity context, List<Content> list, int type, boolean fromMap) {
        super(context, list);
        this.activity = context;
        this.layoutType = type;
        this.fromMap = fromMap;
    }

    public RecyclerContentAdapter(final BaseActivity context, List<Content> list, int type, boolean fromMap, String searchFilter) {
        super(context, list);
        this.activity = context;
        this.layoutType = type;
        this.fromMap = fromMap;
        this.searchFilter = searchFilter;
    }

    public RecyclerContentAdapter(final BaseActivity context, List<Content> list, int type, boolean fromMap, boolean enableDateHeader) {
        super(context, list);
        this.activity = context;
        this.layoutType = type;
        this.fromMap = fromMap;
        this.enableDateHeader = enableDateHeader;
    }

    /**
     * Here showDistance comes before fromMap. Both are booleans, so swapping the arguments still
     * compiles and silently changes which flag is set.
     */
    public RecyclerContentAdapter(final BaseActivity context, List<Content> list, int type, boolean showDistance, boolean fromMap, boolean enableDateHeader) {
        super(context, list);
        this.activity = context;
        this.layoutType = type;
        this.fromMap = fromMap;
        this.showDistance = showDistance;
        this.enableDateHeader = enableDateHeader;
    }

    /**
     * In this overload showDistance comes before the type, unlike the six-argument overload.
     */
    public RecyclerContentAdapter(final BaseActivity context, List<Content> list, boolean showDistance, int type, boolean fromMap) {
        super(context, list);
        this.activity = context;
        this.layoutType = type;
        this.fromMap = fromMap;
        this.showDistance = showDistance;
    }

    /**
     * Returns the layout id that onCreateViewHolder inflates. For TYPE_CONTENT, a settings value
     * above -1 replaces the default row, so -1 means no custom layout. An unknown type such as 7
     * falls to default, which shares the TYPE_CONTENT branch.
     */
    @Override
    int getCurrentLayout() {

        // Every case below assigns the layout again, so this first value only matters if the
        // switch ever returns without assigning.
        int layout = R.layout.layout_contentrow;

        switch (layoutType) {
            default:
            case TYPE_CONTENT:
                if (getSettings().getContentRowLayout() > -1) {
                    layout = getSettings().getContentRowLayout();
                } else {
                    layout = R.layout.layout_contentrow;
                }
                break;
            case TYPE_COLUMN:
                layout = R.layout.layout_content_column;
                break;
            case TYPE_LIST:
                layout = R.layout.layout_content_row_list;
                break;
        }
        return layout;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // nascondo l'header se è utilizzato per la mappa
        if (fromMap) {
            // Clearing the flag before the header loop means map lists add nothing to
            // hasDateHeaderList, and the check in onBindViewHolder stops at enableDateHeader
            // before calling get.
            enableDateHeader = false;
        }
        // The flags in hasDateHeaderList line up with adapter positions, because onBindViewHolder
        // looks them up with hasDateHeaderList.get(position). One flag is added per item, in data
        // order. An event gets a header flag when its "DDD" or "yyyy" string differs from the last
        // event that got a header. Non-events get false and do not change prev_day, so an event
        // that follows a non-event is still compared with the earlier event. For example, events
        // on Mon, Mon and Tue give true, false, true.
        if (enableDateHeader) {
            // controllo il giorno precedente dell'evento precedente
            String prev_day = null;
            // prev_day and prev_year hold the strings of the last event that received a header.
            // They stay null until an event at position 0 sets them.
            String prev_year = null;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof ContentEvent) {
                    // Only position 0 seeds the previous values directly. If the first event sits
                    // at a later index, prev_day is still null, day.equals(null) is false, and the
                    // event gets true through the else branch.
                    if (i == 0) {
                        hasDateHeaderList.add(true);
                        prev_day = lorvimexUtils.getSimpleDate(((ContentEvent) data.get(i)).getDate(), "DDD");
                        prev_year = lorvimexUtils.getSimpleDate(((ContentEvent) data.get(i)).getDate(), "yyyy");
                    } else {
                        String day = lorvimexUtils.getSimpleDate(((ContentEvent) data.get(i)).getDate(), "DDD");
                        // A header is skipped only when both the day string and the year string
                        // match. Two events with the same day string but different years still
                        // each get a header.
                        if (day.equals(prev_day) && lorvimexUtils.getSimpleDate(((ContentEvent) data.get(i)).getDate(), "yyyy").equals(prev_year)) {
                            hasDateHeaderList.add(false);
                        } else {
                            hasDateHeaderList.add(true);
                            prev_day = lorvimexUtils.getSimpleDate(((ContentEvent) data.get(i)).getDate(), "DDD");
                            prev_year = lorvimexUtils.getSimpleDate(((ContentEvent) data.get(i)).getDate(), "yyyy");
                        }
                    }
                } else {
                    hasDateHeaderList.add(false);
                }
            }
        }

        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so the layout params resolve.
        return new BaseViewHolderItem(LayoutInflater.from(activity).inflate(getCurrentLayout(), parent, false), activity);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        final BaseViewHolderItem holder = (BaseViewHolderItem) viewHolder;
        // The item is cast to Content, so the list handed to the base class must hold only Content
        // objects.
        final Content dato = (Content) getItem(position);

        // A new listener is set on every bind so that it captures this position's item rather than
        // the one the recycled holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HomeActivity opens the detail itself. Other hosts start DetailActivity, passing
                // only the content id under the key EXTRACONTENT.
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).openDetail(dato, false);
                } else {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("EXTRACONTENT", dato.get_id());

                    // The favourites and search screens start the detail for a result, so the
                    // outcome comes back to their onActivityResult with request code
                    // REQUEST_FAVOURITE_DETAIL or 1000. Other hosts start it without a result.
                    if (activity instanceof FavouriteActivity) {
                        activity.startActivityForResult(intent, FavouriteActivity.REQUEST_FAVOURITE_DETAIL);
                    } else if (activity instanceof SearchActivity) {
                        activity.startActivityForResult(intent, 1000);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // immagine
        int ratioW = lorvimexUtils.getImageWratio(activity, 0);
        // The target size is used twice: it is substituted into the image urls below and, for
        // TYPE_CONTENT, set as the image's pixel size.
        int ratioH = lorvimexUtils.getImageHratio(activity, ImageRatioContext.Detail);
        // The media list is read from the database on every bind, and its length is checked again
        // further down for TYPE_LIST rows.
        Media[] medias = dato.getMediasFromDatabase(activity);

        if (medias.length > 0) {
            holder.image.setVisibility(View.VISIBLE);
            String urlImage = "";

            //cerco un'immagine preview di un video e se la trovo la uso come immagine
            for (Media media : medias) {
                // A video thumbnail template has its placeholders filled in. For example, with
                // ratioW 400 and ratioH 300, __width__ becomes 400, __height__ becomes 300 and
                // __mode__ becomes crop. A later video overwrites an earlier one, and the loop
                // keeps going.
                if (!TextUtils.isEmpty(media.get_thumb_prototype()) && media.get_type() == MediaTypes.video) {
                    urlImage = media.get_thumb_prototype()
                            .replace("__width__", ratioW + "")
                            .replace("__height__", ratioH + "")
                            .replace("__mode__", "crop");
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "ADAPTER", urlImage);
                }

                //trovo l'immagine e la uso
                if (!TextUtils.isEmpty(media.get_url()) && media.get_type() == MediaTypes.image) {
                    urlImage = media.get_url();
                    // Only the exact text w=600 and h=600 is rewritten. For example, ?w=600&h=600
                    // with a 400x300 ratio becomes ?w=400&h=300, while any other size in the url
                    // is left as it is.
                    urlImage = urlImage.replace("w=600", "w=" + ratioW);
                    urlImage = urlImage.replace("h=600", "h=" + ratioH);
                    // Stopping at the first image means that image wins over any video thumbnail,
                    // even one found earlier in the array.
                    break;
                }
            }

            // The url stays empty when no media had a video thumbnail or an image url.
            if (urlImage.length() > 0) {

                setImageViewByUrl(holder.image, urlImage);

                // Only content rows are given fixed pixel sizes, with the shadow matched to the
                // image; column and list rows keep the sizes set in their xml.
                if (layoutType == TYPE_CONTENT) {
                    holder.image.getLayoutParams().width = ratioW;
                    holder.image.getLayoutParams().height = ratioH;
                    holder.imageShadow.getLayoutParams().width = ratioW;
                    holder.imageShadow.getLayoutParams().height = ratioH;
                }

                if (baseApp.getSettings().EnableCenterCrop()) {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {
                // No usable url: a recycled row drops the previous item's image for the default.
                Glide.with(activity).clear(holder.image);
                holder.image.setImageResource(R.drawable.img_default);
            }
        } else {

            // With no media, list rows drop the image entirely, while content and column rows load
            // the default drawable instead.
            if (layoutType == TYPE_LIST) {
                holder.image.setVisibility(View.GONE);
            }

            if (layoutType == TYPE_CONTENT) {

                // The preference is read on each bind and defaults to true when the key is
                // missing. When it is on, Glide may cache on disk (AUTOMATIC); when it is off,
                // both the disk cache and the memory cache are skipped.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE);
                boolean enable_offline_mode = sharedPreferences.getBoolean("enableOfflineMode", true);

                RequestOptions requestOptions;
                if (enable_offline_mode) {
                    requestOptions = new RequestOptions()
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .fitCenter();
                } else {
                    requestOptions = new RequestOptions()
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .fitCenter();
                }
                // The image loaded is the local default drawable, so placeholder and error show
                // the same picture.
                Glide.
                        with(activity).
                        load(R.drawable.img_default).
                        apply(requestOptions).
                        into(holder.image);
            }

            // Column rows repeat the content-row load with the same preference and options.
            if (layoutType == TYPE_COLUMN) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE);
                boolean enable_offline_mode = sharedPreferences.getBoolean("enableOfflineMode", true);

                RequestOptions requestOptions;
                if (enable_offline_mode) {
                    requestOptions = new RequestOptions()
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .fitCenter();
                } else {
                    requestOptions = new RequestOptions()
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .fitCenter();
                }
                Glide.
                        with(activity).
                        load(R.drawable.img_default).
                        apply(requestOptions).
                        into(holder.image);
            }
        }

        // The expired overlay is hidden first, so a recycled row shows it only if the check below
        // sets it again.
        if (holder.frame != null) {
            holder.frame.setVisibility(View.GONE);
        }

        //verifico se l'evento è scaduto
        if (layoutType == TYPE_CONTENT && dato instanceof ContentEvent) {
            // An end date of 0 marks a single-date event, which counts as expired once the current
            // time reaches its start. Otherwise it expires once the time reaches its end date. For
            // example, start 1000, end 0 and now 1000 gives expired, because the test is >=.
            ContentEvent eventObject = (ContentEvent) dato;

            //nel caso ho un solo giorno verifico se oggi è successivo a quella data per verificare se è scaduto
            if (eventObject.getEnd_date() == 0) {
                if (System.currentTimeMillis() >= eventObject.getDate()) {
                    holder.frame.setVisibility(View.VISIBLE);
                }
            } else {
                //nel caso ho un range di date verifico se oggi è successivo al range per verificare se è scaduto
                if (System.currentTimeMillis() >= eventObject.getEnd_date()) {
                    holder.frame.setVisibility(View.VISIBLE);
                }
            }
        }

        // tags
        if (holder.tagsLayout != null) {
            // Tags are hidden first and shown again only on the search screen.
            holder.tagsLayout.setVisibility(View.GONE);
        }
        // On the search screen rows show tags and no heart; on every other screen rows show the
        // heart and leave the tags hidden.
        if (activity instanceof SearchActivity) {
            // An empty tag list, or an empty first tag, hides the whole tag line.
            if (dato.getTags().size() == 0 || TextUtils.isEmpty(dato.getTags().get(0))) {
                holder.tagsLayout.setVisibility(View.GONE);
            } else {
                holder.tagsLayout.setVisibility(View.VISIBLE);
                // Tags are joined with a comma and a space, so ["a", "b", "c"] becomes "a, b, c".
                String all_tags = "";
                boolean first = true;
                for (String tag : dato.getTags()) {
                    if (first) {
                        all_tags += tag;
                        first = false;
                    } else {
                        all_tags += ", " + tag;
                    }
                }

                // The match is case-insensitive, so the filter "Art" also colours "art" inside the
                // tags.
                if (!all_tags.isEmpty() && !TextUtils.isEmpty(searchFilter) && all_tags.toLowerCase().contains(searchFilter.toLowerCase())) {
                    Spannable wordtoSpan = new SpannableString(all_tags);

                    ArrayList<Integer> indexes = new ArrayList<>();

                    // Each search restarts one character after the last match start, so
                    // overlapping hits count. For example, the filter "aa" in "aaa" gives indexes
                    // 0 and 1.
                    for (int index = all_tags.toLowerCase().indexOf(searchFilter.toLowerCase()); index >= 0; index = all_tags.toLowerCase().indexOf(searchFilter.toLowerCase(), index + 1)) {
                        indexes.add(index);
                    }

                    for (Integer indx : indexes) {
                        // Each span covers the filter's length, starting at a lowercase match
                        // index.
                        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.search_text_filter)), indx, indx + searchFilter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.tags.setText(wordtoSpan);
                } else {
                    holder.tags.setText(all_tags);
                }
            }
            // The heart is hidden on the search screen, so the listener below is not set there.
            holder.imageHeart.setVisibility(View.GONE);
        } else {
            // Content rows use white heart icons and other layouts use black ones. A full heart is
            // tinted with toolbar_bg, and an empty heart has its tint cleared.
            if (layoutType == TYPE_CONTENT) {
                if (activity.getBaseApplication().isFavourite(dato)) {
                    holder.imageHeart.setImageResource(R.drawable.ic_white_heart_full);
                    holder.imageHeart.setColorFilter(activity.getResources().getColor(R.color.toolbar_bg));
                } else {
                    holder.imageHeart.setImageResource(R.drawable.ic_white_heart_empty);
                    holder.imageHeart.setColorFilter(null);
                }
            } else {
                if (activity.getBaseApplication().isFavourite(dato)) {
                    holder.imageHeart.setImageResource(R.drawable.ic_black_heart_full);
                    holder.imageHeart.setColorFilter(activity.getResources().getColor(R.color.toolbar_bg));
                } else {
                    holder.imageHeart.setImageResource(R.drawable.ic_black_heart_empty);
                    holder.imageHeart.setColorFilter(null);
                }
            }

            holder.imageHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the favourites screen a tap can only remove: it deletes the item and asks
                    // the screen to rebuild its list, and a tap on an item that is not a favourite
                    // does nothing.
                    if (activity instanceof FavouriteActivity) {
                        if (activity.getBaseApplication().isFavourite(dato)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.content_removed), Toast.LENGTH_SHORT).show();
                            activity.getBaseApplication().removeFavourite(dato);
                            ((FavouriteActivity) activity).refreshList();
                        }
                    } else {
                        // Elsewhere the icon is switched before the store is changed. Only adding
                        // a favourite also reports the action through sendPage, with the title and
                        // id.
                        if (layoutType == TYPE_CONTENT) {
                            if (activity.getBaseApplication().isFavourite(dato)) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.content_removed), Toast.LENGTH_SHORT).show();
                                holder.imageHeart.setImageResource(R.drawable.ic_white_heart_empty);
                                holder.imageHeart.setColorFilter(null);
                                activity.getBaseApplication().removeFavourite(dato);
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.content_saved), Toast.LENGTH_SHORT).show();
                                holder.imageHeart.setImageResource(R.drawable.ic_white_heart_full);
                                holder.imageHeart.setColorFilter(activity.getResources().getColor(R.color.toolbar_bg));
                                activity.getBaseApplication().addFavourite(dato);
                                activity.getBaseApplication().sendPage(activity.getClass().getName(), "FavouritePage", "Salvataggio tra i preferiti", "title: " + dato.get_name() + " ID: " + dato.get_id());
                            }
                        } else {
                            if (activity.getBaseApplication().isFavourite(dato)) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.content_removed), Toast.LENGTH_SHORT).show();
                                holder.imageHeart.setImageResource(R.drawable.ic_black_heart_empty);
                                holder.imageHeart.setColorFilter(null);
                                activity.getBaseApplication().removeFavourite(dato);
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.content_saved), Toast.LENGTH_SHORT).show();
                                holder.imageHeart.setImageResource(R.drawable.ic_black_heart_full);
                                holder.imageHeart.setColorFilter(activity.getResources().getColor(R.color.toolbar_bg));
                                activity.getBaseApplication().addFavourite(dato);
                                activity.getBaseApplication().sendPage(activity.getClass().getName(), "FavouritePage", "Salvataggio tra i preferiti", "title: " + dato.get_name() + " ID: " + dato.get_id());
                            }
                        }
                    }
                    // Every heart tap sets RESULT_OK, so a screen that started this host for a
                    // result sees a change even when nothing was removed.
                    activity.setResult(Activity.RESULT_OK);
                }
            });
        }

        // -------------------------------------------------
        // titolo e sottotitolo
        if (activity instanceof SearchActivity && !TextUtils.isEmpty(searchFilter) && dato.get_name().toLowerCase().contains(searchFilter.toLowerCase())) {
            // Only the first match in the title is coloured, unlike the tags, where every match is
            // coloured.
            int start_index = dato.get_name().toLowerCase().indexOf(searchFilter.toLowerCase());
            int end_index = start_index + searchFilter.length();
            Spannable wordtoSpan = new SpannableString(dato.get_name());
            wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.search_text_filter)), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(wordtoSpan);
        } else {
            // Without a matching filter, the name is wrapped in bold tags and parsed as HTML.
            holder.title.setText(Html.fromHtml("<b>" + dato.get_name() + "</b>"));
        }

        // List rows set image visibility again from the media count, along with text colours and
        // the day-number typeface. On the map, the title is limited to one line ending in an
        // ellipsis and the divider is made invisible.
        if (layoutType == TYPE_LIST) {
            if (medias.length == 0) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
            }
            holder.title.setTextColor(activity.getResources().getColor(R.color.text_primary));
            holder.subtitle.setTextColor(activity.getResources().getColor(R.color.text_primary));
            holder.dayNum.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));
            if (fromMap) {
                holder.title.setMaxLines(1);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
                if (holder.listDivider != null)
                    holder.listDivider.setVisibility(View.INVISIBLE);
            }
        }

        //distanza
        String subtitleString = "";
        // distanceTo returns metres, so dividing by 1000 gives kilometres. For example, 1500 m is
        // formatted with one decimal as "1.5 Km".
        if (dato.get_subtype() == ContentSubtypes.Poi && baseApp.getLastPosition() != null && baseApp.getSettings().EnableKmWall()) {
            ContentPoi objectPoi = (ContentPoi) dato;
            float distanceInKM = baseApp.getLastPosition().distanceTo(objectPoi.getContentLocation()) / 1000;
            subtitleString = String.format("%.1f Km", distanceInKM);
            holder.subtitle.setText(subtitleString);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        holder.subtitle.setVisibility(View.GONE);

        // luogo preview
        if (holder.imageLocationPin != null) {
            // The pin and distance text are hidden first and shown again only for a POI that has
            // coordinates and an address.
            holder.imageLocationPin.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
        }
        // data preview
        if (holder.imageClock != null) {
            // The date views are reset with zero padding before the event branch below fills them
            // in.
            if (holder.dateLayout != null) {
                holder.dateLayout.setPadding(0, 0, 0, 0);
            }
            holder.imageClock.setVisibility(View.GONE);
            holder.hour.setVisibility(View.GONE);
            holder.day.setVisibility(View.GONE);
            holder.dayNum.setVisibility(View.GONE);
            holder.month.setVisibility(View.GONE);
            if (holder.dateHeaderLayout != null) {
                holder.dateHeaderLayout.setVisibility(View.GONE);
            }
        }


        if (dato instanceof ContentPoi) {
            ContentPoi objectPoi = (ContentPoi) dato;

            // The pin is hidden when the latitude is null or NaN, the longitude is NaN, or the
            // address is empty.
            if (objectPoi.getLatitude() == null || Double.isNaN(objectPoi.getLatitude())
                    || Double.isNaN(objectPoi.getLongitude()) || TextUtils.isEmpty(objectPoi.getAddress())) {
                if (holder.imageLocationPin != null) {
                    holder.imageLocationPin.setVisibility(View.GONE);
                    holder.distance.setVisibility(View.GONE);
                }
            } else {
                if (holder.imageLocationPin != null) {
                    holder.imageLocationPin.setVisibility(View.VISIBLE);
                    holder.distance.setVisibility(View.VISIBLE);
                    holder.distance.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));

                    // cerco la distanza e la formatto
                    String distance_txt = "";
                    // Distance is added only when the screen asked for it and a last known
                    // position exists. For example, 1500 m gives "1.5 Km " with a trailing space.
                    if (showDistance && baseApp.getLastPosition() != null && objectPoi.getLongitude() != null
                            && objectPoi.getLatitude() != null && !Double.isNaN(objectPoi.getLatitude())
                            && !Double.isNaN(objectPoi.getLongitude())) {
                        float distanceInKM = baseApp.getLastPosition().distanceTo(objectPoi.getContentLocation()) / 1000;
                        distance_txt = String.format("%.1f Km", distanceInKM) + " ";
                    }

                    // inserisco la linea separativa solamente se i dati sono presenti
                    String line_separator = "";
                    // The dot separator appears only when distance text exists, so an address
                    // alone is shown without a leading dot.
                    if (!TextUtils.isEmpty(distance_txt) && objectPoi.getAddress() != null) {
                        line_separator = "\u30fb ";
                    }

                    // inserisco l'indirizzo se presente
                    String address_txt = "";
                    if (objectPoi.getAddress() != null) {
                        address_txt = objectPoi.getAddress();
                    }

                    holder.distance.setText(distance_txt + line_separator + address_txt);
                }
            }
        }

        // riduco la spaziatura del preview
        if (holder.dateAddressPreviewLayout != null) {
            // Sets a fixed top padding of 10 pixels above the date and address block.
            holder.dateAddressPreviewLayout.setPadding(0, 10, 0, 0);
        }

        // Content rows show the divider and the date and address block only for events.
        if (layoutType == TYPE_CONTENT) {
            if (dato.get_subtype() == ContentSubtypes.Event) {
                holder.previewDivider.setVisibility(View.VISIBLE);
                holder.contentDateAddress.setVisibility(View.VISIBLE);
            } else {
                holder.previewDivider.setVisibility(View.GONE);
                holder.contentDateAddress.setVisibility(View.GONE);
            }
        }

        // data preview
        if (dato.get_subtype() == ContentSubtypes.Event) {
            // Event rows show the day, day number, month, clock and hour views, with the hour set
            // in the primary typeface.
            if (holder.imageClock != null) {
                if (holder.dateLayout != null) {
                    holder.dateLayout.setPadding(0, 0, 0, 5);
                }
                holder.day.setVisibility(View.VISIBLE);
                holder.dayNum.setVisibility(View.VISIBLE);
                holder.month.setVisibility(View.VISIBLE);
                holder.imageClock.setVisibility(View.VISIBLE);
                holder.hour.setVisibility(View.VISIBLE);
                holder.hour.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_PRIMARY));

                ContentEvent dateObject = (ContentEvent) dato;

                // With no end date, the hour shows the start time, or the all_day string when the
                // start is 00:00. With an end date, it shows a range; for example, 09:30 and 11:00
                // give "09:30 - 11:00".
                String start_date = lorvimexUtils.getSimpleDate(dateObject.getDate(), "HH:mm");
                String end_date = null;
                if (dateObject.getEnd_date() != 0) {
                    end_date = lorvimexUtils.getSimpleDate(dateObject.getEnd_date(), "HH:mm");
                }

                if (TextUtils.isEmpty(end_date)) {
                    if (start_date.equals("00:00")) {
                        holder.hour.setText(activity.getString(R.string.all_day));
                    } else {
                        holder.hour.setText(start_date);
                    }
                } else {
                    holder.hour.setText(start_date + " - " + end_date);
                }

                holder.dayNum.setText(lorvimexUtils.getSimpleDate(dateObject.getDate(), "d"));

                // List rows use the full weekday and month names. They end the month with two
                // spaces or a dot separator, depending on whether the time string is empty.
                if (layoutType == TYPE_LIST) {
                    holder.day.setText(lorvimexUtils.getSimpleDate(dateObject.getDate(), "EEEE"));
                    if (TextUtils.isEmpty(lorvimexUtils.getSimpleDate(dateObject.getDate(), "HH:mm"))) {
                        holder.month.setText(lorvimexUtils.getSimpleDate(dateObject.getDate(), "LLLL") + "  ");
                    } else {
                        holder.month.setText(lorvimexUtils.getSimpleDate(dateObject.getDate(), "LLLL") + "\u30fb");
                    }
                    // date header
                    if (enableDateHeader && hasDateHeaderList.get(position)) {
                        // The header joins the weekday, day number and month name into one title,
                        // and appears only on positions flagged in hasDateHeaderList.
                        holder.dateHeaderLayout.setVisibility(View.VISIBLE);
                        String title = lorvimexUtils.getSimpleDate(dateObject.getDate(), "EEEE") + " " + lorvimexUtils.getSimpleDate(dateObject.getDate(), "d") + " " + lorvimexUtils.getSimpleDate(dateObject.getDate(), "LLLL");
                        holder.dateHeader.setText(title);
                    } else {
                        holder.dateHeaderLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Other layouts show the short weekday and month names in bold.
                    holder.day.setText(Html.fromHtml("<b>" + lorvimexUtils.getSimpleDate(dateObject.getDate(), "EEE") + "</b>"));
                    holder.month.setText(Html.fromHtml("<b>" + lorvimexUtils.getSimpleDate(dateObject.getDate(), "LLL") + "</b>"));
                }
            }
        } else {
            // Non-event rows hide every date view and the header, because a recycled holder may
            // have shown them for an event.
            if (holder.imageClock != null) {
                if (holder.dateLayout != null) {
                    holder.dateLayout.setPadding(0, 0, 0, 0);
                }
                holder.imageClock.setVisibility(View.GONE);
                holder.hour.setVisibility(View.GONE);
                holder.day.setVisibility(View.GONE);
                holder.dayNum.setVisibility(View.GONE);
                holder.month.setVisibility(View.GONE);
                if (holder.dateHeaderLayout != null) {
                    holder.dateHeaderLayout.setVisibility(View.GONE);
                }
            }
        }

        //featured
        if (holder.featuredFrame != null) {
            // The featured overlay follows the item's flag in both directions, since the holder
            // may be reused.
            if (dato.isFeatured()) {
                holder.featuredFrame.setVisibility(View.VISIBLE);
            } else {
                holder.featuredFrame.setVisibility(View.GONE);
            }
        }
    }
}
