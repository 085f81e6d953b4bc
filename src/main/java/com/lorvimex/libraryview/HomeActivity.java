/*
 * Runs the main screen: a navigation drawer, a title bar and one fragment container that switches
 * between an image-based category menu, content lists, a map and inline content details, with
 * strips for subcategories and a calendar above it. At startup the first screen is chosen when a
 * categories broadcast arrives. Drawer taps and notification taps go through refreshCategory,
 * which picks between an image submenu, a list (openList) or a single content detail. Shared
 * fields such as currentCategory, currentSubcategory, the selected date and the image-menu flags
 * tie these screens together and drive onBackPressed. Notification opens are reported to the
 * configured push service with Volley PUT requests, or queued in SharedPreferences while offline
 * and sent at a later start. The camera flow writes a photo into the cache through a FileProvider
 * URI and hands it to a crop screen.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.listeners.CategoryRequestListener;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.Notification;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Intent extra keys shared with the detail, notification and URL screens; EXTRA_CONTENT
     * normally carries an int content id, but openUrlDetail puts the string "-1" under it.
     */
    public static final String EXTRA_CONTENT = "EXTRACONTENT";
    public static final String EXTRA_CATEGORY = "EXTRACATEGORY";
    public static final String EXTRA_URL_TO_OPEN = "EXTRAURLTOOPEN";
    public static final String EXTRA_URL_TITLE = "EXTRAURLTITLE";
    public static final String EXTRA_NOTIFICATION = "EXTRANOTIFICATION";
    public static final String EXTRA_NOTIFICATION_ID = "EXTRANOTIDICATIONID";

    /**
     * Codes for what the title-bar action button does; showMapButton captures one of them and
     * switches on it when the button is clicked.
     */
    public static final int ACTION_SHARE = 0;
    public static final int ACTION_LIST = 1;
    public static final int ACTION_MAP = 2;
    public static final int ACTION_LINK = 3;
    public static final int ACTION_FAVOURITE = 4;

    /**
     * onActivityResult and onRequestPermissionsResult tell requests apart by these values: a
     * detail or search screen (REQUEST_LIST_DETAIL), the notification list
     * (REQUEST_OPEN_CATEGORY), the camera (REQUEST_IMAGE_CAPTURE) and the storage permission asked
     * before the camera (REQUEST_EXTERNAL_STORAGE).
     */
    public static final int REQUEST_LIST_DETAIL = 1000;
    public static final int REQUEST_OPEN_CATEGORY = 1010;
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_EXTERNAL_STORAGE = 1020;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Set only when openDetail shows a non-URL content inline; onBackPressed asks it first whether
     * it wants to consume the back press.
     */
    private DetailFragment detail_fragment;
    private UrlDetailFragment url_fragment;

    public boolean fromBeaconNotification=false;
    /**
     * True while the current intent still has to be handled as a notification tap;
     * manageNotifications clears it before acting, so a repeated call on the same state does
     * nothing.
     */
    private boolean is_notification=false;

    private boolean gps_enabled=false;
    private boolean gps_already_asked=false;

    /**
     * Both are filled by createImageFile and takePhoto; mCurrentPhotoUri is what onActivityResult
     * hands to CropActivity after the camera returns.
     */
    private String mCurrentPhotoPath;
    private Uri mCurrentPhotoUri;

    /**
     * The first two and pushApiKey are read from string resources in onCreate; pushAppId serves as
     * the app id for either push service, and pushTrackingUrl is the base URL, with the
     * notification id appended for "one_signal". pushService comes from preferences instead.
     */
    private String pushAppId;
    private String pushTrackingUrl;
    public String pushService;
    public String pushApiKey;

    public TextView title;
    public ImageView menuButton;
    public ImageView backButton;
    public ImageView actionButton;
    public ImageView titlebar_app_icon;
    public ImageView searchButton;
    /**
     * currentCategory is the top-level category whose list, map or single detail is on screen;
     * currentSubcategory is the child chosen in the subcategory strip, or null when there is none;
     * currentCategoryWithImagesAndSubcategory is the category whose image submenu onBackPressed
     * returns to.
     */
    private Category currentCategory;
    private Category currentSubcategory;
    private Category currentCategoryWithImagesAndSubcategory;
    /**
     * Selected calendar day in milliseconds; 0 means no day is selected, and openMap then shows
     * the whole category instead of filtering events by day.
     */
    private long millisCurrentSelectedDate;
    /**
     * Children of the category last opened with openList; an empty array means the list shows the
     * category itself.
     */
    private Category[] children;

    public FrameLayout calendarContainer;
    public ImageView calendarShadow;

    private FrameLayout subcategoryContainer;
    public ImageView subcategoryShadow;

    public LinearLayout titlebar_app_icon_layout;

    /**
     * is_in_map keeps setCurrentSubcategory from replacing the list icon while the map shows.
     * categoriesWithImage switches navigation to the image menus, and the three menu flags record
     * which level of those menus is showing so onBackPressed can step back one level.
     */
    public boolean is_in_map=false;
    public boolean enteringListFromMap=false;
    public boolean categoriesWithImage=false;
    public boolean menuWithImagesIsShowing=false;
    public boolean subcategoryMenuWithImagesIsShowing=false;
    public boolean subcategoryWithImageWasSelected=false;

    /**
     * Targets taken from a notification, -1 when absent; kept in fields because the download
     * callback in manageNotifications reads contentId after its request ends.
     */
    private int contentId=-1;
    private int categoryId=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check per il GPS
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // A true EXTRA_NOTIFICATION means the activity was started from a notification; the
        // handling itself is delayed further down.
        is_notification = getIntent().getBooleanExtra(EXTRA_NOTIFICATION,false);

        // Must be read before trackUntrackedNotifications below, which chooses the tracking
        // request by this value; an unset preference yields "nada", which matches neither service.
        pushService = getPushService(getBaseApplication());

        setContentView(R.layout.layout_activity_home);



        // These values feed the tracking helpers, so they are read before the queue of pending
        // notification ids is flushed further down.
        pushAppId = getString(R.string.pushAppId);
        pushTrackingUrl = getString(R.string.pushTrackingUrl);
        pushApiKey = getString(R.string.pushApiKey);

        title = findViewById(R.id.title);
        menuButton = findViewById(R.id.titlebar_menu_button);
        actionButton = findViewById(R.id.titlebar_action_button);
        titlebar_app_icon = findViewById(R.id.titlebar_app_icon);
        backButton = findViewById(R.id.titlebar_back_button);
        searchButton = findViewById(R.id.search_content_button);
        calendarContainer = findViewById(R.id.calendar_container);
        subcategoryContainer = findViewById(R.id.subcategory_container);
        calendarShadow = findViewById(R.id.shadow_calendar);
        subcategoryShadow = findViewById(R.id.shadow_subcategory);
        titlebar_app_icon_layout = findViewById(R.id.titlebar_app_icon_layout);


        // Hides the action button and drops its click listener until a list, map or detail assigns
        // one.
        showMapButton(false,-1);

        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"JSON","Registro intent per impostare la prima categoria come selected");
        // Registered before the drawer is set up, so a categories broadcast sent during setUp
        // still reaches primoAvvio, which then unregisters itself.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(lorvimexUtils.GOTCATEGORIES_INTENT);
        registerReceiver(primoAvvio, intentFilter);
        // Set up the drawer.
        mNavigationDrawerFragment
                .setUp(
                        R.id.navigation_drawer,
                        (DrawerLayout) findViewById(R.id.drawer_layout));


        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.toggleDrawer();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Ids queued while offline are sent only when a connection exists now; otherwise they stay
        // stored for a later start.
        if(lorvimexUtils.isConnected(getApplicationContext())){
            trackUntrackedNotifications(getBaseApplication());
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                // Started for a result so that a RESULT_OK coming back from search refreshes the
                // current category in onActivityResult.
                startActivityForResult(intent, REQUEST_LIST_DETAIL);
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
            }
        });

        if(is_notification){
            // The notification is handled one second after creation rather than at once;
            // onNewIntent handles taps that reach an existing activity, without this delay.
            Handler h = new Handler();
            //facciamo ritardare di un secondo la creazione
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageNotifications(getIntent());
                }
            }, 1000);
        }
        else{
            //controllo se ho notifiche non lette solo se non sono venuto alla notifica da barra del sistema
            //e solo se sono al primo avvio
            SharedPreferences preferences = getSharedPreferences("notificationPreferences", Context.MODE_PRIVATE);
            // A positive unread count opens the notification list first; a category picked there
            // comes back through REQUEST_OPEN_CATEGORY.
            if(preferences.getInt("unreadNotifications",0)>0){
                Intent unread_intent = new Intent(this,NotificationActivity.class);
                startActivityForResult(unread_intent, REQUEST_OPEN_CATEGORY);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNavigationDrawerItemSelected(final Category category, int position) {
        // The work runs 350 ms later on the main thread. HomeCategory, InfoCategory,
        // FavoriteCategory and SettingsCategory are menu entries with their own actions; any other
        // category is a real one and is shown through refreshCategory.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mNavigationDrawerFragment!=null && category != null) {
                    if (category instanceof NavigationDrawerFragment.HomeCategory) {
                        showCategoriesWithImagesMenu();
                    }
                    else if (category instanceof NavigationDrawerFragment.InfoCategory) {
                        Intent intent = new Intent(HomeActivity.this, InfoActivity.class);
                        startActivity(intent);
                    }
                    else if (category instanceof NavigationDrawerFragment.FavoriteCategory) {
                        Intent intent = new Intent(HomeActivity.this, FavouriteActivity.class);
                        startActivityForResult(intent, REQUEST_LIST_DETAIL);
                    }
                    else if (category instanceof NavigationDrawerFragment.SettingsCategory) {
                        // nessuna azione per le impostazioni
                    }
                    else {
                        titlebar_app_icon_layout.setVisibility(View.GONE);
                        title.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        // currentCategory must be set before refreshCategory, whose single-content
                        // download asks for currentCategory rather than for its argument.
                        currentCategory = category;
                        refreshCategory(category);
                        hideLoader();
                    }
                }
            }
        }, 350);
    }

    /**
     * Shows one content. With fromMap true the detail replaces the main container in this activity
     * and the action button becomes a link button or favourite toggle; with false a separate
     * detail activity opens for a result. A null content only shows a message.
     */
    public void openDetail(Content content, boolean fromMap) {

        if (content==null) {
            Toast.makeText(this, getString(R.string.missing_content) , Toast.LENGTH_LONG).show();
            return;
        }

        // In image-menu mode a back arrow replaces the drawer button, and the top image menu no
        // longer counts as showing, so back returns to it instead of asking to exit.
        if(categoriesWithImage){
           menuButton.setVisibility(View.GONE);
           backButton.setVisibility(View.VISIBLE);
        }
        menuWithImagesIsShowing=false;

        // Picks an analytics label by subtype; a ContentPath also changes the event name sent with
        // it.
        String label;
        switch (content.get_subtype()) {
            case Event:
                label = "Content Detail - Event";
                break;
            case News:
                label = "Content Detail - News";
                break;
            case Url:
                label = "Content Detail - Url";
                break;
            case Path:
                label = "Content Detail - KML";
                break;
            case Poi:
                label = "Content Detail - POI";
                break;
            default:
                label = "Content Detail";
        }
        sendPage(label, "PageView", (content instanceof ContentPath?"Android KML Detail Opened":"Android Detail Opened"), "title: " + content.get_name() + " ID: " + content.get_id());

        if (fromMap) {
            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // URL contents get a web fragment with a browser button and keep their name as title;
            // other contents get DetailFragment, whose back handling onBackPressed consults, and a
            // heart icon set from the stored favourite state.
            if (content.get_subtype()==ContentSubtypes.Url) {
                url_fragment = UrlDetailFragment.getInstance(content);
                fragmentTransaction.replace(R.id.container, url_fragment);
                actionButton.setImageResource(R.drawable.ic_action_web);
                showMapButton(true,content,ACTION_LINK);
                title.setText(content.get_name());
            } else {
                detail_fragment = DetailFragment.getInstance(content);
                fragmentTransaction.replace(R.id.container, detail_fragment);
                refreshFavourite(content);
                showMapButton(true,content,ACTION_FAVOURITE);
                title.setText(null);
            }

            // commitAllowingStateLoss lets the swap happen even after the activity state was
            // saved, for example from a network callback, at the cost of the change not being
            // restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // Only Url contents go to UrlDetailActivity; Path and every other subtype open
            // DetailActivity, each with the content id.
            if(content.get_subtype()==ContentSubtypes.Path) {
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra(EXTRA_CONTENT,content.get_id());
                startActivityForResult(intent, REQUEST_LIST_DETAIL);
            }
            else if(content.get_subtype()==ContentSubtypes.Url){
                Intent intent = new Intent(this, UrlDetailActivity.class);
                intent.putExtra(EXTRA_CONTENT,content.get_id());
                startActivityForResult(intent, REQUEST_LIST_DETAIL);
            }
            else{
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra(EXTRA_CONTENT,content.get_id());
                startActivityForResult(intent, REQUEST_LIST_DETAIL);
            }
        }

        // Opening any content also closes the drawer if it was left open.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
    }



    /**
     * Handles a notification tap that reaches the existing activity: the push service name is read
     * again and the new intent is processed at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        pushService = getPushService(getBaseApplication());
        is_notification = intent.getBooleanExtra(EXTRA_NOTIFICATION,false);
        manageNotifications(intent);


    }

    /**
     * Opens a URL from a notification that has no stored content: EXTRA_CONTENT is the string "-1"
     * and EXTRA_NOTIFICATION is true. No result is requested, so closing it does not refresh the
     * category.
     */
    public void openUrlDetail(String url ,String title) {

        Intent intent = new Intent(this, UrlDetailActivity.class);
        intent.putExtra(HomeActivity.EXTRA_NOTIFICATION,true);
        intent.putExtra(EXTRA_CONTENT,"-1");
        intent.putExtra(EXTRA_URL_TO_OPEN,url);
        intent.putExtra(EXTRA_URL_TITLE,title);
        startActivity(intent);


    }

    /**
     * Convenience form that lets the subcategory strip start at its first entry.
     */
    public void openList(Category category, boolean fromMap) {
        openList(category, fromMap, -1);
    }

    /**
     * Shows a category as a list and prepares the action icon and the subcategory and calendar
     * strips. With fromMap false it resets the subcategory, children and selected date and
     * recomputes them; with fromMap true it keeps them. Stored rows decide the map icon: any Event
     * or Poi row in the category, or any in the current subcategory, sets numMapItems to 1.
     */
    public void openList(Category category, boolean fromMap, int subcategoryPosition) {
        if(categoriesWithImage){
            menuButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        is_in_map=false;
        enteringListFromMap=fromMap;
        menuWithImagesIsShowing=false;

        // A fresh entry clears state left from the previous category; returning from the map keeps
        // it so the list shows the same subcategory and date.
        if(!fromMap)
        {
            currentSubcategory = null;
            children = new Category[0];
            setCurrentSelectedDate(0);
        }

        //facciamo la verifica che almeno un contenuto tra quelli sulla mappa abbia la data. Se si devo abilitare il corrispettivo toggle.
        Cursor cursor;
        cursor = getContentResolver().query(DatabaseContract.getContentUri(getApplicationContext(), category), null, null, null, null);
        boolean contieneEventi=false;
        // No stored rows yet (the category was never loaded): the calendar itself finds out once
        // its contents arrive, and hides when there are no events.
        boolean contentsStored=cursor.getCount()>0;


        // First pass: any Event row sets contieneEventi, which later decides whether the calendar
        // is shown.
        while(cursor.moveToNext()){
            if(cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())){
                    contieneEventi=true;
                    break;
            }
        }

        //verifico se ci sono contenuti da mostrare sulla mappa (eventi o POI)
        int numMapItems=0;
        if(!contieneEventi){
            // moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
            // next moveToNext loop scans from row 0 again; the same rewind is used below.
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Poi.toString())) {
                    numMapItems = 1;
                    break;
                }
            }
        }
        else
            numMapItems=1;

        // For date-sorted categories the first Event row's date becomes the selected date, so the
        // calendar and a later map start on it. Example: rows News, Event with date d1, Event with
        // date d2 select d1.
        if(!fromMap) {
            if (category.get_sort().equals(SortTypes.date) ||category.get_sort().equals(SortTypes.date_desc)) {
                cursor.moveToFirst();
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())) {
                        //put per riprendere la data al momento della mappa
                        setCurrentSelectedDate(cursor.getLong(cursor.getColumnIndex("date")));
                        break;
                    }
                }
            }
        }
        cursor.close();

        if(!fromMap){

            // children[0] becomes the default subcategory, the strip's first entry.
            children = category.getChildrenFromDatabase(getApplicationContext());

            if (children.length!=0) {
                subcategoryContainer.setVisibility(View.VISIBLE);
                currentSubcategory = children[0];
            }
            else{
                currentSubcategory = null;
            }
        }

        // The subcategory can also enable the map icon: in the first loop an Event counts only if
        // the subcategory is date-sorted, but the next loop accepts a Poi or Event row whatever
        // the sort.
        if(currentSubcategory!=null){
            cursor = getContentResolver().query(DatabaseContract.getContentUri(getApplicationContext(), currentSubcategory), null, null, null, null);


            if (currentSubcategory.get_sort().equals(SortTypes.date) || currentSubcategory.get_sort().equals(SortTypes.date_desc)){
                while(cursor.moveToNext()){
                    if(cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())) {
                        contieneEventi = true;
                        numMapItems = 1;
                        break;
                    }
                }
            }



            if(numMapItems==0) {
                cursor.moveToFirst();
                cursor.moveToPrevious();

                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Poi.toString()) || cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())) {
                        numMapItems = 1;
                        break;
                    }
                }
            }

            // When the parent category is date-sorted, the first Event in the subcategory
            // overrides the date taken from the parent's rows.
            if(!fromMap){
                if(category.get_sort().equals(SortTypes.date) ||category.get_sort().equals(SortTypes.date_desc)){
                    cursor.moveToFirst();
                    cursor.moveToPrevious();
                    while (cursor.moveToNext()) {
                        if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())) {
                            //put per riprendere la data al momento della mappa
                            setCurrentSelectedDate(cursor.getLong(cursor.getColumnIndex("date")));
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }




        // The map icon appears only when some row can be placed on a map; otherwise a transparent
        // image leaves the button blank.
        if(numMapItems!=0){
            actionButton.setImageResource(R.drawable.poi_list);
        }
        else{
            actionButton.setImageResource(android.R.color.transparent);
        }

        sendPage("Menu", "PageView", "Android List opened", "Category: " + category.get_name() +"[" +category.get_code()+"]");

        // fromMapBack is also true while the action button is in the selected state, which leads
        // to the map-return branch with its flip animation.
        boolean fromMapBack=fromMap||actionButton.isSelected();

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment;

        // Both branches list currentSubcategory when children is non-empty and the category itself
        // otherwise.
        if(!fromMapBack && children.length != 0){

            fragment = fromMapBack||children.length ==0?ListFragment.newInstance(category): ListFragment.newInstance(currentSubcategory);
        }
        else{
            fragment = children.length ==0?ListFragment.newInstance(category): ListFragment.newInstance(currentSubcategory);
        }



        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Returning from the map: the strips are only made visible again, not rebuilt, and the
        // flip animations mirror those openMap uses.
        if (fromMapBack) {

            if(currentSubcategory!=null){
                subcategoryContainer.setVisibility(View.VISIBLE);
            }
            else {
                if((contieneEventi && category.get_sort().equals(SortTypes.date))||category.get_sort().equals(SortTypes.date_desc))
                    calendarContainer.setVisibility(View.VISIBLE);
            }
            fragmentTransaction.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out,
                    R.animator.card_flip_right_in, R.animator.card_flip_right_out);

        } else {
            // -1 starts the strip at its first entry; another value is a child position, for
            // example one from a notification.
            if (subcategoryPosition == -1) {
                showSubcategory(category);
            } else {
                showSubcategory(category,subcategoryPosition);
            }

            // showCalendar(null) hides the calendar; with a category it still hides unless that
            // category is sorted by date or date_desc.
            if(contieneEventi||!contentsStored){
                calendarContainer.setVisibility(View.VISIBLE);
                showCalendar(category);
            }
            else{
                showCalendar(null);
            }

        }
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();


        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
    }

    /**
     * Shows the map for the current category or subcategory and turns the action button into a
     * list button (ACTION_LIST), which calls openList with fromMap true. With a day selected only
     * that day's events go to the map as a list; otherwise the map fragment gets the whole
     * category.
     */
    public void openMap(Category category, boolean fromList) {
        is_in_map = true;
        sendPage("Category - Map", "PageView", "Android List opened", "Category: " + category.get_name() +"[" +category.get_code()+"]");
        actionButton.setImageResource(R.drawable.lista_icona);
        showMapButton(true,ACTION_LIST);

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null;


        if (currentSubcategory!=null) {

            // array con oggetti, per la mappa che rappresenta data e sottocategorie
            ArrayList<Content> eventi = new ArrayList<>();

            //SHAMANICATO PER FILTRARE GLI EVENTI SULLA MAPPA CHE NON CORRISPONDONO ALLA DATA SELEZIONATA
            if (millisCurrentSelectedDate != 0) {
                String dateToFilter;
                String year;

                Cursor cursor = getContentResolver().query(DatabaseContract.getContentUri(getApplicationContext(), currentSubcategory), null, null, null, null);

                // An event matches when both its day of the year ("DDD") and its year ("yyyy")
                // equal the selected ones; the day number alone would also match the same day in
                // another year. Example: day 065 of two different years shares "065" but fails the
                // year check.
                dateToFilter = lorvimexUtils.getSimpleDate(millisCurrentSelectedDate, "DDD");
                year = lorvimexUtils.getSimpleDate(millisCurrentSelectedDate, "yyyy");

                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())) {

                        if (lorvimexUtils.getSimpleDate(cursor.getLong(cursor.getColumnIndex("date")), "DDD").equals(dateToFilter)
                                && lorvimexUtils.getSimpleDate(cursor.getLong(cursor.getColumnIndex("date")), "yyyy").equals(year)) {
                            eventi.add(new ContentEvent(cursor));
                        }

                    }
                }
                cursor.close();
                fragment = MapFragment.newInstance(eventi);
            } else {
                fragment = MapFragment.newInstance(currentSubcategory);
            }
        } else {
            // Without a subcategory the filter reads currentCategory's rows, while the unfiltered
            // map uses the category argument.
            if (millisCurrentSelectedDate != 0) {
                // array con oggetti, per la mappa che rappresenta data e sottocategorie
                ArrayList<Content> eventi = new ArrayList<>();

                String dateToFilter;
                String year;

                Cursor cursor = getContentResolver().query(DatabaseContract.getContentUri(getApplicationContext(), currentCategory), null, null, null, null);

                dateToFilter = lorvimexUtils.getSimpleDate(millisCurrentSelectedDate, "DDD");
                year = lorvimexUtils.getSimpleDate(millisCurrentSelectedDate, "yyyy");

                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString())) {

                        if (lorvimexUtils.getSimpleDate(cursor.getLong(cursor.getColumnIndex("date")), "DDD").equals(dateToFilter)
                                && lorvimexUtils.getSimpleDate(cursor.getLong(cursor.getColumnIndex("date")), "yyyy").equals(year)) {
                            eventi.add(new ContentEvent(cursor));
                        }

                    }
                }
                cursor.close();
                fragment = MapFragment.newInstance(eventi);
            } else {
                fragment = MapFragment.newInstance(category);
            }

        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Animations are set only when coming from the list, giving the flip opposite to the one
        // openList uses on return.
        if (fromList) {
            fragmentTransaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                    R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        }
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();

        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
    }

    /**
     * Back is consumed by the first matching step in this order: close the detail's floating menu,
     * let the detail fragment go back (canGoBack returning true stops here), close the drawer,
     * then step up through the image menus or confirm leaving.
     */
    @Override
    public void onBackPressed() {
        if (detail_fragment != null) {
            if (detail_fragment.isFABOpen()) {
                detail_fragment.closeFAB();
                return;
            }
        }
        if (detail_fragment != null) {
            if (detail_fragment.canGoBack())
                return;
        }

        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
            return;
        }
        // Checks run from deepest to shallowest: a chosen image subcategory returns to its
        // submenu, the submenu returns to the top menu, the top menu asks to exit, and a list or
        // detail returns to the top menu. The submenu check must come before
        // menuWithImagesIsShowing, which showSubcategoriesWithImagesMenu leaves unchanged.
        if(categoriesWithImage){
            if(subcategoryWithImageWasSelected){
                showSubcategoriesWithImagesMenu(getCurrentCategoryWithImagesAndSubcategory());
                subcategoryWithImageWasSelected=false;
            }
            else if(subcategoryMenuWithImagesIsShowing){
                showCategoriesWithImagesMenu();
            }
            else if(menuWithImagesIsShowing){
                AlertDialog.Builder alertDialogBuilder;
                // The Material alert theme exists only from Lollipop; older devices use the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(this);
                }
                alertDialogBuilder.setTitle(android.R.string.dialog_alert_title);
                alertDialogBuilder.setMessage(getString(R.string.confirm_exit, getString(R.string.app_name)));

                alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Calls the inherited back handling directly, skipping this override so
                        // the dialog is not shown again.
                        HomeActivity.super.onBackPressed();
                    }
                });

                alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();
            }
            else{
                showCategoriesWithImagesMenu();
                searchButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Without image categories every back press that reaches this point asks before
            // leaving.
            AlertDialog.Builder alertDialogBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }
            alertDialogBuilder.setTitle(android.R.string.dialog_alert_title);
            alertDialogBuilder.setMessage(getString(R.string.confirm_exit, getString(R.string.app_name)));

            alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    HomeActivity.super.onBackPressed();
                }
            });

            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.show();
        }
    }

    /**
     * Passes a null content, so it fits only actions that never read content, such as ACTION_LIST
     * and ACTION_MAP.
     */
    public void showMapButton(boolean show,int action) {
        showMapButton(show, null, action);
    }

    /**
     * Shows the action button and installs a click listener for the given action; with show false
     * it makes the button INVISIBLE, which keeps its layout space, and removes the listener.
     * ACTION_LIST and ACTION_MAP read currentCategory when clicked, not when the listener is
     * installed.
     */
    public void showMapButton(boolean show, final Content content,final int action) {
        if(show) {
            if(actionButton.getVisibility()!=View.VISIBLE) {
                actionButton.setVisibility(View.VISIBLE);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (action) {
                        case ACTION_SHARE:
                            shareContent(content);
                            break;
                        case ACTION_LIST:
                            openList(currentCategory, true);
                            break;
                        case ACTION_MAP:
                            openMap(currentCategory, true);
                            break;
                        case ACTION_LINK:
                            openBrowser(content);
                            break;
                        case ACTION_FAVOURITE:
                            // Toggles the stored favourite and swaps the heart icon immediately,
                            // so the icon matches without another refreshFavourite call.
                            if (getBaseApplication().isFavourite(content)) {
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.content_removed), Toast.LENGTH_SHORT).show();
                                getBaseApplication().removeFavourite(content);
                                actionButton.setImageResource(R.drawable.ic_white_heart_empty);
                            } else {
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.content_saved), Toast.LENGTH_SHORT).show();
                                getBaseApplication().addFavourite(content);
                                getBaseApplication().sendPage(this.getClass().getName(), "FavouritePage", "Salvataggio tra i preferiti", "title: " + content.get_name() + " ID: " + content.get_id());
                                actionButton.setImageResource(R.drawable.ic_white_heart_full);
                            }
                            break;
                    }
                }
            });
        }
        else {
            actionButton.setVisibility(View.INVISIBLE);
            actionButton.setOnClickListener(null);
        }
    }

    /**
     * Sets the heart icon from the stored favourite state; openDetail calls it before installing
     * the toggle listener.
     */
    public void refreshFavourite(Content content) {
        if (getBaseApplication().isFavourite(content)) {
            actionButton.setImageResource(R.drawable.ic_white_heart_full);
        } else {
            actionButton.setImageResource(R.drawable.ic_white_heart_empty);
        }
    }

    public void showSubcategory(Category category) {
        showSubcategory(category,-1);
    }

    /**
     * Replaces the subcategory strip with a SubcategoryFragment, or hides the strip when the
     * category is null or has no children in the database. A startChildPosition of -1 builds the
     * fragment without a start position.
     */
    public void showSubcategory(Category category,int startChildPosition) {
        if (category == null || category.getChildrenFromDatabase(getBaseContext()) == null || category.getChildrenFromDatabase(getBaseContext()).length <= 0) {
            subcategoryContainer.setVisibility(View.GONE);
            return;
        }

        subcategoryContainer.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getFragmentManager();
        SubcategoryFragment fragment = startChildPosition==-1?SubcategoryFragment.newInstance(category):SubcategoryFragment.newInstance(category,startChildPosition);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.subcategory_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Only categories sorted by date or date_desc get a CalendarFragment; null or any other sort
     * hides the calendar container.
     */
    public void showCalendar(Category category) {
        if (category == null || category.get_sort() != SortTypes.date && category.get_sort() != SortTypes.date_desc) {
            calendarContainer.setVisibility(View.GONE);
            return;
        }

        calendarContainer.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getFragmentManager();
        CalendarFragment fragment = CalendarFragment.newInstance(category);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.calendar_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Forwards to the drawer and does nothing before the drawer fragment exists.
     */
    public void refreshMenu(boolean listener){
        if(mNavigationDrawerFragment!=null)
            mNavigationDrawerFragment.refreshCategories(listener);
    }

    /**
     * Acts on a notification tap once per intent. Ids come from the extras, and a stored
     * notification row can fill a missing one from its link. The tap is then reported and the
     * first usable target opens: a URL, then a content id above 0, then a category id above 0.
     * Example: no EXTRA_CONTENT and a stored Content notification linking 42 give contentId 42,
     * whose detail opens.
     */
    private void manageNotifications(final Intent intent) {

        if (is_notification) {
            is_notification = false;
            contentId = intent.getIntExtra(EXTRA_CONTENT, -1);
            categoryId = intent.getIntExtra(EXTRA_CATEGORY, -1);

            //getting the notificationid
            String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);

            String url_to_open = intent.getStringExtra(EXTRA_URL_TO_OPEN);
            String url_title = intent.getStringExtra(EXTRA_URL_TITLE);


            // The notification row is marked as seen; extras take priority over its link, which
            // only fills an id still at -1.
            if(!TextUtils.isEmpty(notificationId)) {

                Cursor cursor = this.getContentResolver().query(DatabaseContract.getNotificationsUri(getBaseContext(), notificationId), null, null, null, null);

                if (cursor.moveToNext()) {
                    Notification notification = new Notification(cursor);
                    notification.saveContentAsSeen(this, true);
                    switch (notification.getType()) {
                        case Category:
                            if (categoryId == -1) {
                                categoryId = notification.get_link();
                            }
                            break;
                        case Content:
                            if (contentId == -1) {
                                contentId = notification.get_link();
                            }
                            break;
                    }
                }

                cursor.close();

            }

            //trackata la notifica premuta
            managePushTracking(getBaseApplication(), notificationId);
            // A non-empty URL wins over both ids.
            if(url_to_open!=null && url_to_open.length()>0)
            {
                openUrlDetail(url_to_open,url_title);
            }else if (contentId>0) {

                showLoader(0);
                // Each row becomes the Content subclass for its subtype, unknown subtypes a
                // ContentNews; if several rows come back, the last one is kept.
                final Cursor cursor = getBaseContext().getContentResolver().query(DatabaseContract.getContentUri(getBaseContext(), contentId), null, null, null, null);
                Content content = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        switch (Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))) {
                            case Event:
                                content = new ContentEvent(cursor);
                                break;
                            case News:
                                content = new ContentNews(cursor);
                                break;
                            case Poi:
                                content = new ContentPoi(cursor);
                                break;
                            case Path:
                                content = new ContentPath(cursor);
                                break;
                            case Url:
                                content = new ContentUrl(cursor);
                                break;
                            default:
                                content = new ContentNews(cursor);
                        }
                    }
                }
                cursor.close();
                // Not stored locally: contents are downloaded, then the same lookup runs again on
                // contentId, and a content still missing only shows a message.
                if (content == null) {
                    baseApp.getContents(this, new ContentsRequestListener() {
                        @Override
                        public void onRequestComplete(List<Content> contents) {
                            Cursor cursor = HomeActivity.this.getBaseContext().getContentResolver().query(DatabaseContract.getContentUri(HomeActivity.this.getBaseContext(), contentId), null, null, null, null);
                            Content content = null;
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    switch (Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))) {
                                        case Event:
                                            content = new ContentEvent(cursor);
                                            break;
                                        case News:
                                            content = new ContentNews(cursor);
                                            break;
                                        case Poi:
                                            content = new ContentPoi(cursor);
                                            break;
                                        case Path:
                                            content = new ContentPath(cursor);
                                            break;
                                        case Url:
                                            content = new ContentUrl(cursor);
                                            break;
                                        default:
                                            content = new ContentNews(cursor);
                                    }
                                }
                            }
                            cursor.close();
                            if (content == null) {
                                Toast.makeText(HomeActivity.this, getString(R.string.missing_content), Toast.LENGTH_LONG).show();
                            } else {
                                hideLoader();
                                openDetail(content, false);
                            }
                        }

                        @Override
                        public void onProgress(double progress, String status) {

                        }

                        @Override
                        public void onError() {

                        }
                    }, null, true);
                } else {
                    hideLoader();
                    openDetail(content, false);
                }
                hideLoader();

            } else if (categoryId > 0) {

                // The category is looked up asynchronously among all categories and their direct
                // children.
                showCategoryFromNotification(categoryId);
            }else{
                Log.e("DEBUG","NO CONTENT TO OPEN");
            }
        }
    }

    /**
     * Reports an opened notification; a null id does nothing. Online, the request goes to the
     * service named by pushService ("one_signal" or "pushwoosh", compared ignoring case) and any
     * other value sends nothing; offline, the id is appended to the stored queue that
     * trackUntrackedNotifications flushes at a later start.
     */
    private void managePushTracking(Context context, String notificationId) {
        if(notificationId!=null){
            //nel caso in cui non sia connesso in internet salvo la notifica per farla tracciare automaticamente
            if(lorvimexUtils.isConnected(context)){
                Log.e("TRACK_", "trackata notifica:" + notificationId);

                if(pushService!=null && pushService.equalsIgnoreCase("one_signal"))
                {
                    trackOnesignalNotification(context,getOneSignalAppId(),notificationId);
                }else if(pushService!=null && pushService.equalsIgnoreCase("pushwoosh")){
                    trackPushwooshNotification(context,getPushwooshAppId(),notificationId);
                }
            }else{
                ArrayList<String> pushToTrack = getStringArrayPref(context,context.getPackageName()+"_pushToTrack");
                pushToTrack.add(notificationId);
                setStringArrayPref(context,context.getPackageName()+"_pushToTrack",pushToTrack);
            }
        }
    }


    /**
     * Sends every queued id with the current service, then empties the queue whichever branch ran.
     * The list is copied into an array first; each id gets its own request and failures are only
     * logged.
     */
    private void trackUntrackedNotifications(Context context) {
        ArrayList<String> pushToTrack = getStringArrayPref(context,context.getPackageName()+"_pushToTrack");
        String[] array = pushToTrack.toArray(new String[pushToTrack.size()]);
        if(pushService!=null && pushService.equalsIgnoreCase("one_signal"))
        {
            for(String notificationId : array){
                trackOnesignalNotification(context,getOneSignalAppId(),notificationId);
            }

        }else if(pushService!=null && pushService.equalsIgnoreCase("pushwoosh")){
            for(String notificationId : array){
                trackPushwooshNotification(context,getPushwooshAppId(),notificationId);
            }
        }else{
            Log.e("TRACK","NO SERVICE FOUND");
        }

        pushToTrack.clear();
        setStringArrayPref(context,context.getPackageName()+"_pushToTrack",pushToTrack);
    }

    /**
     * PUTs a JSON body with id, app_id and opened, the last sent as the string "true", to
     * pushTrackingUrl followed by the notification id. The response is ignored and errors are
     * logged; a new Volley queue is created on each call.
     */
    private void trackOnesignalNotification(Context context,String pushAppId, String notificationId) {
        String onesignal_push_tracking_url = getOneSignalPushTrackingUrl(notificationId);


        JSONObject parameters = null;



        HashMap<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("id", notificationId);
        parametersMap.put("app_id", pushAppId);
        parametersMap.put("opened", "true");

        parameters = new JSONObject(parametersMap);

        Response.Listener<JSONObject> onesignalresp = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };

        Response.ErrorListener onesignalError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("PUSH RESP ", "Response=" + error.toString());
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, onesignal_push_tracking_url, parameters, onesignalresp, onesignalError);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        jsonObjectRequest.setHeaders(headers);

        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * PUTs a body of the form {"request": {...}} to pushTrackingUrl, holding the app id,
     * pushApiKey as auth, the device ANDROID_ID as hwid and the notification id as hash. The
     * nested HashMap becomes a nested JSON object when the JSONObject is built.
     */
    private void trackPushwooshNotification(Context context,String pushAppId, String notificationId) {
        String pushwoosh_push_tracking_url = getPushwooshPushTrackingUrl();

        JSONObject parameters = null;

        HashMap<String, Object> parametersMap = new HashMap<>();
        HashMap<String, Object> internal_request = new HashMap<>();

        String android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        internal_request.put("application", pushAppId);
        internal_request.put("auth", pushApiKey);
        internal_request.put("hwid", android_id);
        internal_request.put("hash", notificationId);

        parametersMap.put("request", internal_request);

        parameters = new JSONObject(parametersMap);

        Response.Listener<JSONObject> pushwooshResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };

        Response.ErrorListener pushwooshError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("PUSH RESP ", "Response=" + error.toString());
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, pushwoosh_push_tracking_url, parameters, pushwooshResponse, pushwooshError);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        jsonObjectRequest.setHeaders(headers);

        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        mRequestQueue.add(jsonObjectRequest);
    }



    /**
     * The two URL getters differ only in whether the notification id is appended; both app-id
     * getters return the same resource value.
     */
    private String getOneSignalPushTrackingUrl(String notificationId) {
        return pushTrackingUrl+notificationId;
    }
    private String getPushwooshPushTrackingUrl() {
        return pushTrackingUrl;
    }
    private String getOneSignalAppId() {
        return pushAppId;
    }

    private String getPushwooshAppId() {
        return pushAppId;
    }

    /**
     * Store a string array
     */
    public void setStringArrayPref(Context context, String key, ArrayList<String> array) {
        // Keeps the list as one JSON array string in the default preferences under the given key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();

        for (int i = 0; i < array.size(); i++) {
            a.put(array.get(i));
        }

        // An empty list stores null, which removes the key, so getStringArrayPref later returns an
        // empty list.
        if (!array.isEmpty()) {
            editor.putString(key, a.toString());
        }else {
            editor.putString(key, null);
        }

        // commit writes synchronously, so the queue is saved before the method returns.
        editor.commit();
    }

    /**
     * Retrieve a string array
     */
    public ArrayList<String> getStringArrayPref(Context context, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key gives an empty list; text that is not a JSON array is logged and also
        // gives an empty list, because parsing fails before any item is added.
        String json = prefs.getString(key, null);

        ArrayList<String> urls = new ArrayList();

        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);

                for (int i = 0; i < a.length(); i++) {
                    String url = a.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return urls;
    }


    private void dumpIntent(Intent i){

        // Logs every extra of an intent as [key=value] between start and end markers; an intent
        // without extras logs nothing.
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e("DEBUG DUMP","Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e("DEBUG DUMP","["+key + "=" + bundle.get(key)+"]");
            }
            Log.e("DEBUG DUMP","Dumping Intent end");
        }
    }



    private String getPushService(Context context ) {
        String service = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The name is stored under the package name plus "_AM_push_service"; when absent, "nada"
        // is returned, which neither tracking branch accepts.
        service = preferences.getString(context.getPackageName() +"_AM_push_service","nada");

        return service;
    }

    // OPEN CAMERA
    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = new File(getCacheDir(), "images");
        // The name is JPEG_ plus a timestamp with second resolution, so two photos in the same
        // second get the same path. Only the images folder is created here; the file itself is
        // left for the camera app to write through the URI.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File image = new File(storageDir, imageFileName);

        // Save a file: path for use with ACTION_VIEW intents
        if (!storageDir.exists()) {
            // mkdir is enough because the cache directory returned by getCacheDir already exists.
            storageDir.mkdir();
        }
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shorthand that lets the subcategory strip start at its first entry.
     */
    public void refreshCategory(Category category) {    // può avere dei figli con immagine
        refreshCategory(category,-1);
    }

    /**
     * Decides what selecting a category shows: an image submenu when any child has an image;
     * otherwise, for exactly one content, that content downloaded and shown inline or the camera
     * for a Social_photo; and a list for any other count. The download asks for currentCategory,
     * so callers set it first.
     */
    public void refreshCategory(Category category,int startChildPosition) {    // può avere dei figli con immagine

        if(!subcategoriesHaveImages(Arrays.asList(category.getChildrenFromDatabase(this)))){

            if (category.get_num_contents() == 1) {
                showLoader(0);
                baseApp.getContents(this, new ContentsRequestListener() {
                    @Override
                    public void onRequestComplete(List<Content> contents) {
                        hideLoader();
                        if (contents.size() == 0) {
                            Toast.makeText(HomeActivity.this, getString(R.string.no_contents), Toast.LENGTH_SHORT).show();
                        } else {
                            // A Social_photo content starts the photo flow instead of a detail; in
                            // image-menu mode the top menu replaces the container first. Without
                            // write storage permission the permission is requested, and
                            // onRequestPermissionsResult starts the camera on grant.
                            if (contents.get(0).get_subtype() == ContentSubtypes.Social_photo) {
                                if(categoriesWithImage){
                                    searchButton.setVisibility(View.VISIBLE);
                                    showCategoriesWithImagesMenu();
                                }
                                if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                                } else
                                    takePhoto();
                            } else {
                                // The detail replaces the container inline (fromMap true), and
                                // both strips are hidden because no list is shown.
                                searchButton.setVisibility(View.GONE);
                                openDetail(contents.get(0), true);
                                showSubcategory(null);
                                showCalendar(null);
                            }
                        }
                    }

                    @Override
                    public void onProgress(double progress, String status) {
                        HomeActivity.this.showLoader((int) progress);
                    }

                    @Override
                    public void onError() {
                        HomeActivity.this.hideLoader();
                    }
                }, currentCategory, false);

            } else {
                searchButton.setVisibility(View.VISIBLE);
                if (startChildPosition==-1) {
                    openList(category, false);
                } else {
                    openList(category, false, startChildPosition);
                }
                title.setText(category.get_name());
            }
        }else{
            // While a submenu already shows the stored category is kept, so back returns to the
            // first submenu opened from the top menu.
            if(!subcategoryMenuWithImagesIsShowing) {
                setCurrentCategoryWithImagesAndSubcategory(category);
            }
            showSubcategoriesWithImagesMenu(category);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Listens for lorvimexUtils.GOTCATEGORIES_INTENT, which onCreate registers. It picks the
     * first screen once, either the image menu or the first category, and then unregisters itself.
     * Broadcasts with a null action are ignored.
     */
    private BroadcastReceiver primoAvvio = new BroadcastReceiver() {
        // Broadcast receiver for changes made to selectedCategory menu
        @Override
        public void onReceive(Context context, Intent intent) {
            // The category list in the Drawer has been updated so we can update the default
            // value visible to the user.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(lorvimexUtils.GOTCATEGORIES_INTENT)) {
                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "Ricevo broadcast categorie...");

                if (mNavigationDrawerFragment != null) {
                    // categoriesHaveImages also sets categoriesWithImage, and once true it stays
                    // true for later calls.
                    categoriesWithImage = categoriesHaveImages(mNavigationDrawerFragment.getAllCategories());
                    if(categoriesWithImage) {
                        showCategoriesWithImagesMenu();
                    }
                    else {

                        // Without image categories the first drawer category opens, with the same
                        // single-content or list choice as refreshCategory but without the image
                        // submenu check.
                        Category category = mNavigationDrawerFragment.getCategory(0);
                        Category[] children = category.getChildrenFromDatabase(getBaseContext());
                        if (children.length > 0) {
                            currentSubcategory = children[0];
                        }


                        setCurrentCategory(category);
                        if (currentCategory.get_num_contents() == 1) {
                            showLoader(0);
                            baseApp.getContents(HomeActivity.this, new ContentsRequestListener() {


                                @Override
                                public void onRequestComplete(List<Content> contents) {

                                    hideLoader();
                                    if (contents.size() == 0) {
                                        Toast.makeText(HomeActivity.this, getString(R.string.no_contents), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    searchButton.setVisibility(View.GONE);
                                    openDetail(contents.get(0), true);
                                }

                                @Override
                                public void onProgress(double progress, String status) {
                                    HomeActivity.this.showLoader((int) progress);
                                }

                                @Override
                                public void onError() {
                                    HomeActivity.this.hideLoader();
                                }
                            }, currentCategory, false);
                        } else {
                            searchButton.setVisibility(View.VISIBLE);
                            openList(currentCategory, false);
                            title.setText(getCurrentCategory().get_name());
                        }
                    }

                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"JSON", "Rimuovo broadcast per la prima categoria");
                    // Unregistering here means only the first handled broadcast chooses the start
                    // screen; it happens only when the drawer fragment was found.
                    unregisterReceiver(primoAvvio);
                }
            }
        }
    };

    public void setCurrentCategory(Category category) {
        currentCategory = category;
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategoryWithImagesAndSubcategory(Category category) {
        currentCategoryWithImagesAndSubcategory = category;
    }

    public Category getCurrentCategoryWithImagesAndSubcategory() {
        return currentCategoryWithImagesAndSubcategory;
    }

    public void setCurrentSubcategory(Category category) {
        // Changes the subcategory and updates the map icon from its stored rows: any Event or Poi
        // row shows poi_list. While the map shows, the list icon set by openMap is left in place.
        currentSubcategory = category;
        Cursor cursor = getContentResolver().query(DatabaseContract.getContentUri(getApplicationContext(), currentSubcategory), null, null, null, null);
        boolean contiene_POI = false;
        while (cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Event.toString()) || cursor.getString(cursor.getColumnIndex("subtype")).equals(ContentSubtypes.Poi.toString())) {
                contiene_POI = true;
                break;
            }
        }
        cursor.close();
        if (!is_in_map) {
            if (contiene_POI)
                actionButton.setImageResource(R.drawable.poi_list);
            else
                actionButton.setImageResource(android.R.color.transparent);
        }
    }

    public void setCurrentSelectedDate(long dateInMilliseconds) {
        // 0 clears the selection, and openMap then skips day filtering.
        millisCurrentSelectedDate = dateInMilliseconds;
    }

    public long getCurrentSelectedDate() {
        return millisCurrentSelectedDate;
    }

    public boolean isEnteringListFromMap() {
        return enteringListFromMap;
    }

    /**
     * Sticky: once categoriesWithImage is true it returns true without scanning; otherwise the
     * first category with a non-empty image sets the flag. An empty list returns false.
     */
    public boolean categoriesHaveImages(List<Category> listCategories){

        if(!categoriesWithImage) {
            for (Category cat : listCategories) {
                if (!TextUtils.isEmpty(cat.getCategory_image())) {
                    categoriesWithImage = true;
                    return true;
                }
            }
            return false;
        }else
            return true;
    }

    /**
     * True if any child has a non-empty image; an empty list, as for a category without children,
     * returns false.
     */
    public boolean subcategoriesHaveImages(List<Category> listCategories){
        for (Category cat : listCategories) {
            if (!TextUtils.isEmpty(cat.getCategory_image())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the screen to the top image menu: the menu flags are set for this level, both strips
     * are hidden through showSubcategory(null) and showCalendar(null), the drawer selection moves
     * to position 0, and the container gets a CategoryMenuFragment without a parent category.
     */
    public void showCategoriesWithImagesMenu() {
        menuWithImagesIsShowing=true;
        subcategoryMenuWithImagesIsShowing=false;
        title.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        subcategoryContainer.setVisibility(View.GONE);
        calendarContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        titlebar_app_icon_layout.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        showSubcategory(null);
        showCalendar(null);

        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.selectItem(null,0);
        }

        FragmentManager fragmentManager = getFragmentManager();
        CategoryMenuFragment categoryMenuFragment = CategoryMenuFragment.newInstance();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, categoryMenuFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the image menu for one category's children; the drawer button is swapped for back,
     * which onBackPressed turns into a return to the top menu.
     */
    public void showSubcategoriesWithImagesMenu(Category category) {
        subcategoryMenuWithImagesIsShowing=true;
        title.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        subcategoryContainer.setVisibility(View.GONE);
        calendarContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titlebar_app_icon_layout.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getFragmentManager();
        CategoryMenuFragment categoryMenuFragment = CategoryMenuFragment.newInstance(category);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, categoryMenuFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts the camera only when some activity handles ACTION_IMAGE_CAPTURE and the target file
     * could be prepared; an IOException leaves photoFile null and nothing happens. The
     * FileProvider URI, with the authority from R.string.file_provider, goes out as EXTRA_OUTPUT,
     * and onActivityResult later passes it to CropActivity.
     */
    public void takePhoto(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCurrentPhotoUri = FileProvider.getUriForFile(getBaseContext(), getString(R.string.file_provider), photoFile);
                grantUriPermission(getPackageName(), mCurrentPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void showCalendarShadow(boolean status) {
        // GONE removes the shadow together with its layout space.
        if(status)
            calendarShadow.setVisibility(View.VISIBLE);
        else
            calendarShadow.setVisibility(View.GONE);
    }

    public void showSubcategoryShadow(boolean status) {
        if(status)
            subcategoryShadow.setVisibility(View.VISIBLE);
        else
            subcategoryShadow.setVisibility(View.GONE);
    }

    /**
     * Downloads the categories and opens the one with this id. A top-level match takes the same
     * path as a drawer tap; a match among a category's direct children opens the parent with its
     * strip on that child. Each category is checked before its children, and no match only hides
     * the loader.
     */
    private void showCategoryFromNotification(final int categoryId) {

        showLoader(0);

        baseApp.getCategories(HomeActivity.this, new CategoryRequestListener() {
            @Override
            public void onRequestComplete(List<Category> categories) {
                for (Category cat : categories) {
                    if (cat.get_id() == categoryId) {
                        if (categoriesWithImage) {
                            //se le categorie con immagine esistono allora nel menu la selezione è shiftata in avanti
                            onNavigationDrawerItemSelected(cat, cat.get_position() + 1);
                        } else {
                            onNavigationDrawerItemSelected(cat, cat.get_position());
                        }
                        hideLoader();
                        return;
                    }

                    Category[] category_childs = cat.getChildrenFromDatabase(getBaseContext());
                    for (Category child_cat : category_childs) {
                        if (child_cat.get_id() == categoryId) {
                            titlebar_app_icon_layout.setVisibility(View.GONE);
                            title.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.VISIBLE);
                            currentCategory = cat;
                            // The child's position becomes startChildPosition, so the subcategory
                            // strip opens on the notified child.
                            refreshCategory(cat, child_cat.get_position());
                            hideLoader();
                            return;
                        }
                    }
                }
                hideLoader();
            }

            @Override
            public void onProgress(double progress, String status) {
                HomeActivity.this.showLoader((int) progress);
            }

            @Override
            public void onError() {
                HomeActivity.this.hideLoader();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The container fragment sees every result first, including requests the activity started,
        // and then the activity handles its own codes.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if(fragment!=null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // A detail or search screen closing with RESULT_OK reloads the current category, unless
        // the top image menu is showing.
        if (requestCode == REQUEST_LIST_DETAIL && resultCode == RESULT_OK) {
            if(!menuWithImagesIsShowing) {
                refreshCategory(currentCategory);
            }
        }

        // mCurrentPhotoUri is the file the camera wrote to; the crop screen gets it with the
        // category the photo belongs to.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this,CropActivity.class);
            intent.putExtra("photo", mCurrentPhotoUri);
            intent.putExtra("category", currentCategory);
            startActivity(intent);
        }

        // The notification list returns the chosen category in the "categoryId" extra; a missing
        // extra or -1 does nothing.
        if(requestCode == REQUEST_OPEN_CATEGORY && resultCode ==  RESULT_OK)
        {

            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawer();
            }
            int categoryId = -1;

            if(data!=null)
            {
                categoryId = data.getIntExtra("categoryId",-1);
            }

            if(categoryId!=-1)
            {
                showCategoryFromNotification(categoryId);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request made before the camera is handled here: a grant starts
        // takePhoto, a denial or an empty result shows a message.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, getString(R.string.external_storage_permission_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
