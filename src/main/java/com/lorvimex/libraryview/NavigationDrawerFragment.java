/*
 * Runs the app's side navigation drawer. It loads categories through baseApp.getCategories, adds
 * Home, Favourites and Info entries depending on settings, and shows them as expandable groups and
 * children. Group clicks, child clicks, the image header and the first load all go through
 * selectItem, which closes the drawer, reports the category and position to the host activity
 * through NavigationDrawerCallbacks, and decides whether the row stays checked. The host activity
 * must implement NavigationDrawerCallbacks, which onAttach checks, and must call setUp once the
 * views exist so that mDrawerLayout and the toggle are set. mCurrentSelectedPosition and
 * lastOpenedGroup are shared by the click handlers and refreshCategories, so a reload restores the
 * checked row and the expanded group.
 */
package com.lorvimex.libraryview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.ExpandableMenuAdapter;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.listeners.CategoryRequestListener;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends BaseFragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Position of the checked row, default 0. It is saved in onSaveInstanceState, restored in
     * onCreate and checked again after every refresh; -1 means nothing is checked.
     */
    private int mCurrentSelectedPosition = 0;
    private ExpandableMenuAdapter adapter;

	/**
	 * Index of the group to expand again after the adapter is rebuilt, or -1 for none. Group
	 * clicks on groups with children, child clicks and the first load set it.
	 */
	private int lastOpenedGroup = -1;

	/**
	 * Stays true until the first completed category load. Only that load sends
	 * GOTCATEGORIES_INTENT from refreshCategories and selects a starting entry.
	 */
	private boolean firstRefresh= true;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerListView;
    private ImageView mDrawerImageView;
    private ImageView favouritesButton;
    private ImageView notificationsButton;
	private ImageView settingsButton;
	private View mFragmentContainerView;

    /**
     * Preference key that onDrawerOpened writes when mUserLearnedDrawer is false.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private boolean mUserLearnedDrawer;

    /**
     * True when onCreate received a saved bundle; setUp then never opens the drawer on its own.
     */
    private boolean mFromSavedInstanceState;

    public NavigationDrawerFragment() {
    }

    /**
     * Entries shown in the drawer, rebuilt on each completed request from a copy of the loaded
     * categories plus the extra entries. It is null until the first load completes, and
     * getCategory and getAllCategories reflect that.
     */
    private List<Category> categorie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The drawer is always treated as already learned, so it is never auto-opened.
        mUserLearnedDrawer = true;

        // A restored position replaces the default 0. On a new instance selectItem runs here
        // before any view or drawer exists, so it only reports the position through mCallbacks,
        // which onAttach set earlier, and stores the position.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(null, mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_drawer, container, false);

        mDrawerListView = (ExpandableListView) view.findViewById(R.id.menu_list);
        mDrawerImageView = (ImageView) view.findViewById(R.id.menu_pic);
        favouritesButton = (ImageView) view.findViewById(R.id.drawer_favourites_button);
        notificationsButton = (ImageView) view.findViewById(R.id.drawer_notifications_button);
		settingsButton = (ImageView) view.findViewById(R.id.drawer_settings_button);
        // The header image acts only when the host is a HomeActivity whose categoriesWithImage
        // flag is set.
        if (baseApp.getSettings().EnableImageMenu()) {
            mDrawerImageView.setVisibility(View.VISIBLE);
            mDrawerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBaseActivity() instanceof HomeActivity && ((HomeActivity) getBaseActivity()).categoriesWithImage) {
                        ((HomeActivity) getBaseActivity()).showCategoriesWithImagesMenu();
                        // With a null category and -1, selectItem stores -1 as the current
                        // position and then unchecks every row, so no entry looks selected while
                        // the image menu is shown.
                        selectItem(null, -1);
                        closeDrawer();
                    }
                }
            });
        }
        else mDrawerImageView.setVisibility(View.GONE);

        // The list turns transparent so the pattern drawable set on the root view shows through
        // it.
        if (baseApp.getSettings().EnablePatternMenu()) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), com.lorvimex.R.drawable.menu_background);
            // setBackground needs API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
            mDrawerListView.setBackgroundColor(Color.TRANSPARENT);
        }

        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with no children works as a leaf entry. All groups collapse unless the
                // clicked entry is Info, then it is selected with its group index as the position.
                // Returning true consumes the click. A group with children returns false so the
                // list expands or collapses it, and its index is kept for the next refresh.
                if (adapter.getChildrenCount(groupPosition) < 1) {
					// se la categoria cliccata non e' quella delle info chiudo tutti i gruppi
					if (!(adapter.getGroup(groupPosition) instanceof InfoCategory)) {
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							mDrawerListView.collapseGroup(i);
						}
					}
					lastOpenedGroup = -1;
					selectItem(adapter.getGroup(groupPosition), groupPosition);
					return true;
				} else {
					lastOpenedGroup = groupPosition;
					return false;
				}
            }
        });

        if (!baseApp.getSettings().EnablePushNotification()) {
            notificationsButton.setVisibility(View.GONE);
        }

        mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child is converted to a flat row index that counts group headers and
                // expanded children. For example, with group 0 expanded, child 1 of group 0 gets
                // flat position 2: row 0 is the header and row 1 is child 0.
                long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                int flatPosition = parent.getFlatListPosition(packedPosition);
				// Keeps the child's group expanded when the categories are reloaded.
				lastOpenedGroup = groupPosition;
				selectItem(adapter.getChild(groupPosition, childPosition), flatPosition);
                return true;
            }
        });

        favouritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The base activity starts the screen, so the result and request code go to the
                // activity rather than to this fragment.
                getBaseActivity().startActivityForResult(new Intent(getBaseActivity(), FavouriteActivity.class), HomeActivity.REQUEST_LIST_DETAIL);
            }
        });

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().startActivityForResult(new Intent(getBaseActivity(), NotificationActivity.class), HomeActivity.REQUEST_OPEN_CATEGORY);
            }
        });

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Settings opens without a request code, so no result comes back.
				startActivity(new Intent(getBaseActivity(), SettingsActivity.class));
			}
		});

        refreshCategories(false);
        return view;
    }

    /**
     * forceReload is passed unchanged to baseApp.getCategories. Progress and errors are ignored,
     * and the drawer changes only in onRequestComplete.
     */
    public void refreshCategories(boolean forceReload) {
        baseApp.getCategories(getActivity(), new CategoryRequestListener() {
            @Override
            public void onProgress(double percentage, String msg) {
			}

            @Override
            public void onError() {
            }

            @Override
            public void onRequestComplete(List<Category> cat) {

				// The request can finish after the fragment has been detached; nothing is built
				// then.
				if (getActivity() == null)
					return;

                // A copy, so the entries added below do not touch the list the listener received.
                categorie = new ArrayList<>(cat);

                // Prepending Home moves every loaded category down one group index, and
                // getCategory uses the same indices.
                if (getBaseActivity() instanceof HomeActivity && ((HomeActivity) getBaseActivity()).categoriesHaveImages(categorie))
                    categorie.add(0, new HomeCategory(getBaseActivity()));

                // Favourites and then Info go at the end, in that order, each only when its
                // setting is enabled.
                if (baseApp.getSettings().EnableFavouritesInDrawer())
                    categorie.add(new FavoriteCategory(getBaseActivity()));

                if (baseApp.getSettings().EnableInfoInDrawer())
                    categorie.add(new InfoCategory());

                // A new adapter is built on every load. The expanded group and the checked row are
                // set again right after from lastOpenedGroup and mCurrentSelectedPosition.
                adapter = new ExpandableMenuAdapter((BaseActivity) getActivity(), categorie);
                mDrawerListView.setAdapter(adapter);

				if (lastOpenedGroup >= 0) { // se c'era una categoria prima la tengo aperta di default
					mDrawerListView.expandGroup(lastOpenedGroup);
				}
                mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "Ottenute le categorie...mando intent");

                // First load only: after the broadcast, a HomeActivity with categoriesWithImage
                // gets the first entry selected. If group 0 has no children, group 0 is selected
                // at position 0. Otherwise its first child is selected at flat position 1, the row
                // just below the header.
                if (firstRefresh){
                    firstRefresh = false;
                    getActivity().sendBroadcast(new Intent(lorvimexUtils.GOTCATEGORIES_INTENT));
                    if (adapter.getChildrenCount(0) < 1) {
                        // se la prima categoria non e' quella delle info chiudo tutti i gruppi
						if (!(adapter.getGroup(0) instanceof InfoCategory)) {
							for (int i = 0; i < adapter.getGroupCount(); i++) {
								mDrawerListView.collapseGroup(i);
							}
						}
						lastOpenedGroup = -1;
						if (getBaseActivity() instanceof HomeActivity && ((HomeActivity) getBaseActivity()).categoriesWithImage)
                            selectItem(adapter.getGroup(0), 0);
                    } else {
						lastOpenedGroup = 0;
						if (getBaseActivity() instanceof HomeActivity && ((HomeActivity) getBaseActivity()).categoriesWithImage)
                            selectItem(adapter.getChild(0, 0), 1);
                    }
                }
            }
        }, forceReload);
    }

    /**
     * Reports false before setUp, while mDrawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This container view is the drawer view used by every open, close and isDrawerOpen call.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, so they stop there.
                if (!isAdded()) {
                    return;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle is what makes onDrawerOpened and onDrawerClosed above fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // If the categories were already loaded before setUp, with at least two rows in the list,
        // the broadcast is sent again so its receiver can react to the first position.
        if (mDrawerListView.getAdapter() != null && mDrawerListView.getAdapter().getCount() >=2){
            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "Richiesto setup del Menu, invio intent di aggiornamento prima posizione");
            getActivity().sendBroadcast(new Intent(lorvimexUtils.GOTCATEGORIES_INTENT));
        }
    }

    /**
     * Seleziona un item del menu e notifica l'activity
     * @param c Categoria selezionata, puo' essere null
     * @param position Posizione dell'item nel menu.
     */
    public void selectItem(Category c, int position) {
        // Steps run in this order: close the drawer, notify the activity, then decide whether the
        // row stays checked and becomes mCurrentSelectedPosition. That last step depends on the
        // category kind.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(c, position);
        }

		// se ho una categoria con un solo contenuto seleziono la riga in menu,
		// a meno che il contenuto sia una foto social
		if (c != null && c.get_num_contents() == 1) {
			// Loads the category's content rows through the content resolver. If the cursor is
			// null, neither the stored position nor the checked row changes.
			Cursor cursor = getBaseActivity().getContentResolver().query(DatabaseContract.getContentUri(getBaseActivity(), c), null, null, null, null);
			Content contentToLaunch = null;
			if (cursor != null) {
				// Each row is built into a Content chosen by its subtype column, and only the last
				// row's object is kept. Subtypes with no case of their own are built as
				// ContentNews.
				while (cursor.moveToNext()) {
					switch(Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))){
						case News:
							contentToLaunch = new ContentNews(cursor);
							break;
						case Event:
							contentToLaunch = new ContentEvent(cursor);
							break;
						case Poi:
							contentToLaunch = new ContentPoi(cursor);
							break;
						case Path:
							contentToLaunch = new ContentPath(cursor);
							break;
						case Url:
							contentToLaunch = new ContentUrl(cursor);
							break;
						default:
							contentToLaunch = new ContentNews(cursor);
							break;
					}
				}
				// The row is checked unless the single content is a social photo. When the query
				// returned no rows, the row is checked anyway.
				if (contentToLaunch != null) {
					if (!contentToLaunch.get_subtype().equals(ContentSubtypes.Social_photo)) {
						mCurrentSelectedPosition = position;
						if (mDrawerListView != null) {
							mDrawerListView.setItemChecked(position, true);
						}
					}
				}
				else {
					mCurrentSelectedPosition = position;
					if (mDrawerListView != null) {
						mDrawerListView.setItemChecked(position, true);
					}
				}
				// Runs only when the cursor is not null, after the last row has been read.
				cursor.close();
			}

		}
        else { // info, preferiti e impostazioni non restano evidenziati
			// The position is stored only for rows that are checked, so a refresh never checks
			// Info, Favourites or Settings again.
			if (!(c instanceof InfoCategory) && !(c instanceof FavoriteCategory) && !(c instanceof SettingsCategory)) {
				mCurrentSelectedPosition = position;
				if (mDrawerListView != null) {
					mDrawerListView.setItemChecked(position, true);
				}
			}
		}
        // -1 clears the selection: every flat row in the list adapter is unchecked.
        if (position == -1 && mDrawerListView != null){
            int itemCount = mDrawerListView.getAdapter().getCount();
            for (int i = 0; i < itemCount; i++) {
                mDrawerListView.setItemChecked(i, false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selections made after detaching do not reach the old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; onCreate restores it and refreshCategories checks it again.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // The global menu is inflated only while the drawer is open.
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home icon first, opening or closing the drawer; other items go to
        // the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Per implementare una comunicazione fra Activity e Fragment!
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * c is null for the header image and the onCreate call. position is -1 to clear the
         * selection, a flat row index for children, or a group index for leaf groups.
         */
        void onNavigationDrawerItemSelected(Category c, int position);
    }

    /**
     * Per garantire di avere un titolo main e un action bar quando il drawer e' aperto
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // Requires the host to be an AppCompatActivity.
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }

    /**
     * The index matches the group order in categorie, including a prepended Home entry. The result
     * is null before the first load or when the index is past the end.
     */
    public Category getCategory(int position){
        if (categorie != null && categorie.size() > position){
            return categorie.get(position);
        }
        return null;
    }

    /**
     * Returns the field itself, not a copy, and null before the first load.
     */
    public List<Category> getAllCategories() {
        return categorie;
    }

	/**
	 * Uses the drawer layout and container view that setUp stores.
	 */
	public void closeDrawer (){
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	public void toggleDrawer (){
		if (mDrawerLayout.isDrawerOpen(mFragmentContainerView))
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		else
			mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	/**
	 * Synthetic Info entry with id -1. It is an inner class so it can read the fragment's strings,
	 * and it returns an empty name when detached. Clicking it keeps expanded groups open, and
	 * selectItem never leaves it checked.
	 */
	public class InfoCategory extends Category {
        @Override
        public String get_name() {
            if (getActivity()!=null) {
                return getString(R.string.title_informazioni);
            }
            else return "";
        }

        @Override
        public long get_id() {
            return -1;
        }
    }

    /**
     * Synthetic Home entry with id -1. It takes its name from the context given at construction
     * and returns an empty name when that context is null.
     */
    public static class HomeCategory extends Category {

        Context context;

        HomeCategory (Context ctx){
            this.context = ctx;
        }

        @Override
        public String get_name() {
            if (context != null) {
                return context.getString(R.string.title_home);
            } else return "";
        }

        @Override
        public long get_id() {
            return -1;
        }
	}


	/**
	 * Synthetic Settings entry with id -1. selectItem never leaves it checked, and it returns an
	 * empty name when the fragment is detached.
	 */
	public class SettingsCategory extends Category {

		@Override
		public String get_name() {
			if (getActivity() != null) {
				return getString(R.string.title_impostazioni);
			} else return "";
		}

		@Override
		public long get_id() {
			return -1;
		}
	}

	/**
	 * Synthetic Favourites entry with id -1. Its name comes from the stored context, and
	 * selectItem never leaves it checked.
	 */
	public static class FavoriteCategory extends Category {

        Context context;

        FavoriteCategory (Context ctx){
            this.context = ctx;
        }
        @Override
        public String get_name() {
            if (context != null)
                return context.getString(R.string.title_preferiti);
            else return "";
        }

        @Override
        public long get_id() {
            return -1;
        }
    }

}
