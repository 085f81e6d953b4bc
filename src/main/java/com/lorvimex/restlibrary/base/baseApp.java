/*
 * Acts as the Android Application and as a static hub for server data, location and per-user
 * state. On startup it builds the settings, utility and cache singletons and optionally starts
 * Flurry. It also asks for a location fix and, when Play Services are available, registers the
 * device for push messages on a background task. Each loader for categories, contents, overlays,
 * preview settings and KML builds a URL. It then either reads the content provider or cache, or
 * queues a Volley request whose response is parsed, sometimes written to the database, kept in a
 * static field and handed to a listener. Favourites and seen contents live as JSON arrays in the
 * default shared preferences and are parsed again on every call.
 */
package com.lorvimex.restlibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvimex.R;
import com.lorvimex.appandmapproximitylibrary.tracker.TrackerHelper;
import com.lorvimex.restlibrary.common.lorvimexSettings;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.ekito.simpleKML.Serializer;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Kml;
import com.lorvimex.restlibrary.listeners.CategoryRequestListener;
import com.lorvimex.restlibrary.listeners.ContentRequestListener;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.listeners.KmlRequestListener;
import com.lorvimex.restlibrary.listeners.OverlaysRequestListener;
import com.lorvimex.restlibrary.listeners.SettingsRequestListener;
import com.lorvimex.restlibrary.location.LocationFProvider;
import com.lorvimex.restlibrary.location.MyLocation;
import com.lorvimex.restlibrary.models.ApiType;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.MapOverlay;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.object.Settings;
import com.lorvimex.restlibrary.parser.CategoriesParser;
import com.lorvimex.restlibrary.parser.ContentsParser;
import com.lorvimex.restlibrary.parser.OverlayParser;
import com.lorvimex.restlibrary.parser.SettingsJsonParser;
import com.lorvimex.restlibrary.rest.LorviMexJsonObjectRequest;
import com.lorvimex.restlibrary.rest.LorviMexJsonRequest;
import com.lorvimex.restlibrary.rest.LorviMexProgressListener;
import com.lorvimex.restlibrary.utilities.CacheUtils;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The static getters return the singletons assigned in onCreate, so they are null until the
 * Application has been created. Android creates it before any activity, so activities see them
 * set. The static lists are shared by every caller and are replaced, not merged, by each completed
 * load.
 */
public class baseApp extends Application {

    /**
     * Assigned once in onCreate and read by the cache setup, the Flurry and analytics checks, and
     * the push registration sender id.
     */
    private static lorvimexSettings settings;
    private static lorvimexUtils utils;
    private static CacheUtils cache;

    /**
     * Last fix delivered to updateUserPosition, or null until one arrives. getContents uses null
     * to fall back from distance ordering to name ordering.
     */
    private static Location lastPosition;

    /**
     * Replaced by every completed category load. The database path holds only rows with is_main =
     * 1. The network path holds the parsed top-level list, whose children are reachable through
     * get_children.
     */
    public static List<Category> categories;
    /**
     * Replaced by every getContents call. When a category filter is used on the network path, the
     * listener gets the filtered subset but this field keeps the full server list.
     */
    public static List<Content> contents;
    /**
     * Set by getSettings from the parsed preview response, just before the listener is called.
     */
    public static Settings previewSettings;
    /**
     * Set by getOverlays from the parsed response. It is never written to the database.
     */
    public static List<MapOverlay> mapOverlays;
    /**
     * Created lazily by getRequestQueue. While it is still null, cancelPendingRequests does
     * nothing.
     */
    public static RequestQueue mRequestQueue;

    /**
     * Key of the array in a content's JSON that getFiltersUrls and getFiltersNames both walk.
     */
    public static final String COVER_IMAGES_KEY = "cover_images";
    /**
     * Key read from each cover image record by getFiltersNames.
     */
    public static final String FILTER_NAME_KEY = "original_image_name";
    /**
     * Key read from a content's JSON by getTextToShare.
     */
    public static final String TEXT_TO_SHARE_KEY = "text_to_share";
    /**
     * Serves twice: as the preference key and as the array key inside the stored JSON object, so
     * the stored value has the form of an object whose favourite entry is an array of content
     * objects.
     */
    public static final String FAVOURITE_KEY = "favourite";
    /**
     * Same double use as FAVOURITE_KEY, for the list of viewed contents kept by addSeen and
     * removeSeen.
     */
    public static final String SEEN_KEY = "seen";

    /**
     * getRegistrationId writes this even when it then returns an empty string.
     * registerInBackground writes it as soon as registration returns, before the server has
     * acknowledged the id.
     */
    public static String sendID; // Id della registrazione per le notifiche


    /**
     * Runs once per process before any activity, so the order of the steps below decides what is
     * ready when the first screen loads.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Settings must exist first, because the cache is configured from its enabled flag, expiry
        // timeout and wipe-at-startup flag just below.
        settings = lorvimexSettings.getInstance(getApplicationContext());
        utils = lorvimexUtils.getInstance(getApplicationContext());
        cache = CacheUtils.getCacheUtils(
                getApplicationContext(),
                settings.getCacheEnabled(),
                settings.getCacheExpireTimeout(),
                settings.getWipeDataAtStartup()
        );

        // Flurry is initialised only when enabled. sendPage checks the same flag before logging
        // events, so the two stay consistent.
        if (settings.isFlurryEnabled()) {
            FlurryAgent.init(this, getString(R.string.flurry));
        }

        // Clears the fix so that, until a location arrives, getLastPosition returns null and
        // distance sorting falls back to names.
        setLastPosition(null);

        // A null listener means the fix only updates lastPosition; nobody is called back.
        baseApp.updateUserPosition(getApplicationContext(), null);

        // Registrazione GCM
        if (checkPlayServices()) {
            // Runs on an AsyncTask, so onCreate returns without waiting. The outcome is visible
            // only through the log, sendID and the GCM preferences.
            registerInBackground();
        }
    }


    /**
     * Starts location updates through LocationFProvider. Each time gotLocation is called,
     * lastPosition is replaced before the optional listener runs, so the listener already sees
     * getLastPosition() equal to the new fix.
     */
    public  static void updateUserPosition(Context context, final MyLocation.LocationResult returnListener){
        new LocationFProvider(context).startUpdateLocation(new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "APP", "Posizione acquisita...");
                // Stored before notifying, so code triggered by the listener that calls
                // getContents with distance sorting uses this fix.
                baseApp.setLastPosition(location);

                // Null is allowed and simply skips the callback, which is how onCreate uses this
                // method.
                if (returnListener != null)
                    returnListener.gotLocation(location);
            }
        });

    }

    /**
     * Null before onCreate has run; afterwards it is the instance built from the application
     * context.
     */
    public static lorvimexSettings getSettings() {
        return settings;
    }

    /**
     * The cache built in onCreate. Every addToRequestQueue overload and the loaders call into it
     * without a null check, so they depend on onCreate having run.
     */
    public static CacheUtils getCacheUtils() {
        return cache;
    }

    public static lorvimexUtils getUtils() {
        return utils;
    }


    /**
     * The context passed on the first call builds the queue. Contexts passed on later calls are
     * ignored, and the same queue is returned to every caller.
     */
    public static RequestQueue getRequestQueue(Context context) {

        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        return mRequestQueue;
    }

    /**
     * Uses the default tag and no forced download, so a valid cache entry for the URL is served
     * instead of the network.
     */
    public static <T> void addToRequestQueue(Context context, LorviMexJsonRequest<T> req) {
        addToRequestQueue(context, req, baseApp.TAG);
    }

    /**
     * The boolean becomes force_download: true skips a still-valid URL cache entry while online,
     * but it does not change the offline behaviour.
     */
    public static <T> void addToRequestQueue(Context context, LorviMexJsonRequest<T> req, boolean replace) {
        addToRequestQueue(context, req, baseApp.TAG, replace);
    }

    /**
     * Custom tag, no forced download. An empty tag is replaced with TAG inside the four-argument
     * method.
     */
    public static <T> void addToRequestQueue(Context context, LorviMexJsonRequest<T> req, String tag) {
        addToRequestQueue(context, req, tag, false);
    }

    /**
     * Chooses between network, cache and error for a JSON-array request. Online, the request is
     * tagged and queued when the URL has no valid entry (cacheExists with true) or force_download
     * is set; otherwise the cached text goes straight to fireListener on the calling thread.
     * Offline, cached text is used only when both database caches exist (cacheExists with false).
     * Every other outcome, including an empty cached string or any exception, reaches the error
     * listener with a VolleyError carrying NO DATA.
     */
    public static <T> void addToRequestQueue(Context context, LorviMexJsonRequest<T> req, String tag, boolean force_download) {

        try {
            if( lorvimexUtils.isConnected(context) ) {
                // Se la cache non esiste, oppure scaduta oppure se stiamo
                // facendo un replica:
                if ( !baseApp.getCacheUtils().cacheExists(req.getUrl(), true) || force_download) {
                    // set the default tag if tag is empty
                    req.setTag(TextUtils.isEmpty(tag) ? baseApp.TAG : tag);
                    getRequestQueue(context).add(req);
                }
                else {
                    // Answered from the cache without a network round trip. An empty string is
                    // treated the same as missing data and goes to the error listener.
                    String tempResult = baseApp.getCacheUtils().getCacheContent(req.getUrl());
                    if( tempResult.length() > 0) {
                        req.fireListener(tempResult);
                    }
                    else {
                        req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
                    }
                }
            }
            else {
                // Offline, the request's own cache entry is read only after both the category and
                // the content database caches are confirmed. A device that never completed both
                // syncs therefore gets NO DATA, even if this particular URL was cached.
                if ( (baseApp.getCacheUtils().cacheExists(DatabaseContract.getCategoryUri(context), false) &&
                      baseApp.getCacheUtils().cacheExists(DatabaseContract.getContentUri(context), false)
                     ) ) {
                    String tempResult = baseApp.getCacheUtils().getCacheContent(req.getUrl());
                    if( tempResult.length() > 0) {
                        req.fireListener(tempResult);
                    }
                    else {
                        req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
                    }
                }
                else {
                    req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
        }
    }

    /**
     * Overloads for JSON-object requests, with the same defaults as the JSON-array overloads
     * above.
     */
    public static <T> void addToRequestQueue(Context context, LorviMexJsonObjectRequest<T> req) {
        addToRequestQueue(context, req, baseApp.TAG);
    }

    public static <T> void addToRequestQueue(Context context, LorviMexJsonObjectRequest<T> req, boolean replace) {
        addToRequestQueue(context, req, baseApp.TAG, replace);
    }

    public static <T> void addToRequestQueue(Context context, LorviMexJsonObjectRequest<T> req, String tag) {
        addToRequestQueue(context, req, tag, false);
    }

    /**
     * Same decision rules as the JSON-array overload: online cache or network, offline only when
     * both database caches exist, NO DATA otherwise. The two bodies are duplicates, so a change to
     * the caching rules has to be made in both.
     */
    public static <T> void addToRequestQueue(Context context, LorviMexJsonObjectRequest<T> req, String tag, boolean force_download) {
        try
        {
            if(lorvimexUtils.isConnected(context)) {

                // Se la cache non esiste, oppure scaduta oppure se stiamo
                // facendo un replica:
                if ( !baseApp.getCacheUtils().cacheExists(req.getUrl(), true) || force_download) {
                    // set the default tag if tag is empty
                    req.setTag(TextUtils.isEmpty(tag) ? baseApp.TAG : tag);
                    getRequestQueue(context).add(req);
                }
                else {
                    String tempResult = baseApp.getCacheUtils().getCacheContent(req.getUrl());
                    if( tempResult.length() > 0) {
                        req.fireListener(tempResult);
                    }
                    else {
                        req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
                    }
                }
            }
            else {
                if ((baseApp.getCacheUtils().cacheExists(DatabaseContract.getCategoryUri(context), false) &&
                     baseApp.getCacheUtils().cacheExists(DatabaseContract.getContentUri(context), false)
                    ))
                {
                    String tempResult = baseApp.getCacheUtils().getCacheContent(req.getUrl());
                    if( tempResult.length() > 0) {
                        req.fireListener(tempResult);
                    }
                    else {
                        req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
                    }
                }
                else {
                    req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();

            req.getErrorListener().onErrorResponse(new VolleyError("NO DATA"));
        }

    }

    /**
     * Cancels only requests tagged with TAG, which includes those queued with an empty tag. The
     * StringRequest from getKml gets no tag and is not cancelled by this.
     */
    public static void cancelAllPendingRequests() {
        cancelPendingRequests(TAG);
    }

    /**
     * Before the first getRequestQueue call there is no queue and nothing to cancel, so this
     * returns quietly.
     */
    public static void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * The simple class name. It is the default request tag and one of the log tags.
     */
    static final public String TAG = baseApp.class.getSimpleName();


    public static Location getLastPosition() {
        return lastPosition;
    }

    /**
     * Null means no fix is known; onCreate sets it that way until the first location arrives.
     */
    public static void setLastPosition(Location lastPosition) {
        baseApp.lastPosition = lastPosition;
    }

    // ***********************************************
    // * INIZIO METODI RICHIESTE COLLEGATE AL SERVER *
    // ***********************************************

    /**
     *  Caricamento KML
     */
    public static void getKml(Activity context, String url, final KmlRequestListener listener, boolean force_download) {

        // The KML path checks the cache with the single-argument cacheExists. The downloaded text
        // is written to the cache and parsed.
        if (!baseApp.getCacheUtils().cacheExists(url) || force_download)
        {

            // Writes to the cache first and then parses. A download that fails to parse is still
            // cached, and the next call without force_download reads the same text from the cache.
            Response.Listener<String> response = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // A failed cache write is only logged, and parsing goes ahead with the
                        // downloaded text.
                        baseApp.getCacheUtils().putCache(url, s);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    parseKmlAsync(s.toString(), listener);
                }
            };


            // The Volley error is dropped; the listener learns only that the request failed.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onError();
                }
            };

            // A plain StringRequest queued directly, not through addToRequestQueue. It skips the
            // connectivity and database-cache checks and gets no tag.
            StringRequest valueRequest =
                    new StringRequest(url, response, errorListener) ;
            getRequestQueue(context).add(valueRequest);

        } else {
            try {
                // getCacheContent can throw IOException, which is reported to the listener as
                // onError.
                String cachedKml = baseApp.getCacheUtils().getCacheContent(url);
                parseKmlAsync(cachedKml, listener);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();
            }
        }
    }
    /**
     * Parses KML text off the main thread with the simpleKML Serializer. Any parse exception
     * yields null. onPostExecute then calls onError for null or onRequestComplete for a Kml, both
     * on the main thread.
     */
    private static void parseKmlAsync(final String response, final KmlRequestListener listener) {
        new AsyncTask<Void, Void, Kml>() {


            @Override
            protected Kml doInBackground(Void... params) {
                Kml kml = null;


                try {
                    // Any exception thrown by read leaves kml null, which onPostExecute turns into
                    // onError.
                    kml = new Serializer().read(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return kml;
            }

            @Override
            protected void onPostExecute(Kml result) {
                if (result != null)
                {
                    listener.onRequestComplete(result);
                } else {
                    listener.onError();
                }
            }
        }.execute();

    }

    /**
     *  Caricamento categorie
     */
    public static void getCategories(Activity context, final CategoryRequestListener listener) {
        // No forced download and showProgress false.
        getCategories(context, listener, false, false);
    }
    public static void getCategories(Activity context, final CategoryRequestListener listener, boolean force_download) {
        getCategories(context, listener, force_download, false);
    }
    /**
     * Same as getCategories with showProgress set to true.
     */
    public static void getCategoriesWithLoader(Activity context, final CategoryRequestListener listener) {
        getCategories(context, listener, false, true);
    }
    public static void getCategoriesWithLoader(Activity context, final CategoryRequestListener listener, boolean force_download) {
        getCategories(context, listener, force_download, true);
    }
    /**
     * The network branch runs when force_download is set or the category cache is missing; the
     * connectivity state is passed to cacheExists. It parses the array, flattens each category and
     * its direct children into rows, bulk-inserts them, stamps the refresh time, and reports the
     * parsed top-level list. The database branch reads rows with is_main = 1 and calls the
     * listener before this method returns.
     */
    public static void getCategories(final Activity context,
                                     final CategoryRequestListener listener,
                                     boolean force_download,
                                     final boolean showProgress)
    {
        boolean connected = lorvimexUtils.isConnected(context);

        // Indirizzo corrette per i parametri passati
        Map<String, String> params = new HashMap<String, String>();
        // No parameters are added, so the URL depends only on ApiType.Category.
        String processedUrl = baseApp.getUtils().getUrlByRequestandParams(ApiType.Category, params);

        // If this branch is taken without force_download, addToRequestQueue can still answer from
        // the URL's own cache entry instead of the network. In that case it passes the cached text
        // to fireListener.
        if (force_download || !baseApp.getCacheUtils().cacheExists(DatabaseContract.getCategoryUri(context), connected))
        {
            LorviMexJsonRequest<JSONArray> jsonRequest =
                    new LorviMexJsonRequest<JSONArray>(
                            Request.Method.GET,
                            processedUrl,
                            new Response.Listener<JSONArray>()
                            {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // The static list is replaced with the parsed top-level
                                    // categories before anything is written to the database.
                                    categories = CategoriesParser.parseArrayCategories(response);

                                    List<ContentValues> tempCategoryList = new ArrayList<ContentValues>();

                                    for(Category category : categories) {
                                        // Top-level rows get true and child rows false when passed
                                        // to getContentValues. The database branch below reads
                                        // back only rows with is_main = 1.
                                        tempCategoryList.add(category.getContentValues(true));

                                        // Only one level of children is flattened; children of a
                                        // child category are not added to the rows here.
                                        if (category.get_children() != null) {
                                            Category[] children_categories = category.get_children();
                                            for( Category child_category : children_categories) {
                                                tempCategoryList.add(child_category.getContentValues(false));
                                            }
                                        }
                                    }

                                    // Copies the list into the array form that bulkInsert takes.
                                    // For example, two parents with three children between them
                                    // give an array of five rows.
                                    ContentValues[] categoryValues = new ContentValues[tempCategoryList.size()];
                                    int counter = 0;
                                    for (ContentValues value : tempCategoryList) {
                                        categoryValues[counter] = value;
                                        counter++;
                                    }

                                    // Salvataggio su DB
                                    context.getContentResolver().bulkInsert(DatabaseContract.getCategoryUri(context.getBaseContext()), categoryValues);

                                    // Vista di cache aggiornata
                                    SharedPreferences prefs = context.getSharedPreferences("cachePreferences", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Maps the category URI string to the current time in the
                                    // cachePreferences file. It is written only after the insert;
                                    // commit waits until the write has finished.
                                    editor.putLong(DatabaseContract.getCategoryUri(context).toString(), System.currentTimeMillis());
                                    editor.commit();

                                    // The listener may be null here, although the database branch
                                    // below calls it without a check.
                                    if (listener != null)
                                       listener.onRequestComplete(categories);
                                }
                            },

                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "\nErrore nella richiesta:" + error);

                                    if (listener != null)
                                        listener.onError();
                                }
                            },
                            new LorviMexProgressListener() {
                                // Progress is only logged; CategoryRequestListener receives no
                                // progress calls, unlike the contents loader.
                                @Override
                                public void onProgress(long transferredBytes, long totalSize) {
                                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "Byte Correnti:" + transferredBytes + ", Byte Totali:" + totalSize);
                                }

                                @Override
                                public void onProgress(double percentage, String identifier) {
                                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "Perc:" + percentage + "%, Richiesta:" + identifier);
                                }
                            });

            // force_download is passed as the replace flag, so a forced refresh also skips a
            // still-valid URL cache entry.
            baseApp.addToRequestQueue(context, jsonRequest, force_download);
        }
        else {
            // A new list object, so earlier references to the previous categories list are left
            // unchanged.
            categories = new ArrayList<Category>();

            // Only top-level rows are selected, and no sort order is passed to the provider.
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.getCategoryUri(context.getBaseContext()),
                    null,
                    "is_main = 1",
                    null,
                    null
            );

            while (cursor.moveToNext()) {
                categories.add(new Category(cursor));
            }

            cursor.close();

            // Called synchronously on the caller's thread, before getCategories returns.
            listener.onRequestComplete(categories);
        }
    }


    /**
     *  Caricamento contenuti
     */
    public static void getContents(Activity context, final ContentsRequestListener listener, Category filterCategory) {
        // No forced download and showProgress false; filterCategory may be null to load
        // everything.
        getContents(context, listener, filterCategory, false, false);
    }
    public static void getContents(Activity context, final ContentsRequestListener listener, Category filterCategory, boolean force_download) {
        getContents(context, listener, filterCategory, force_download, false);
    }

    /**
     * Same as getContents with showProgress set to true.
     */
    public static void getContentsWithLoader(Activity context, final ContentsRequestListener listener, Category filterCategory) {
        getContents(context, listener, filterCategory, false, true);
    }
    public static void getContentsWithLoader(Activity context, final ContentsRequestListener listener, Category filterCategory, boolean force_download) {
        getContents(context, listener, filterCategory, force_download, true);
    }

    // Caricamento contenuti
    public static void getContents(final Activity context,
                                   final ContentsRequestListener listener,
                                   final Category filterCategory,
                                   boolean force_download,
                                   final boolean showProgress)
    {
        // Indirizzo corrette per i parametri passati
        Map<String, String> params = new HashMap<String, String>();
        // Built from ApiType.Contents with no parameters. It is logged every time but sent only
        // when the network branch below runs.
        String processedUrl = baseApp.getUtils().getUrlByRequestandParams(ApiType.Contents, params);

        boolean connected = lorvimexUtils.isConnected(context);

        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "WEB", processedUrl);
        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CACHE", "getContents() forceDownload = " + force_download);
        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CACHE", "getContents() contents != null = " + (baseApp.contents != null));
        // This log line calls cacheExists a second time, separately from the check that actually
        // picks the branch.
        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CACHE", "getContents() cacheExist = " + baseApp.getCacheUtils().cacheExists(DatabaseContract.getContentUri(context), connected));

        // This is the same choice as in getCategories with the branches swapped: not forced and
        // cache present means read the provider. In that case rows are filtered through the URI
        // built with the category and ordered by its sort setting.
        if (!force_download && baseApp.getCacheUtils().cacheExists(DatabaseContract.getContentUri(context), connected)) {

            contents = new ArrayList<Content>();
            // With no category, order stays null and no ORDER BY is sent to the provider.
            String order = null;

            if (filterCategory != null) {
                // Maps the category's sort type to an SQL ORDER BY clause. For example, a category
                // sorted by date_desc yields date DESC, UPPER(name) DESC.
                switch (filterCategory.get_sort()) {
                    case distance:
                        // The break sits inside the if, so only a known position ends the switch
                        // here. With no position, control falls through into the name case.
                        if (baseApp.getLastPosition() != null) {
                            order = "distance ASC";
                            break;
                        }
                        // senza posizione si ordina per nome

                    case name:
                        order = "UPPER(name) ASC";
                        break;

                    case creation:
                        order = "created_at ASC";
                        break;

                    case creation_desc:
                        order = "created_at DESC";
                        break;

                    case date:
                        order = "date ASC, UPPER(name) ASC";
                        break;

                    case date_desc:
                        order = "date DESC, UPPER(name) DESC";
                        break;

                    // Leaves the direction off on purpose; the block below appends ASC or DESC
                    // from get_sortdirection.
                    case position:
                        order = "position";
                        break;
                }

                // Only position sorting reads the direction. For example, position with DESC
                // becomes position DESC; a direction other than ASC or DESC leaves the bare
                // column, which SQL sorts ascending.
                if (filterCategory.get_sort() == SortTypes.position) {
                    switch (filterCategory.get_sortdirection()) {
                        case ASC:
                            order = order + " ASC";
                            break;

                        case DESC:
                            order = order + " DESC";
                            break;
                    }
                }
            }

            // No selection is passed, so any category filtering comes from the URI built with
            // filterCategory. A null category gives the unfiltered URI.
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.getContentUri(context.getBaseContext(), filterCategory),
                    null,
                    null,
                    null,
                    order
            );

            while (cursor.moveToNext()) {

                // The subtype column chooses the Content subclass. Enum constants not listed in
                // the switch fall to default and are built as ContentNews.
                String type = cursor.getString(cursor.getColumnIndex("subtype"));
                switch (Content.getEnumFromString(type)) {
                    case News:
                        contents.add(new ContentNews(cursor));
                        break;

                    case Event:
                        contents.add(new ContentEvent(cursor));
                        break;

                    case Poi:
                        contents.add(new ContentPoi(cursor));
                        break;

                    case Path:
                        contents.add(new ContentPath(cursor));
                        break;

                    case Url:
                        contents.add(new ContentUrl(cursor));
                        break;

                    default:
                        contents.add(new ContentNews(cursor));
                        break;
                }
            }

            cursor.close();

            // On this path the listener runs synchronously, before getContents returns.
            if (listener != null)
                listener.onRequestComplete(contents);

        } else {
            LorviMexJsonRequest<JSONArray> jsonRequest =
                    new LorviMexJsonRequest<JSONArray>(Request.Method.GET, processedUrl,
                            new Response.Listener<JSONArray>()
                            {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // The static list is replaced with everything the server
                                    // returned, before any category filtering.
                                    contents = ContentsParser.parseJson(response);

                                    // Inserimento elementi connessi
                                    ContentValues[] contentValues = new ContentValues[contents.size()];
                                    // One pass over the contents fills three side lists:
                                    // content-category links, media rows and content-media links.
                                    List<ContentValues> tempContentCategoryList = new ArrayList<ContentValues>();
                                    List<ContentValues> tempMediaList = new ArrayList<ContentValues>();
                                    List<ContentValues> tempContentMediaList = new ArrayList<ContentValues>();

                                    int counter = 0;

                                    for (Content content : contents) {
                                        // contentValues was sized to contents.size(), so counter
                                        // ends exactly at the array length.
                                        contentValues[counter] = content.getContentValues();
                                        counter++;

                                        // One link row per category of a content, pairing the
                                        // content _id with categories_id. A content in three
                                        // categories adds three rows.
                                        for(Category category : content.getCategories()) {
                                            ContentValues contentCategoryValues = new ContentValues();
                                            contentCategoryValues.put("_id", content.get_id());
                                            contentCategoryValues.put("categories_id", category.get_id());
                                            tempContentCategoryList.add(contentCategoryValues);
                                        }

                                        // A media shared by two contents is added twice to the
                                        // media rows, once for each content; the provider's
                                        // bulkInsert receives both.
                                        for(Media media : content.getMedias()) {
                                            tempMediaList.add(media.getContentValues());

                                            ContentValues contentMediaValues = new ContentValues();
                                            contentMediaValues.put("_id", content.get_id());
                                            contentMediaValues.put("medias_id", media.get_id());
                                            tempContentMediaList.add(contentMediaValues);
                                        }
                                    }


                                    // Salvataggio contenuti su DB
                                    context.getContentResolver().bulkInsert(DatabaseContract.getContentUri(context.getBaseContext()), contentValues);


                                    // Salvataggio categorie dei contenuti
                                    ContentValues[] contentCategoryValues = new ContentValues[tempContentCategoryList.size()];
                                    // counter is reset before each copy loop; without the reset,
                                    // the writes would start past the end of the new array.
                                    counter = 0;
                                    for (ContentValues value : tempContentCategoryList) {
                                        contentCategoryValues[counter] = value;
                                        counter++;
                                    }

                                    // Inserts happen in a fixed order: contents, then
                                    // content-category links, then media, then content-media
                                    // links.
                                    context.getContentResolver().bulkInsert(DatabaseContract.getContentCategoriesUri(context.getBaseContext()), contentCategoryValues);


                                    // Salvataggio media dei contenuti
                                    ContentValues[] mediaValues = new ContentValues[tempMediaList.size()];
                                    counter = 0;
                                    for (ContentValues value : tempMediaList) {
                                        mediaValues[counter] = value;
                                        counter++;
                                    }

                                    context.getContentResolver().bulkInsert(DatabaseContract.getMediasUri(context.getBaseContext()), mediaValues);

                                    // Salvataggio media connessi dei contenuti
                                    ContentValues[] contentMediaValues = new ContentValues[tempContentMediaList.size()];
                                    counter = 0;
                                    for (ContentValues value : tempContentMediaList) {
                                        contentMediaValues[counter] = value;
                                        counter++;
                                    }

                                    context.getContentResolver().bulkInsert(DatabaseContract.getContentMediasUri(context.getBaseContext()), contentMediaValues);


                                    // Vista di cache aggiornata
                                    SharedPreferences prefs = context.getSharedPreferences("cachePreferences", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Stamps the content URI with the current time in
                                    // cachePreferences, after all four inserts have run.
                                    editor.putLong(DatabaseContract.getContentUri(context).toString(), System.currentTimeMillis());
                                    editor.commit();


                                    // With a filter, only the subset from getFilteredContent
                                    // reaches the listener and the static field keeps the full
                                    // list. On the cache path, the provider query does the
                                    // filtering instead.
                                    if (listener != null) {
                                        if (filterCategory != null) {
                                            listener.onRequestComplete(lorvimexUtils.getFilteredContent(contents, filterCategory));
                                        } else
                                            listener.onRequestComplete(contents);
                                    }
                                }
                            },

                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "\nErrore nella richiesta:" + error);

                                    if (listener != null)
                                        listener.onError();
                                }
                            },
                            new LorviMexProgressListener() {
                                @Override
                                public void onProgress(long transferredBytes, long totalSize) {
                                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "L:"+transferredBytes+", L2:"+totalSize);

                                }

                                @Override
                                public void onProgress(double percentage, String identifier) {
                                    // Unlike getCategories, percentage progress is passed on to
                                    // the caller's listener.
                                    if (listener != null) {
                                        listener.onProgress(percentage, identifier);
                                    }
                                }
                            });
            // A forced call also skips a still-valid URL cache entry, as in getCategories.
            baseApp.addToRequestQueue(context, jsonRequest, force_download);
        }
    }


    /**
     *  Caricamento singolo contenuto
     */
    public static void getContent(Activity context, final ContentRequestListener listener, int contentId) {
        // An anonymous Content used only as the binarySearch key; only its id is set.
        final Content searchContent = new Content() {
            @Override
            public String toString() {
                return null;
            }
        };
        searchContent.set_id(contentId);


        // Compares ids through IntCompare. The sort and the search must use this same comparator,
        // because binarySearch needs the list ordered by the key it compares.
        final Comparator idComparator = new Comparator<Content>() {
            @Override
            public int compare(Content o1, Content o2) {
                return lorvimexUtils.IntCompare(o1.get_id(), o2.get_id());
            }
        };

        // Loads every content with no filter and no forced download, so the result may come from
        // the database, the URL cache or the network.
        baseApp.getContents(context, new ContentsRequestListener() {
            @Override
            public void onRequestComplete(List<Content> list) {
                // On both getContents paths with no filter, the list passed here is the static
                // contents list, so this sorts baseApp.contents by id in place.
                java.util.Collections.sort(list, idComparator);

                try {
                    // If the id is absent, binarySearch returns a negative insertion point,
                    // list.get throws, and the catch reports null rather than an error. For
                    // example, ids 3, 7, 9 and a search for 5 give -2.
                    listener.onRequestComplete(list.get(Collections.binarySearch(list, searchContent, idComparator)));
                } catch (Exception ex) {
                    android.util.Log.d("ERROR", "ERROR:" + ex.getMessage());
                    ex.printStackTrace();

                    listener.onRequestComplete(null);
                }
            }

            @Override
            public void onProgress(double percentage, String identifier) {

            }

            @Override
            public void onError() {
                android.util.Log.d("ERROR", "getContent ERROR");
                // Loading failures reach the caller as onError, whereas a missing id reaches it as
                // onRequestComplete(null).
                listener.onError();
            }
        }, null);
    }

    /**
     *  Caricamento contenuti per ricerca per parola
     */
    public static void getContentBySearch(Activity context, final ContentsRequestListener listener, final String search) {
        // No forced download.
        getContentBySearch(context, listener, search, false);
    }
    /**
     * Loads all contents, unfiltered, then keeps those whose name or description contains the
     * search text; each content is added at most once.
     */
    public static void getContentBySearch(Activity context, final ContentsRequestListener listener, final String search, boolean force_download)
    {
        baseApp.getContents(context, new ContentsRequestListener() {
            @Override
            public void onRequestComplete(List<Content> contentList) {
                try {
                    List<Content> selectedContents = new ArrayList<Content>();

                    String title, description;
                    for (Content content : contentList) {
                        title = content.get_name();
                        description = content.get_description();


                        // String.contains is case-sensitive, so "park" does not match a name
                        // containing "Park". An empty search matches every content with a
                        // non-empty name or description. A null search throws inside the try and
                        // is reported as onError.
                        if (!TextUtils.isEmpty(title) && title.contains(search))
                            selectedContents.add(content);
                        else if (!TextUtils.isEmpty(description) && description.contains(search))
                            selectedContents.add(content);
                    }

                    // Result order follows the list from getContents.
                    listener.onRequestComplete(selectedContents);

                } catch (Exception ex) { listener.onError(); }
            }

            @Override
            public void onProgress(double percentage, String identifier) {}

            @Override
            public void onError() { listener.onError(); }
        }, null, force_download);
    }

    /**
     * Inizio scaricamento overlays
     */
    public static void getOverlays(Activity context, final OverlaysRequestListener listener)
    {
        // Indirizzo corrette per i parametri passati
        Map<String, String> params = new HashMap<String, String>();
        // No parameters are added, so the URL depends only on ApiType.MapOverlay.
        String processedUrl = baseApp.getUtils().getUrlByRequestandParams(ApiType.MapOverlay, params);

        // Always queued with replace set to true, so online it downloads even when the URL is
        // cached. Offline it still goes through the database-cache check in addToRequestQueue.
        LorviMexJsonRequest<JSONArray> valueRequest =
                new LorviMexJsonRequest<JSONArray>(Request.Method.GET, processedUrl,
                        new Response.Listener<JSONArray>()
                        {
                            @Override
                            public void onResponse(JSONArray response) {
                                // Kept only in the static field; overlays are not stored in the
                                // database.
                                mapOverlays = OverlayParser.parseJson(response);
                                listener.onRequestComplete(mapOverlays);
                            }
                        },

                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "\nErrore nella richiesta:" + error);
                                listener.onError();
                            }
                        },
                        new LorviMexProgressListener() {
                            @Override
                            public void onProgress(long transferredBytes, long totalSize) {
                                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "L:"+transferredBytes+", L2:"+totalSize);

                            }

                            @Override
                            public void onProgress(double percentage, String identifier) {
                                listener.onProgress(percentage, identifier);
                            }
                        });
        baseApp.addToRequestQueue(context, valueRequest, true);
    }

    /**
     *  Caricamento delle impostazioni di preview
     */
    public static void getSettings(Activity context, String previewID, final SettingsRequestListener listener) {

        // Indirizzo corrette per i parametri passati
        Map<String, String> params = new HashMap<String, String>();
        String processedUrl = baseApp.getUtils().getUrlByRequestandParams(ApiType.Settings, params);
        // The preview id is appended with no separator. For example, a base ending in / plus id 12
        // gives the base followed by 12, so any separator must already be part of the base URL.
        String requestUrl = processedUrl + previewID;

        // Uses the JSON-object request type and therefore the object overload of
        // addToRequestQueue, whose cache rules are the same as for arrays.
        LorviMexJsonObjectRequest<JSONObject> valueRequest =
                new LorviMexJsonObjectRequest<JSONObject>(Request.Method.GET, requestUrl,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The static field is set before the listener runs, so the
                                // listener can read previewSettings as well as its argument.
                                previewSettings = SettingsJsonParser.parseJson(response);
                                listener.onRequestComplete(previewSettings);
                            }
                        },

                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "JSON", "\nErrore nella richiesta:" + error);
                                listener.onError();
                            }
                        },
                        new LorviMexProgressListener() {
                            @Override
                            public void onProgress(long transferredBytes, long totalSize) {
                                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "L:"+transferredBytes+", L2:"+totalSize);

                            }

                            @Override
                            public void onProgress(double percentage, String identifier) {
                                listener.onProgress(percentage, identifier);
                            }
                        });

        // Forced like getOverlays: online it always downloads this preview id.
        baseApp.addToRequestQueue(context, valueRequest, true);
    }

    // **********************************************
    // * FINE METODI RICHIESTE COLLEGATE AL SERVER *
    // **********************************************


    // *****************************************
    // * INIZIO METODI NOTIFICHE PUSH (Google) *
    // *****************************************

    /**
     * Verifica la disponibilità dei Google Play Services
     */
    public boolean checkPlayServices() {
        // returnValue is set in both branches, so the result is simply whether resultCode equals
        // SUCCESS; the rest is logging.
        boolean returnValue = false;

        // Any code other than SUCCESS counts as unavailable, and push registration in onCreate is
        // skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            returnValue = false;

            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "NOTIFICATION", "CHECK PLAY SERVICES FALSE");
        } else {
            returnValue = true;
            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "NOTIFICATION", "CHECK PLAY SERVICES TRUE");
        }

        return returnValue;
    }


    /**
     * GCM Reading
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 100;
    /**
     * Shared instance created on first use by either registerInBackground or getGcm.
     */
    private static GoogleCloudMessaging gcm;

    /**
     * Keys in the private preferences file named by GCM_SHARED. storeRegistrationId saves the id
     * together with the app version code that was current when it was stored.
     */
    private static final String PROPERTY_REG_ID = "gcmRegId";
    private static final String PROPERTY_APP_VERSION = "gcmAppVersion";
    private static final String GCM_SHARED = "gcmSharedPref";

    /**
     * Returns the stored id only if it was saved under the current version code; otherwise it
     * returns an empty string. For example, an id saved at versionCode 5 with the app now at 6
     * gives an empty result. A missing version reads as Integer.MIN_VALUE, which no positive
     * version code equals.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        // sendID takes the stored value even when the version check below rejects it.
        sendID = regId;

        if (regId.isEmpty()) {
            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return regId;
    }

    /**
     * Reads the preferences through this Application instance in MODE_PRIVATE.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(GCM_SHARED, Context.MODE_PRIVATE);
    }

    /**
     * Reads versionCode from this package's PackageInfo. Looking up the app's own package should
     * not fail, so NameNotFoundException is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saves the id and the current version code through one editor, so they are written together;
     * commit waits for the write to finish.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        editor.commit();
    }

    /**
     * On an AsyncTask it obtains the GCM instance, registers with the sender id from settings,
     * records sendID and posts the id to the DeviceRegister endpoint. The id is saved to
     * preferences only when the server answers successfully. An IOException from register is only
     * logged. getRegistrationId is not consulted, so every call registers again.
     */
    public void registerInBackground() {

        // The Application itself serves as the context for the task and for the response
        // callbacks.
        final Context context = this;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Registrazione
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // Viene recuperato l'ID per l'invio
                    final String regId = gcm.register(settings.getSenderId());
                    // Set before the server acknowledges the id, so sendID can hold an id that
                    // storeRegistrationId never saved.
                    sendID = regId;

                    // Indirizzo corrette per i parametri passati
                    Map<String, String> requestParams = new HashMap<String, String>();
                    String processedUrl = utils.getUrlByRequestandParams(ApiType.DeviceRegister, requestParams);

                    String gcmPostBody = utils.getGcmPostBody(context, regId);
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "GCM", "GCM URL: " + processedUrl);
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "GCM", "GCM REQUEST: " + gcmPostBody);

                    // Invio dei dati al server
                    LorviMexJsonRequest<JSONArray> valueRequest =
                            new LorviMexJsonRequest<JSONArray>(Request.Method.POST, processedUrl, gcmPostBody,
                                    new Response.Listener<JSONArray>() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            // The id and version are persisted only after a
                                            // successful server response; an error response leaves
                                            // the preferences unchanged.
                                            storeRegistrationId(context, regId);

                                            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "GCM", "GCM REGISTERED");
                                            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "GCM", "GCM RESPONSE: " + response.toString());
                                        }
                                    },

                                    new Response.ErrorListener()
                                    {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "GCM", "GCM ERROR");
                                        }
                                    },
                                    new LorviMexProgressListener() {
                                        @Override
                                        public void onProgress(long transferredBytes, long totalSize) {

                                        }

                                        @Override
                                        public void onProgress(double percentage, String identifier) {
                                        }
                                    });

                    // Queued from the background thread with force set to true, so an online
                    // device always posts. Offline, the request goes through the same
                    // database-cache check as any other.
                    baseApp.addToRequestQueue(context, valueRequest, true);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Same lazy creation as in registerInBackground, sharing the static field.
     */
    public GoogleCloudMessaging getGcm() {
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(this);
        }

        return gcm;
    }

    /**
     *  Tracciamento eventi (Google Analytics e Flurry)
     */
    public void sendPage(String screenName, String category, String action, String label) {

        // Analytics and Flurry are checked independently; with both enabled, the event goes to
        // each.
        if (settings.isGoogleAnalyticsEnabled()) {
            TrackerHelper.getInstance(this).sendEvent(screenName, category, action, label);
        }

        if (settings.isFlurryEnabled()) {
            // Flurry receives only the screen name. Category, action and label go to Google
            // Analytics only.
            FlurryAgent.logEvent(screenName);
        }

    }

    /***
     * Metodo per ottener un MapFragment di default con impostazioni di base
     */
    public static MapFragment getDefaultMap() {
        // A fixed camera target and zoom; every call returns a new fragment with the same options.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(42.00, 13.00)).zoom(4.5f).build();

        GoogleMapOptions options = new GoogleMapOptions();
        options.camera(cameraPosition);

        return MapFragment.newInstance(options);
    }


    /**
     * Returns the row count the provider reports for the delete-all URI. This method does not
     * touch the cachePreferences timestamps, the URL cache or the static lists.
     */
    public int deleteEverythingFromDatabase() {
        return getContentResolver().delete(
                DatabaseContract.getDeleteAllUri(getBaseContext()),
                null,
                null
        );
    }


    // Preferiti e visti

    public boolean isFavourite(Content content) {

        // A null content is never a favourite, which also lets addFavourite reach its own null
        // handling.
        if (content == null)
            return false;

        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        // The whole stored array is parsed on every call, so the cost grows with the number of
        // favourites.
        String favourites = defaultSharedPreferences.getString(FAVOURITE_KEY, null);
        if (!TextUtils.isEmpty(favourites)) {

            try {

                JSONObject contentsObj = new JSONObject(favourites);
                JSONArray favouriteArray = contentsObj.getJSONArray(FAVOURITE_KEY);

                List<Content> favouriteList = ContentsParser.parseJson(favouriteArray);
                if (favouriteList == null || favouriteList.size() == 0)
                    return false;

                for (Content element : favouriteList) {
                    // Matches by id only, so a favourite saved before other fields of the content
                    // changed still matches.
                    if (element.get_id() == content.get_id())
                        return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Parses the stored array, drops every entry with the given id, and writes the rest back under
     * the same key.
     */
    public void removeFavourite(Content content) {

        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        String favourites = defaultSharedPreferences.getString(FAVOURITE_KEY, null);
        if (TextUtils.isEmpty(favourites))
            return;


        JSONObject contentsObj = new JSONObject();
        JSONArray favouriteArray = new JSONArray();

        try {
            List<Content> favouriteList = ContentsParser.parseJson(new JSONObject(favourites).getJSONArray(FAVOURITE_KEY));

            // An explicit Iterator is used because removing through the iterator is allowed while
            // walking the list. Every entry with a matching id is removed, not only the first.
            Iterator<Content> itr = favouriteList.iterator();
            while (itr.hasNext()) {
                Content element = itr.next();
                if (element.get_id() == content.get_id())
                    itr.remove();
            }

            for (Content element : favouriteList) {
                // Each remaining content is serialised again through getJsonString, so the stored
                // JSON is whatever that method produces now.
                JSONObject jsonObject = new JSONObject(element.getJsonString());

                favouriteArray.put(jsonObject);
            }

            contentsObj.put(FAVOURITE_KEY, favouriteArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(FAVOURITE_KEY, contentsObj.toString());

        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate read sees the new value.
        editor.apply();


    }

    public void addFavourite(Content content) {

        if (isFavourite(content)) // Se il preferito esiste già, non viene aggiunto
            return;

        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        String favourites = defaultSharedPreferences.getString(FAVOURITE_KEY, null);
        try {

            // An absent or empty value starts a new object and array. Otherwise the existing array
            // is extended and put back under the same key.
            JSONObject contentsObj = TextUtils.isEmpty(favourites) ?
                    new JSONObject() : new JSONObject(favourites);

            JSONArray favouriteArray = TextUtils.isEmpty(favourites) ?
                    new JSONArray() : contentsObj.getJSONArray(FAVOURITE_KEY);

            // The full content JSON is stored, not just the id, so getFavourites can rebuild
            // Content objects without a server call.
            JSONObject jsonObject = new JSONObject(content.getJsonString());
            favouriteArray.put(jsonObject);

            contentsObj.put(FAVOURITE_KEY, favouriteArray);

            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString(FAVOURITE_KEY, contentsObj.toString());

            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null, not an empty list, when nothing was ever stored, after removeAllFavourites, or
     * on a parse error. After removing the last favourite, the stored value is an empty array,
     * which is parsed into a list.
     */
    public List<Content> getFavourites() {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseApp.this);
        String favourites = defaultSharedPreferences.getString(FAVOURITE_KEY, null);
        if(TextUtils.isEmpty(favourites))
            return null;


        JSONObject contentsObj;

        try {
            contentsObj = new JSONObject(favourites);
            JSONArray favouriteArray = contentsObj.getJSONArray(FAVOURITE_KEY);

            return ContentsParser.parseJson(favouriteArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes an empty string instead of removing the key. Every favourite reader treats an empty
     * value as no favourites through TextUtils.isEmpty.
     */
    public void removeAllFavourites() {
        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(FAVOURITE_KEY, "");
        editor.commit();
    }

    /**
     * Same id-only lookup as isFavourite, on the seen key.
     */
    public boolean isAlreadySeen(Content content) {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseApp.this);
        String seen = defaultSharedPreferences.getString(SEEN_KEY, null);

        // No stored value, or an empty one left by removeAllSeen, means nothing has been seen.
        if (TextUtils.isEmpty(seen))
            return false;


        try {

            JSONObject contentsObj = new JSONObject(seen);
            JSONArray seenArray = contentsObj.getJSONArray(SEEN_KEY);

            List<Content> seenList = ContentsParser.parseJson(seenArray);
            if (seenList.size() == 0)
                return false;

            for (Content element : seenList) {
                if (element.get_id() == content.get_id())
                    return true;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Moves an already-seen content to the end: it is removed first and then appended, so the
     * array runs from the oldest to the latest view. For example, seen A, B, C followed by viewing
     * A gives B, C, A.
     */
    public void addSeen(Content content) {

        if (isAlreadySeen(content))
            removeSeen(content);

        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        // removeSeen uses apply, which updates the in-memory preferences immediately, so this read
        // already excludes the removed entry.
        String seen = defaultSharedPreferences.getString(SEEN_KEY, null);
        try {
            JSONObject contentsObj = TextUtils.isEmpty(seen) ?
                    new JSONObject() : new JSONObject(seen);

            JSONArray seenArray = TextUtils.isEmpty(seen) ?
                    new JSONArray() : contentsObj.getJSONArray(SEEN_KEY);

            // Stores the full content JSON, as addFavourite does, so getLastSeenContents can
            // rebuild the objects.
            JSONObject jsonObject = new JSONObject(content.getJsonString());
            seenArray.put(jsonObject);

            contentsObj.put(SEEN_KEY, seenArray);

            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString(SEEN_KEY, contentsObj.toString());

            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns contents in stored order, oldest view first given how addSeen appends. It returns
     * null when nothing is stored or on a parse error.
     */
    public List<Content> getLastSeenContents() {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseApp.this);
        String seen = defaultSharedPreferences.getString(SEEN_KEY, null);
        if (TextUtils.isEmpty(seen))
            return null;

        try {

            JSONObject contentsObj = new JSONObject(seen);
            JSONArray seenArray = contentsObj.getJSONArray(SEEN_KEY);

            return ContentsParser.parseJson(seenArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same mechanism as removeFavourite, applied to the seen array: every entry with the id is
     * dropped and the rest are serialised again.
     */
    public void removeSeen(Content content) {

        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        String seen = defaultSharedPreferences.getString(SEEN_KEY, null);
        if (TextUtils.isEmpty(seen))
            return;


        JSONObject contentsObj = new JSONObject();
        JSONArray seenArray = new JSONArray();

        try {
            List<Content> seenList = ContentsParser.parseJson(new JSONObject(seen).getJSONArray(SEEN_KEY));

            Iterator<Content> itr = seenList.iterator();
            while (itr.hasNext()) {
                Content element = itr.next();
                if (element.get_id() == content.get_id())
                    itr.remove();
            }

            for (Content element : seenList) {
                JSONObject jsonObject = new JSONObject(element.getJsonString());
                seenArray.put(jsonObject);
            }

            contentsObj.put(SEEN_KEY, seenArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(SEEN_KEY, contentsObj.toString());

        editor.apply();
    }

    /**
     * Writes an empty string rather than removing the key; every reader of SEEN_KEY treats an
     * empty value as no history.
     */
    public void removeAllSeen() {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseApp.this);

        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(SEEN_KEY, "");
        editor.commit();
    }

    /**
     * Collects the url of each cover image in array order. A missing cover_images key or a record
     * without url throws JSONException to the caller; an empty array gives an empty list.
     */
    public ArrayList<String> getFiltersUrls(Content content) throws JSONException
    {
        ArrayList<String> filterUrls = new ArrayList<String>();

        String jsonString = content.getJsonString();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray cover_images = jsonObject.getJSONArray(COVER_IMAGES_KEY);
        for (int i = 0; i < cover_images.length(); ++i) {
            JSONObject rec = cover_images.getJSONObject(i);
            final String urlString = rec.getString("url");
            filterUrls.add(urlString);
        }

        return filterUrls;
    }

    /**
     * Walks the same array in the same order as getFiltersUrls, so index i in both lists refers to
     * the same cover image.
     */
    public ArrayList<String> getFiltersNames(Content content) throws JSONException
    {
        ArrayList<String> output = new ArrayList<>();

        String jsonString = content.getJsonString();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray cover_images = jsonObject.getJSONArray(COVER_IMAGES_KEY);
        for (int i = 0; i < cover_images.length(); ++i) {
            JSONObject rec = cover_images.getJSONObject(i);
            final String filterName = rec.getString(FILTER_NAME_KEY);
            output.add(filterName);
        }

        return output;
    }

    /**
     * getString throws JSONException when the key is absent; the exception goes to the caller.
     */
    public String getTextToShare(Content content) throws JSONException {

        String jsonString = content.getJsonString();
        JSONObject jsonObject = new JSONObject(jsonString);
        String text = jsonObject.getString(TEXT_TO_SHARE_KEY);

        return text;
    }

}
