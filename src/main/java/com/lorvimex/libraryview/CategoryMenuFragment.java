/*
 * Shows categories as a two-column image grid with pull-to-refresh. There are three modes, chosen
 * by the newInstance arguments. The first shows the children of one category, read from the
 * database. The second shows a given list. The third shows all categories fetched from baseApp,
 * with a favourites entry appended when the graphical settings ask for it. onCreate fills the
 * categories field, onCreateView binds it to a CategoryWithImagesAdapter, and a swipe refresh
 * calls reloadData, which refetches and rebuilds the adapter according to the mode.
 */
package com.lorvimex.libraryview;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.CategoryWithImagesAdapter;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.libraryview.base.lorvimexGraphicalSettings;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.listeners.CategoryRequestListener;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CategoryMenuFragment extends BaseFragment {

    RecyclerView recyclerView;

    /**
     * Built only when favourites belong on the home page; it is appended to each freshly loaded
     * list.
     */
    NavigationDrawerFragment.FavoriteCategory favoriteCategory;
    lorvimexGraphicalSettings graphicalSettings;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by onCreate, onCreateView and the reload callback, and replaced rather than edited
     * except for the favourites append.
     */
    List<Category> categories;

    /**
     * Set when built for a single category or a given list. In those modes graphicalSettings and
     * favoriteCategory are never assigned.
     */
    boolean customCategories = false;

    /**
     * Non-null only in single-category mode; reloadData uses this to tell that mode from the
     * given-list mode.
     */
    Category customCategory;

    public CategoryMenuFragment() {
    }

    public static CategoryMenuFragment newInstance() {
        return new CategoryMenuFragment();
    }

    public static CategoryMenuFragment newInstance(List<Category> categories) {
        Bundle b = new Bundle();
        // The list must actually be Serializable for the Bundle; the cast only satisfies the
        // compiler.
        b.putSerializable("categories", (Serializable)categories);
        CategoryMenuFragment fragment = new CategoryMenuFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public static CategoryMenuFragment newInstance(Category category) {
        Bundle b = new Bundle();
        b.putSerializable("category", category);
        CategoryMenuFragment fragment = new CategoryMenuFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "category" is checked first, so if both keys are present, single-category mode wins.
        if(getArguments() != null && getArguments().containsKey("category")) {
            customCategory = (Category) getArguments().getSerializable("category");

            // Arrays.asList returns a fixed-size list; only the fetched-list path appends the
            // favourites entry.
            categories = Arrays.asList(customCategory.getChildrenFromDatabase(getBaseActivity()));
            customCategories = true;
        }
        else if(getArguments() != null && getArguments().containsKey("categories")) {
            categories = (List<Category>) getArguments().getSerializable("categories");
            customCategories = true;
        }

        if (!customCategories) {

            graphicalSettings = lorvimexGraphicalSettings.getInstance(getBaseActivity());

            if (graphicalSettings.isFavouritesInHomepage()) {
                // Points at the favourite_category_img drawable in the app's own package; its
                // string form becomes the entry's image.
                Uri uri = Uri.parse("android.resource://" + getBaseActivity().getPackageName() + "/drawable/favourite_category_img");
                favoriteCategory = new NavigationDrawerFragment.FavoriteCategory(getBaseActivity());
                favoriteCategory.setCategory_image(uri.toString());
            }

            // The trailing false is the same reload flag that reloadData receives, which the swipe
            // refresh sets to true.
            baseApp.getCategories(getBaseActivity(), new CategoryRequestListener() {
                @Override
                public void onRequestComplete(List<Category> loadedCategories) {
                    categories = loadedCategories;
                    if (graphicalSettings.isFavouritesInHomepage())
                        categories.add(favoriteCategory);
                }

                @Override
                public void onError() {
                }

                @Override
                public void onProgress(double progress, String operation) {

                }
            },false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_menu, null);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        recyclerView = rootView.findViewById(R.id.recyclerview);

        if(getBaseActivity() != null) {
            // Two columns per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setAdapter(new CategoryWithImagesAdapter(getBaseActivity(), categories));
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only with a connection. Without one, it shows a toast and
                // stops the spinner after 500 ms.
                if(lorvimexUtils.isConnected(getActivity()))
                    reloadData(true);
                else {
                    Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 500);
                }
            }
        });

        return rootView;
    }

    /**
     * Refreshes the HomeActivity menu, then fetches categories with the given reload flag. Each
     * result and error path stops the refresh spinner.
     */
    private void reloadData(boolean reload){

        if(getActivity() == null)
            return;

        if(getActivity() instanceof HomeActivity)
            ((HomeActivity)getActivity()).refreshMenu(reload);

        baseApp.getCategories(getActivity(), new CategoryRequestListener() {
            @Override
            public void onRequestComplete(List<Category> loadedCategories) {

                // In single-category mode the fetched list is discarded and the children are
                // reread from the database; a given list is kept as it is.
                if(!customCategories)
                {
                    categories = loadedCategories;
                    if(graphicalSettings.isFavouritesInHomepage())
                        CategoryMenuFragment.this.categories.add(CategoryMenuFragment.this.favoriteCategory);

                    swipeRefreshLayout.setRefreshing(false);

                    if(getBaseActivity() != null) {
                        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        recyclerView.setAdapter(new CategoryWithImagesAdapter(getBaseActivity(), categories));
                    }
                }
                else if(customCategory != null) {
                    categories = Arrays.asList(customCategory.getChildrenFromDatabase(getBaseActivity()));
                    swipeRefreshLayout.setRefreshing(false);

                    if(getBaseActivity() != null) {
                        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        recyclerView.setAdapter(new CategoryWithImagesAdapter(getBaseActivity(), categories));
                    }
                }
                else
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onProgress(double progress, String operation) {

            }
        },reload);
    }

}
