/*
 * Displays categories as image tiles and turns a tap into navigation inside HomeActivity.
 * onCreateViewHolder inflates each tile, and onBindViewHolder attaches a click handler, loads the
 * category image through Glide with caching chosen by the offline-mode preference, and writes the
 * name in bold. The click handler reads the category's children and contents from the database.
 * Depending on whether the children have images and on HomeActivity's menu flags, it then selects
 * the category in the navigation drawer, opens the subcategory image menu, opens favourites, or
 * starts the photo flow for a category holding a single social photo.
 */
package com.lorvimex.libraryview.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.FavouriteActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.NavigationDrawerFragment;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.helper.SquareImageView;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Arrays;
import java.util.List;

public class CategoryWithImagesAdapter extends RecyclerView.Adapter {

    /**
     * Kept as passed, not copied, so changes to the caller's list appear once the RecyclerView is
     * notified.
     */
    List<Category> categoryList;
    LayoutInflater inflater;
    BaseActivity activity;

    public CategoryWithImagesAdapter(BaseActivity activity, List<Category> categories) {
        this.activity = activity;
        this.categoryList = categories;
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated against the parent without attaching it, so RecyclerView can add the view
        // itself while the parent's layout params still apply.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.category_menu_list_row, viewGroup, false);

        return new CategoryViewHolderItem(rowView, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        CategoryViewHolderItem categoryViewHolderItem = (CategoryViewHolderItem) viewHolder;
        // getItem gives null for a position past the end, and the click handler checks for that
        // case.
        final Category dato = (Category) getItem(i);

        // The handler captures the category and the position i as they were at bind time, and it
        // does nothing unless the adapter was built with a HomeActivity.
        categoryViewHolderItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof HomeActivity) {
                    if (dato != null) {
                        // Favourite and info entries are extra menu items: the favourite entry
                        // opens FavouriteActivity, while an info entry is ignored here.
                        if (dato instanceof NavigationDrawerFragment.FavoriteCategory || dato instanceof NavigationDrawerFragment.InfoCategory) {
                            if (dato instanceof NavigationDrawerFragment.FavoriteCategory)
                                activity.startActivity(new Intent(activity, FavouriteActivity.class));
                        } else {

                            // Children are read from the database on every tap, and whether any of
                            // them have images decides between plain selection and the subcategory
                            // image menu.
                            Category[] children = dato.getChildrenFromDatabase(activity);
                            if (!((HomeActivity) activity).subcategoriesHaveImages(Arrays.asList(children))) {
                                // The selection is flagged as coming from the image menu only when
                                // that menu is already showing.
                                if (((HomeActivity) activity).subcategoryMenuWithImagesIsShowing)
                                    ((HomeActivity) activity).subcategoryWithImageWasSelected = true;

                                    //Con un solo content, una foto social apre direttamente la fotocamera
                                    if (dato.get_num_contents() == 1) {
                                        // For a category with exactly one content, that content is
                                        // queried to learn its subtype; each row is parsed by
                                        // subtype, and the last row parsed is the one kept.
                                        Cursor cursor = activity.getContentResolver().query(DatabaseContract.getContentUri(activity, dato), null, null, null, null);
                                        Content content = null;

                                        if (cursor != null) {
                                            while (cursor.moveToNext()) {
                                                // Subtypes without their own case are parsed as
                                                // ContentNews.
                                                switch (Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))) {
                                                    case News:
                                                        content = new ContentNews(cursor);
                                                        break;
                                                    case Poi:
                                                        content = new ContentPoi(cursor);
                                                        break;
                                                    case Event:
                                                        content = new ContentEvent(cursor);
                                                        break;
                                                    case Path:
                                                        content = new ContentPath(cursor);
                                                        break;
                                                    case Url:
                                                        content = new ContentUrl(cursor);
                                                        break;
                                                    default:
                                                        content = new ContentNews(cursor);
                                                        break;
                                                }
                                            }
                                            if (content != null) {
                                                // A single social photo skips drawer navigation: the
                                                // category becomes current, and the camera flow
                                                // starts at once if storage write permission is
                                                // held, or after a permission request otherwise.
                                                if (content.get_subtype().equals(ContentSubtypes.Social_photo)) {
                                                    ((HomeActivity) activity).setCurrentCategory(dato);
                                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                            != PackageManager.PERMISSION_GRANTED) {
                                                        // REQUEST_EXTERNAL_STORAGE is the request code the activity receives
                                                        // back with the permission result.
                                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, HomeActivity.REQUEST_EXTERNAL_STORAGE);
                                                    } else {
                                                        ((HomeActivity) activity).takePhoto();
                                                    }
                                                    // Closed here because the return skips the close
                                                    // after this block, and the return also skips the
                                                    // selectItem call below.
                                                    cursor.close();
                                                    return;
                                                } else {
                                                    ((HomeActivity) activity).titlebar_app_icon_layout.setVisibility(View.INVISIBLE);
                                                    ((HomeActivity) activity).searchButton.setVisibility(View.VISIBLE);
                                                    ((HomeActivity) activity).title.setText(dato.get_name());
                                                }
                                            }
                                        }
                                        // Reached when the query returned no cursor or no rows, or
                                        // when the content was not a social photo.
                                        if (cursor != null)
                                            cursor.close();
                                    } else {
                                        ((HomeActivity) activity).titlebar_app_icon_layout.setVisibility(View.INVISIBLE);
                                        ((HomeActivity) activity).searchButton.setVisibility(View.VISIBLE);
                                        ((HomeActivity) activity).title.setText(dato.get_name());
                                    }
                                    ((HomeActivity) activity).mNavigationDrawerFragment.selectItem(dato, (i + 1));
                                } else {
                                    //La categoria selezionata potrebbe avere delle sottocategorie con immagini nel menu. In questo caso deve essere mostrato il menu
                                    if (!((HomeActivity) activity).subcategoryMenuWithImagesIsShowing) {
                                        ((HomeActivity) activity).setCurrentCategoryWithImagesAndSubcategory(dato);
                                        ((HomeActivity) activity).mNavigationDrawerFragment.selectItem(dato, (i + 1));
                                    } else {
                                        ((HomeActivity) activity).showSubcategoriesWithImagesMenu(dato);
                                    }
                                }
                            }
                        }
                    }
                }
        });

        // As in the base adapters, a missing preference means offline mode is on and disk caching
        // is used; fitCenter is added so the whole image fits inside the tile.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE);
        boolean enableOfflineMode = sharedPreferences.getBoolean("enableOfflineMode", true);

        RequestOptions requestOptions;
        if (enableOfflineMode) {
            // Initialize with disk cache
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .fitCenter();
        } else {
            // Initialize without disk cache
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter();
        }
        // Loads the category image URL into the tile, with the default drawable shown while
        // loading and on failure.
        Glide.with(activity)
                .load(dato.getCategory_image())
                .apply(requestOptions)
                .into(categoryViewHolderItem.categoryImageView);

        // The name is wrapped in a bold tag and parsed as HTML, so any markup inside the name is
        // rendered as well.
        categoryViewHolderItem.categoryTextView.setText(Html.fromHtml("<b>" + dato.get_name() + "</b>"));
    }

    /**
     * Holds the tile's name and image views; the name gets the activity's secondary typeface once,
     * when the holder is created.
     */
    static class CategoryViewHolderItem extends RecyclerView.ViewHolder {
        TextView categoryTextView;
        SquareImageView categoryImageView;

        public CategoryViewHolderItem(View view, BaseActivity activity) {
            super(view);
            categoryTextView = (TextView) view.findViewById(R.id.category_textview);
            categoryImageView = (SquareImageView) view.findViewById(R.id.category_imageview);
            categoryTextView.setTypeface(activity.getTypeface(BaseActivity.TYPEFACE_SECONDARY));
        }
    }

    @Override
    public int getItemCount() {
        // A null category list is shown as empty rather than failing.
        if (categoryList != null)
            return categoryList.size();
        else
            return 0;
    }

    /**
     * Returns null for a null list or a position at or past the end, e.g. position 3 of a 3-item
     * list.
     */
    public Object getItem(int position) {
        if (categoryList != null && categoryList.size() > position)
            return categoryList.get(position);
        else
            return null;
    }
}
