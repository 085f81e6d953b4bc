/*
 * Reads the app's configuration from Android resources: API and image endpoints, keys, cache and
 * beacon timeouts, map and layout options, and feature switches. A shared instance is built lazily
 * by getInstance from the first context it gets, or installed through setInstance. The constructor
 * loads the sorting arrays and also rewrites the static preference name from the package name.
 * Most getters read the resource again on every call rather than caching the value.
 */
package com.lorvimex.restlibrary.common;

import android.content.Context;
import android.content.res.Resources;

import com.lorvimex.R;

public class lorvimexSettings {
    public static final boolean isDEBUG = true;
    public static String key_CURRENT_LOCALE = "current_locale";
    public static String SHAREDPREFERENCENAME = "lorvimex_settings";
    /**
     * Empty until a settings object is constructed; code that reads this or SHAREDPREFERENCENAME
     * before then sees the initial values.
     */
    public static String PACKAGE_NAME = "";

    private Context mContext;
    private Resources mRes;
    private String[] sort_keys;
    private String[] sort_type;

    /**
     * Counted in bytes: 1024 * 1024 * 100 = 104,857,600.
     */
    public static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 100; // 100MB

    private boolean thumbMarker;

    /*
     * Singleton Pattern
     */
    private static lorvimexSettings instance = null;
    private static int MENU_ROW_LAYOUT = android.R.layout.simple_list_item_activated_1;
    /**
     * Private and never assigned in this class, so getContentRowLayout always returns -1.
     */
    private static int ROW_LAYOUT = -1;

    /**
     * Passing null makes the next getInstance build a fresh instance from the context it is given.
     */
    public static void setInstance(lorvimexSettings settings) {
        lorvimexSettings.instance = settings;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; once one exists, the
     * context argument is ignored.
     */
    public static synchronized lorvimexSettings getInstance(Context context) {
        if (instance == null) {
            instance = new lorvimexSettings(context);
        }

        return instance;
    }

    /**
     * Public, so extra instances can bypass getInstance; each construction rewrites the two static
     * name fields seen by every caller.
     */
    public lorvimexSettings(Context context) {
        mContext = context;

        mRes = mContext.getResources();

        sort_keys = mRes.getStringArray(R.array.sorting_key);
        sort_type = mRes.getStringArray(R.array.sorting_type);

        // For a package "com.example.app" this gives "com.example.appappandmap_settings", and the
        // preference name becomes "com.example.appappandmap_settings-lorvimex_settings".
        PACKAGE_NAME = mContext.getApplicationContext().getPackageName() + "lorvimex_settings";
        SHAREDPREFERENCENAME = PACKAGE_NAME + "-lorvimex_settings";
    }

    /**
     * Unlike most getters here, this one returns an empty string instead of failing when mRes is
     * null.
     */
    public String getApiKey() {
        if (mRes != null)
            return mRes.getString(R.string.api_key);

        return "";
    }

    public String getApiUrl() {
        return mRes.getString(R.string.api_url);
    }

    public String getAppUrl() {
        return mRes.getString(R.string.app_link_url);
    }

    public int getApiVersion() {
        return mRes.getInteger(R.integer.api_version);
    }

    public String getImageUrl() {
        return mRes.getString(R.string.image_url);
    }

    public int getCacheExpireTimeout() {
        return mRes.getInteger(R.integer.cache_timeout);
    }

    public boolean getCacheEnabled() {
        return mRes.getBoolean(R.bool.cache_enabled);
    }

    public boolean getWipeDataAtStartup() {
        return mRes.getBoolean(R.bool.wipe_data_at_startup);
    }

    public int getBeaconExpireTimeout() {
        return mRes.getInteger(R.integer.beacon_timeout);
    }

    public String getYoutubeKey() {
        return mRes.getString(R.string.youtube_api_key);
    }

    public String getGoogleMapsKey() {
        return mRes.getString(R.string.maps_api_key);
    }

    public boolean EnablePushNotification() {
        return mRes.getBoolean(R.bool.push_notification);
    }

    public boolean EnableProximityLibrary() {
        return mRes.getBoolean(R.bool.proximity_library);
    }

    public boolean EnableAppMapBanner() {
        return mRes.getBoolean(R.bool.appmap_banner);
    }

    public boolean EnableGalleryImage() {
        return mRes.getBoolean(R.bool.use_gallery_image);
    }

    public boolean EnableImageOverlay() {
        return mRes.getBoolean(R.bool.use_image_overlay);
    }

    public boolean EnableImageMenu() {
        return mRes.getBoolean(R.bool.image_menu);
    }

    public boolean EnablePatternMenu() {
        return mRes.getBoolean(R.bool.pattern_menu);
    }

    public boolean EnableInfoInDrawer() {
        return mRes.getBoolean(R.bool.info_in_drawer);
    }
    public boolean EnableFavouritesInDrawer() {
        return mRes.getBoolean(R.bool.favourites_in_drawer);
    }

    public int[] AspectRatioDetail() {
        return mRes.getIntArray(R.array.aspect_ratio_detail);
    }

    public int[] AspectRatioList() {
        return mRes.getIntArray(R.array.aspect_ratio_list);
    }

    public int ImagePaddingDetail() {
        // getDimension returns pixels, and dividing by density converts back to dp, truncated by
        // the cast: a 16dp value on a density-2.0 screen gives 32px, which becomes 16.
        return (int) (mRes.getDimension(R.dimen.img_padding_detail) / mRes.getDisplayMetrics().density);
    }

    public boolean EnableClientBanner() {
        return mRes.getBoolean(R.bool.client_banner);
    }

    public boolean EnableAppUrl() {
        return mRes.getBoolean(R.bool.app_url);
    }

    public boolean EnableKmWall() {
        return mRes.getBoolean(R.bool.km_in_wall);
    }

    public boolean EnableCenterCrop() {
        return mRes.getBoolean(R.bool.use_center_crop);
    }

    public boolean isGoogleAnalyticsEnabled() {
        return mRes.getBoolean(R.bool.google_analytics_enabled);
    }

    public String getAnalyticId() {
        return mRes.getString(R.string.google_analytics);
    }

    public boolean isFlurryEnabled() {
        return mRes.getBoolean(R.bool.flurry_enabled);
    }

    public boolean iswebTracklinkEnabled() {
        return mRes.getBoolean(R.bool.web_link_track);
    }

    public int getContentRowLayout() {
        return ROW_LAYOUT;
    }

    public String getSenderId() {
        return mRes.getString(R.string.gcm_sender_id);
    }

    /**
     * Reads the same integer resource as getMapZoom and only widens it to float.
     */
    public float getDefaultZoom() {
        return mRes.getInteger(R.integer.default_zoom);
    }

    public int getMapZoom() {
        return mRes.getInteger(R.integer.default_zoom);
    }

    public boolean isThumbMarker() {
        return mRes.getBoolean(R.bool.map_marker_with_images);
    }

    public boolean isMapClustering() {
        return mRes.getBoolean(R.bool.map_clustering);
    }

    public int getClusteringSize() {
        return mRes.getInteger(R.integer.map_clustering_size);
    }

    public int getDirectionLimit() {
        return mRes.getInteger(R.integer.map_direction_type_limit);
    }

    public int getDistanceMarker() {
        return mRes.getInteger(R.integer.map_distance_marker);
    }

    public float getBeaconRadius() {
        // The radius is stored as a string resource, so a value that is not a number makes
        // parseFloat throw NumberFormatException; 1.0f is returned only when mRes is null.
        if (mRes != null)
            return Float.parseFloat(mRes.getString(R.string.beacon_radius));
        return 1.0f;
    }
}
