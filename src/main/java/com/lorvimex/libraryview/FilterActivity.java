/*
 * Shows a photo with a row of frame overlays, lets the user draw one over it, then saves the
 * combined image to the media store and offers to share it. getFilters reads the frame URLs, the
 * frame names and the share text from the first row that the content resolver returns for the
 * category, then puts a no-filter entry at index 0. FilterAdapter binds those two lists by
 * position, so they must stay parallel. Tapping a row loads that frame into the overlay. The save
 * button stores the picture and the path that sharing later attaches, so save must run before
 * share.
 */
package com.lorvimex.libraryview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.ContentNews;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONException;

public class FilterActivity extends BaseActivity {

    private ImageView preview;
    private Bitmap bitmap;
    private String bitmapPath;
    private RecyclerView frameRecyclerView;
    private ImageView menuButton;
    private TextView title;
    private TextView saveButton;
    private Button yesShareButton;
    private Button noShareButton;
    /**
     * Overlay drawn above the preview; it holds the chosen frame, or it is invisible when there is
     * no filter.
     */
    private ImageView frame;
    private Category category;
    /**
     * Text sent with the shared image; it stays null when the category query returns no rows or
     * when reading it fails.
     */
    private String textToShare;
    private LinearLayout shareLayout;
    /**
     * Layout holding the preview and the overlay; its drawing cache is the image that gets saved.
     */
    private RelativeLayout relativeLayout;

    /**
     * Crop dimensions from resources; only their ratio is used, to size the preview.
     */
    float cropW, cropH;
    int width;

    /**
     * Parallel lists in which index i of both describes one frame; getFilters replaces them, and
     * index 0 is the no-filter entry.
     */
    ArrayList<String> urlArrayList = new ArrayList<String>();
    ArrayList<String> nomeArrayList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        title = (TextView) findViewById(R.id.title);
        saveButton = (TextView) findViewById(R.id.titlebar_action_button);
        menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
        saveButton.setTypeface(getTypeface(TYPEFACE_TERTIARY));
        yesShareButton = (Button) findViewById(R.id.yes_share_button);
        noShareButton = (Button) findViewById(R.id.no_share_button);
        preview = (ImageView) findViewById(R.id.photo_preview);
        frame = (ImageView) findViewById(R.id.frame_preview);
        frame.setX(preview.getHeight());
        frame.setY(preview.getWidth());
        relativeLayout = (RelativeLayout) findViewById(R.id.image_relative_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_photo_layout);
        frameRecyclerView = (RecyclerView) findViewById(R.id.frame_recyclerview);

        // The screen width in pixels becomes the width the photo is loaded at.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        width = point.x;
        cropW = getResources().getDimension(R.dimen.cropW);
        cropH = getResources().getDimension(R.dimen.cropH);
        // For example, a cropW of 300 and a cropH of 400 give 1.333, so on a 1080-pixel-wide
        // screen the photo is loaded at 1080 by 1440.
        float aspectRatio = cropH / cropW;

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches the screen to the share step: the save button and the frame row are
                // hidden and the yes/no choice is shown.
                saveButton.setVisibility(View.INVISIBLE);
                title.setText(getString(R.string.share_photo));
                frameRecyclerView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);

                // The drawing cache captures the photo together with its overlay; insertImage
                // stores it and returns a content URI string, or null if the insert fails.
                relativeLayout.setDrawingCacheEnabled(true);
                relativeLayout.buildDrawingCache();
                bitmap = relativeLayout.getDrawingCache();
                bitmapPath = (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                // The bitmap belongs to the view's cache, so the cache is destroyed only after the
                // insert has used it.
                relativeLayout.destroyDrawingCache();

            }
        });

        yesShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                // A failed media store insert leaves no picture to attach; the text is still shared.
                if (bitmapPath != null)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));

                sendPage("Filter Activity", "PageView", "Condivisione foto", "Condivisione foto");

                // Leaves this screen once the chooser has been launched, whatever the user picks
                // there.
                onBackPressed();
            }
        });

        noShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The category must be read before getFilters runs, because it selects the content URI
        // that is queried.
        Uri imageUri = getIntent().getParcelableExtra("photo");
        category = (Category) getIntent().getSerializableExtra("category");

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default);
        // Loads the photo at the screen width and a height from the crop ratio, so the saved
        // capture matches that shape.
        requestOptions = requestOptions.override(width, (int) (width * aspectRatio));

        Glide.with(this).load(String.valueOf(imageUri)).apply(requestOptions).into(preview);

        // getFilters reassigns the list fields, so it has to run before the adapter is given them.
        getFilters();
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false));
        frameRecyclerView.setAdapter(new FilterAdapter(FilterActivity.this, urlArrayList, nomeArrayList));
    }


    private void getFilters() {

        Cursor cursor;

        // The query uses no projection, selection or sort; only the first row is read.
        cursor = getContentResolver().query(DatabaseContract.getContentUri(getBaseContext(), category), null, null, null, null);

        // A null cursor or zero rows leaves both lists empty and textToShare null.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                // Each getter receives its own ContentNews built from the same current row.
                urlArrayList = getBaseApplication().getFiltersUrls(new ContentNews(cursor));
                nomeArrayList = getBaseApplication().getFiltersNames(new ContentNews(cursor));
                textToShare = getBaseApplication().getTextToShare(new ContentNews(cursor));
            } catch (JSONException e) {
                // If only the share text fails, both lists are kept and textToShare stays null.
                e.printStackTrace();
                // Names that fail after the URLs were read would leave the lists unequal.
                if (nomeArrayList.size() != urlArrayList.size())
                    urlArrayList.clear();
            }
        }

        // The cursor is closed on every path, including a query that returned no rows.
        if (cursor != null) {
            cursor.close();
        }

        // Prima voce: nessun filtro
        urlArrayList.add(0, "");
        // With no frames read, the row shows only this entry; its empty URL is what the adapter
        // checks for at bind and on click.
        nomeArrayList.add(0, getString(R.string.no_filter));

    }

    /**
     * Inner class, not static, so that row clicks can reach the activity's frame overlay.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolderItem> {

        Context context;
        ArrayList<String> url;
        /**
         * Indexed in parallel with url; the item count comes from url, so nome must be at least as
         * long.
         */
        ArrayList<String> nome;

        public FilterAdapter(Context context, ArrayList<String> url, ArrayList<String> nome) {
            this.context = context;
            this.url = url;
            this.nome = nome;
        }

        @Override
        public FilterViewHolderItem onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View rowView = layoutInflater.inflate(R.layout.filter_list_item, parent, false);
            return new FilterAdapter.FilterViewHolderItem(rowView);
        }

        @Override
        public void onBindViewHolder(FilterViewHolderItem filterViewHolderItem, int position) {

            // The position is copied into a final local so the click listener can capture the
            // value it had at bind time.
            final int finalPosition = position;
            filterViewHolderItem.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the no-filter entry: the overlay is hidden instead of loading
                    // the empty URL.
                    if (finalPosition != 0) {
                        frame.setVisibility(View.VISIBLE);
                        setImageViewByUrl(frame, url.get(finalPosition));
                    } else {
                        frame.setVisibility(View.INVISIBLE);
                    }
                }
            });

            filterViewHolderItem.name.setText(nome.get(position));

            // The empty URL of the no-filter entry means it has no thumbnail.
            if (!url.get(position).equals("")) {
                setImageViewByUrl(filterViewHolderItem.filter, url.get(position));
            } else {
                // A recycled holder may still show, or be loading, another filter's thumbnail.
                Glide.with(context).clear(filterViewHolderItem.filter);
                filterViewHolderItem.filter.setImageDrawable(null);
            }
            filterViewHolderItem.base.setImageResource(R.drawable.filter_base_img);
        }


        @Override
        public int getItemCount() {
            return this.url.size();
        }


        protected void setImageViewByUrl(ImageView imageView, String url) {
            RequestOptions requestOptions;
            // Read on every load; the value is true when the key has never been set.
            boolean isOfflineEnabled = FilterActivity.this.getBaseContext().getSharedPreferences("settingsPreferences", MODE_PRIVATE).getBoolean("enableOfflineMode", true);
            // With offline mode on, Glide chooses its disk caching; with it off, both disk and
            // memory caches are skipped, so each load fetches the image again.
            if (isOfflineEnabled) {
                requestOptions = new RequestOptions()
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop();
            } else {
                requestOptions = new RequestOptions()
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop();
            }
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        }


        /**
         * Looks up the name, base and thumbnail views once for each inflated row.
         */
        class FilterViewHolderItem extends RecyclerView.ViewHolder {
            TextView name;
            ImageView base, filter;

            public FilterViewHolderItem(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.filter_name);
                base = (ImageView) view.findViewById(R.id.base_img);
                filter = (ImageView) view.findViewById(R.id.filter_img);
            }
        }
    }
}
