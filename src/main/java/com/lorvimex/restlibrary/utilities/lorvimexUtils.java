/*
 * Static and singleton helpers for an Android REST client: building API request URLs from the
 * settings singleton, sorting and filtering content lists, preparing the device-registration body,
 * sharing text and cached images through send intents, caching and deleting files, formatting
 * dates and sizing images to the screen. getInstance must run before getPreferenceString can read
 * anything, because the constructor is what sets the static preferences field. getImageHratio
 * depends on the width last stored by getImageWratio, so that method must be called first. share
 * resolves images from the cache "images" folder that saveToSD writes into, and builds its
 * targeted intents through getShareIntent.
 */
package com.lorvimex.restlibrary.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.lorvimex.R;
import com.lorvimex.restlibrary.common.lorvimexSettings;
import com.lorvimex.restlibrary.models.ApiType;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.models.ImageRatioContext;
import com.lorvimex.restlibrary.models.ShareTypes;
import com.lorvimex.restlibrary.models.SortDirections;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class lorvimexUtils {

    /**
     * Broadcast action name made of the settings package name plus a fixed suffix.
     */
    public static final String GOTCATEGORIES_INTENT = lorvimexSettings.PACKAGE_NAME + "_GOTCATEGORIES";
    /**
     * Created lazily by getInstance and then reused, so it keeps the first Context it was given.
     */
    private static lorvimexUtils instance;
    /**
     * Static so static helpers can read it, but it stays null until the first getInstance call
     * runs the constructor.
     */
    private static SharedPreferences mShared;
    /**
     * Width last computed by getImageWratio and read by getImageHratio; it stays 0 until
     * getImageWratio runs.
     */
    private static int displayWidth;
    private Context mContext;

    /**
     * Private, so the only way to build an instance is getInstance; it opens the shared
     * preferences in multi-process mode.
     */
    private lorvimexUtils(Context context) {
        mContext = context;
        mShared = mContext.getSharedPreferences(lorvimexSettings.SHAREDPREFERENCENAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances. Later calls
     * ignore their context argument entirely.
     */
    public static synchronized lorvimexUtils getInstance(Context context) {
        if (instance == null) {
            instance = new lorvimexUtils(context);
        }
        return instance;
    }

    /**
     * Returns base URL + "/api/v" + version + "/" + key + "/" + resource + query. For Contents
     * with a map of {category: "5"} and device language "en", the result is
     * ".../contents?locale=en&category=5", though the pair order follows HashMap iteration. The
     * caller's map gains a "locale" entry, so it must be mutable.
     */
    public String getUrlByRequestandParams(ApiType requestType, Map<String, String> hashMap) {

        StringBuilder urlBuilder = new StringBuilder();
        // The Settings URL ends with "previewCode=" for the caller to append a code; on this path
        // hashMap is never read.
        if (requestType.equals(ApiType.Settings)) {
            urlBuilder.append(lorvimexSettings.getInstance(mContext).getApiUrl() + "/api/v" + lorvimexSettings.getInstance(mContext).getApiVersion() + "/preview/settings?previewCode=");
            return urlBuilder.toString();
        }

        // The device language is used only when the caller gave no locale, and it is written into
        // the caller's map.
        String language = Locale.getDefault().getLanguage();
        if (!hashMap.containsKey("locale"))
            hashMap.put("locale", language);

        // Acts as a whitelist: only its keys are copied from hashMap into the query string. The
        // empty values are placeholders and are never used.
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        urlBuilder.append(lorvimexSettings.getInstance(mContext).getApiUrl() + "/api/v" + lorvimexSettings.getInstance(mContext).getApiVersion() + "/" + lorvimexSettings.getInstance(mContext).getApiKey() + "/");

        // DeviceRegister and MapOverlay add no whitelist keys, so their URLs carry no query
        // string. An ApiType not listed here gets just the base path.
        switch (requestType) {
            case Category:
                requestParams.put("locale", "");
                urlBuilder.append("categories");
                break;
            case Content:
                requestParams.put("locale", "");
                requestParams.put("id", "");
                urlBuilder.append("contents/");
                break;
            case Contents:
                requestParams.put("locale", "");
                requestParams.put("sort", "");
                requestParams.put("position", "");
                requestParams.put("radius", "");
                requestParams.put("category", "");
                requestParams.put("type", "");
                urlBuilder.append("contents");
                break;
            case Locales:
                requestParams.put("locale", "");
                urlBuilder.append("locales");
                break;
            case Projects:
                requestParams.put("locale", "");
                urlBuilder.append("projects");
                break;
            case DeviceRegister:
                urlBuilder.append("devices/register");
                break;
            case MapOverlay:
                urlBuilder.append("mapoverlays");
                break;
        }
        // Content puts its id in the path instead of the query and takes only id and locale from
        // the map.
        if (requestType != ApiType.Content) {
            if (requestParams.size() > 0) {
                urlBuilder.append("?");
                for (String key : requestParams.keySet()) {

                    // Whitelisted keys that are missing from hashMap are skipped. Every appended
                    // pair ends with '&', which is trimmed further down.
                    if (hashMap.containsKey(key)) {
                        try {
                            urlBuilder.append(key + "=" + URLEncoder.encode(hashMap.get(key).toString(), "UTF-8") + "&");
                        } catch (UnsupportedEncodingException e) {
                            Log(LogType.ERROR, String.valueOf(getClass()) + ":getUrlByRequestandParams", "Error parse Url params:" + key);
                            Log(LogType.DEBUG, String.valueOf(getClass()) + ":getUrlByRequestandParams", "DEBUG Error parse Url params:" + key + ":" + e);
                        }
                    }
                }
            }
        } else {
            // Without an id the URL ends in "contents/". The locale is appended here without
            // URL-encoding.
            if (hashMap.containsKey("id"))
                urlBuilder.append(hashMap.get("id"));
            if (hashMap.containsKey("locale"))
                urlBuilder.append("?locale=" + hashMap.get("locale"));

        }


        String url = urlBuilder.toString();
        // Removes the trailing '&' left by the last pair, so "...?locale=en&" becomes
        // "...?locale=en".
        if (url.endsWith("&"))
            url = url.substring(0, url.length() - 1);
        return url;
    }

    /**
     * Parses a timestamp with a numeric zone offset into epoch milliseconds. Any string that fails
     * to parse yields the current time rather than an error, so a caller cannot tell a bad date
     * from "now".
     */
    public static long getDateByXMLString(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date;
        try {
            date = format.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    /**
     * Method to get string value from shared preferences
     *
     * @param key
     * @param defaultValue
     * @return string
     */
    private static String getPreferenceString(String key, String defaultValue) {
        // Falls back to the default until getInstance has set mShared.
        if (mShared == null) {
            return defaultValue;
        } else {
            return mShared.getString(key, defaultValue);
        }
    }

    /**
     * Maps LogType onto android.util.Log levels; TEST logs at debug level, the same as DEBUG.
     */
    public static void Log(LogType type, String tag, String msg) {
        switch (type) {
            case DEBUG:
                Log.d(tag, msg);
                break;
            case TEST:
                Log.d(tag, msg);
                break;
            case ERROR:
                Log.e(tag, msg);
                break;
            case VERBOSE:
                Log.v(tag, msg);
                break;
            case WARNING:
                Log.w(tag, msg);
                break;
            default:
                break;
        }
    }

    /**
     * True for a connected or still-connecting active network, false when no network is active at
     * all.
     */
    public static boolean isConnected(Context c) {
        ConnectivityManager connMgr = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnectedOrConnecting();
    }

    /**
     * Uses ascending order with no user location, so sorting by distance falls back to name order.
     */
    public static List<Content> sortContentByKey(List<Content> list, SortTypes sorting) {
        return sortContentByKey(list, null, sorting, SortDirections.ASC);
    }

    public static List<Content> sortContentByKey(List<Content> list, SortTypes sorting,
                                                 SortDirections direction) {
        return sortContentByKey(list, null, sorting, direction);
    }

    public static List<Content> sortContentByKey(List<Content> list, Location location,
                                                 SortTypes sorting) {
        return sortContentByKey(list, location, sorting, SortDirections.ASC);
    }

    /**
     * Sorts the list in place, reverses it for DESC, and then, except for SortTypes.date, moves
     * featured items to the front. The returned list may be a different object from the one passed
     * in, so callers must use the return value.
     */
    public static List<Content> sortContentByKey(List<Content> list, final Location userposition,
                                                 final SortTypes sorting, SortDirections direction) {

        Collections.sort(list, new Comparator<Content>() {
            @Override
            public int compare(Content o1, Content o2) {
                // Each ascending/descending pair compares the same way; the order is flipped only
                // by the direction argument.
                switch (sorting) {
                    case creation:
                    case creation_desc:
                        return LongCompare(o1.get_created_at(), o2.get_created_at());
                    case date:
                    case date_desc:
                        // Event dates are compared only when both items are Events. Any other pair
                        // is compared by name.
                        if(o1.get_subtype() == ContentSubtypes.Event && o2.get_subtype() == ContentSubtypes.Event)
                            return LongCompare(((ContentEvent) o1).getDate(), (((ContentEvent) o2)).getDate());
                        else
                            return o1.get_name().compareTo(o2.get_name());
                    case position:
                        return IntCompare(o1.get_position(), o2.get_position());
                    // Items that are neither Poi nor Event get Double.MAX_VALUE, so in ascending
                    // order they come after located items. For example, a Poi 100 m away sorts
                    // before a plain item.
                    case distance:
                        if (userposition != null) {
                            double firstDistance = Double.MAX_VALUE;
                            if (o1.get_subtype() == ContentSubtypes.Poi || o1.get_subtype() == ContentSubtypes.Event) {
                                ContentPoi poi1 = (ContentPoi) o1;
                                firstDistance = userposition.distanceTo(poi1
                                        .getContentLocation());
                            }
                            double secondDistance = Double.MAX_VALUE;
                            if (o2.get_subtype() == ContentSubtypes.Poi || o2.get_subtype() == ContentSubtypes.Event) {
                                ContentPoi poi2 = (ContentPoi) o2;
                                secondDistance = userposition.distanceTo(poi2
                                        .getContentLocation());
                            }
                            return Double.compare(firstDistance, secondDistance);
                        }
                    // Also reached by fallthrough from distance when userposition is null, so that
                    // case sorts by name.
                    default:
                        return o1.get_name().compareTo(o2.get_name());
                }
            }
        });

        // The reversal happens before the featured pass, so featured items end up on top in both
        // directions.
        if (direction == SortDirections.DESC) {
            Collections.reverse(list);
        }

        // Only SortTypes.date skips this pass; date_desc still has its featured items moved to the
        // front.
        if (sorting != SortTypes.date) {
            // put featured content on top
            boolean hasFeaturedContents = false;
            for (Content content : list) {
                if (content.isFeatured()) {
                    hasFeaturedContents = true;
                    break;
                }
            }
            // The split keeps the sorted relative order inside both the featured and the
            // non-featured group.
            if (hasFeaturedContents) {
                // create second list
                List<Content> featuredContent = new ArrayList<Content>();
                for (Content content : list) {
                    if (content.isFeatured()) {
                        featuredContent.add(content);
                    }
                }
                // remove featured items from main content
                Iterator<Content> it = list.iterator();
                while (it.hasNext()) {
                    Content value = it.next();
                    if (value.isFeatured()) {
                        it.remove();
                    }
                }
                // append the remaining content after the featured items
                featuredContent.addAll( list );
                // Clears the caller's list and replaces the local reference. Input [A, B*, C]
                // returns a new list [B*, A, C], and the list that was passed in is left empty.
                list.clear();
                list = featuredContent;
            }
        }

        return list;
    }

    /**
     * Returns a new list of the contents whose category ids, including each category's direct
     * children, match cat's id or the id of one of cat's direct children. A null cat yields an
     * empty list.
     */
    public static List<Content> getFilteredContent(List<Content> list,
                                                   Category cat) {

        List<Content> newList = new ArrayList<Content>();

        for (Content content : list) {
            Category[] categories = content.getCategories();
            List<Long> lCategoryIds = new ArrayList<Long>();

            if (categories != null) {
                for (Category lCat : categories) {
                    lCategoryIds.add(lCat.get_id());
                    if (lCat.get_children() != null) {
                        Category[] children = lCat.get_children();
                        for (Category child : children) {
                            lCategoryIds.add(child.get_id());
                        }
                    }
                }
            }

            // Stops a content from being added twice when several of its ids match.
            boolean checked = false;
            for (Long id : lCategoryIds) {
                if (checked)
                    continue;

                if (cat != null) {
                    // search for same category an child categories
                    if (id == cat.get_id()) {
                        newList.add(content);
                        checked = true;
                    } else if (cat.get_children() != null) {
                        Category[] children = cat.get_children();
                        for (Category child : children) {
                            if (child.get_id() == id) {
                                newList.add(content);
                                checked = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return newList;
    }

    /**
     * Builds the JSON registration body: ANDROID_ID as device_id, the given token, the model plus
     * SDK level (for example "X ANDROID21"), the notification flag as "1" or "0", and the country
     * code under the "locale" key. A JSONException is only printed, so the body may be incomplete.
     */
    public String getGcmPostBody(Context context, String regid) {
        lorvimexSettings settings = lorvimexSettings.getInstance(context);
        String country = Locale.getDefault().getCountry();
        JSONObject postBody = new JSONObject();

        try {
            postBody.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            postBody.put("token", regid);
            postBody.put("device_type", "android");
            postBody.put("version", Build.MODEL + " ANDROID" + Build.VERSION.SDK_INT);
            postBody.put("enable_notifications", settings.EnablePushNotification() ? "1" : "0");
            postBody.put("locale", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postBody.toString();
    }

    /**
     * Returns a text/plain ACTION_SEND intent aimed at the first installed activity whose package
     * or activity name contains type, or null when nothing matches. For "facebook" it returns
     * immediately with a fixed package, without checking whether that app is installed.
     */
    private static Intent getShareIntent(String type, String subject, String text, Context context) {

        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        if (type.equals("facebook")) {
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.setType("text/plain");
            share.setPackage("com.facebook.katana");
            return share;
        }

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(share, 0);
        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                System.out.println("resinfo packageName : "
                        + info.activityInfo.packageName.toLowerCase());
                // check if the package of the app matches the type. If so, set
                // the package name in the intent.
                if (info.activityInfo.packageName.toLowerCase().contains(type)
                        || info.activityInfo.name.toLowerCase().contains(
                        type)) {
                    if (type.equals("facebook")) {
                        if (info.activityInfo.packageName.toLowerCase()
                                .startsWith("com.facebook.katana")) {
                            share.putExtra(Intent.EXTRA_SUBJECT, subject);
                            share.putExtra(Intent.EXTRA_TEXT, text);
                            share.setType("text/plain");
                            share.setPackage(info.activityInfo.packageName);
                            found = true;
                            break;
                        }
                    } else if (type.equals("twitter")) {
                        if (info.activityInfo.packageName
                                .equalsIgnoreCase("com.twitter.android")) {
                            share.putExtra(Intent.EXTRA_SUBJECT, subject);
                            share.putExtra(Intent.EXTRA_TEXT, text);
                            share.setType("text/plain");
                            share.setPackage(info.activityInfo.packageName);
                            share.setComponent(new ComponentName(
                                    info.activityInfo.packageName,
                                    info.activityInfo.name));
                            found = true;
                            break;
                        }
                    } else if (type.equals("whatsapp")) {
                        if (info.activityInfo.packageName
                                .equalsIgnoreCase("com.whatsapp")) {

                            share.putExtra(Intent.EXTRA_TEXT, text);
                            share.setType("text/plain");
                            share.setPackage(info.activityInfo.packageName);

                            share.setComponent(new ComponentName(
                                    info.activityInfo.packageName,
                                    info.activityInfo.name));
                            found = true;
                            break;
                        }
                    } else {
                        share.putExtra(Intent.EXTRA_SUBJECT, subject);
                        if (!type.equalsIgnoreCase("whatsapp"))
                            share.putExtra(Intent.EXTRA_TEXT, text);
                        share.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                }
            }
            // Null when at least one app handles text but none of them matched type.
            if (!found)
                return null;

            return share;
        } else
            return null;
    }

    /**
     * Writes the bitmap as a full-quality PNG to cacheDir/images/name, the folder that share reads
     * from, so an image must be saved here under the same name before it can be attached. Failures
     * are only printed.
     */
    public static void saveToSD(Context context, Bitmap image, String name) {
        try {
            File imagePath = new File(context.getCacheDir(), "images");
            imagePath.mkdirs();
            FileOutputStream fos = new FileOutputStream(imagePath + "/" + name);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Recursively deletes the folder named after the app_name string at the root of external
     * storage.
     */
    public static void deleteImgs(Context context) {
        String root = Environment.getExternalStorageDirectory().toString();
        File fileOrDirectory = new File(root + "/" + context.getString(R.string.app_name));
        deleteRecursive(fileOrDirectory);
    }

    /**
     * Works depth-first so that children are removed before their parent, because File.delete
     * fails on a non-empty directory.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Shares through the generic chooser.
     */
    public static void share(String subject, String text, String imageName, Context context) {
        share(subject, text, imageName, context, ShareTypes.GENERIC);
    }

    /**
     * Maps imageName to a content URI through FileProvider, using the authority in
     * R.string.file_provider and a file in cache/images. The single-target types start their
     * intent directly and do nothing when no app matches.
     */
    public static void share(String subject, String text, String imageName, Context context, ShareTypes type) {

        Uri uri = null;
        if (imageName != null) {
            File path = new File(context.getCacheDir(), "images");
            File imagePath = new File(path, imageName);
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider), imagePath);
        }

        switch (type) {
            case GENERIC:

                List<Intent> shareIntents = new ArrayList<Intent>();

                // Mail is looked up by the "gmail" substring.
                Intent mail = getShareIntent("gmail", subject, text, context);

                if (mail != null) {
                    // Read and write URI permission is granted to the target package so it can
                    // open the cached file.
                    if (imageName != null) {
                        mail.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(mail.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    shareIntents.add(mail);
                }

                // Facebook receives the app URL from settings instead of the text.
                Intent facebook = getShareIntent("facebook", subject, lorvimexSettings.getInstance(context).getAppUrl(), context);
                if (facebook != null) {
                    shareIntents.add(facebook);
                }

                Intent tw = getShareIntent("twitter", subject, text, context);
                if (tw != null) {
                    if (imageName != null) {
                        tw.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(tw.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    shareIntents.add(tw);
                }

                Intent googleplus = null;
                // The Google+ intent is built whether or not that app is installed, attaching the
                // stream only when there is an image.
                if (imageName != null) {

                    googleplus = new PlusShare.Builder(context)
                            .setType("text/plain")
                            .setText(text)
                            .setStream(uri)
                            .getIntent()
                            .setPackage("com.google.android.apps.plus");
                    context.grantUriPermission(googleplus.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    googleplus = new PlusShare.Builder(context)
                            .setType("text/plain")
                            .setText(text)
                            .getIntent()
                            .setPackage("com.google.android.apps.plus");
                }

                if (googleplus != null)
                    shareIntents.add(googleplus);

                Intent hangout = getShareIntent("hangouts", subject, text, context);
                if (hangout != null) {
                    if (imageName != null) {
                        hangout.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(hangout.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    shareIntents.add(hangout);
                }

                Intent whatsapp = getShareIntent("whatsapp", subject, text, context);
                if (whatsapp != null) {
                    if (imageName != null) {
                        whatsapp.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(whatsapp.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    shareIntents.add(whatsapp);
                }

                String shareWith = context.getString(R.string.share_with);
                // shareIntents always holds at least the Google+ intent, so remove(0) has an
                // element. The first collected intent becomes this chooser's target and the rest
                // go into its initial intents.
                Intent openInChooser = Intent.createChooser(shareIntents.remove(0), shareWith);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The chooser that is actually launched wraps this generic send, so it lists apps
                // accepting the image/jpg type.
                share.setType("image/jpg");
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                share.putExtra(Intent.EXTRA_TEXT, text);
                if (imageName != null)
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets whichever app the user picks read the attached stream.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[0]));

                context.startActivity(Intent.createChooser(share, shareWith));
                break;
            case FACEBOOK:
                Intent sfacebook = getShareIntent("facebook", subject, lorvimexSettings.getInstance(context).getAppUrl(), context);
                if (sfacebook != null)
                    context.startActivity(sfacebook);
                break;
            case TWITTER:
                Intent stwitter = getShareIntent("twitter", subject, text, context);
                if (stwitter != null) {
                    if (imageName != null) {
                        stwitter.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(stwitter.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    context.startActivity(stwitter);
                }
                break;
            case HANGOUTS:
                Intent shangout = getShareIntent("hangouts", subject, text, context);
                if (shangout != null) {
                    if (imageName != null) {
                        shangout.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(shangout.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    context.startActivity(shangout);
                }
                break;
            case WHATSAPP:
                Intent swhatsapp = getShareIntent("whatsapp", subject, text, context);
                if (swhatsapp != null) {
                    if (imageName != null) {
                        swhatsapp.putExtra(Intent.EXTRA_STREAM, uri);
                        context.grantUriPermission(swhatsapp.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    context.startActivity(swhatsapp);
                }
                break;
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default locale and time zone.
     */
    public static String getSimpleDate(long date, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateString = sdf.format(new Date(date));

        return dateString;
    }

    /**
     * Width of the default display in pixels.
     */
    private static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Display width minus the padding converted to pixels, stored for getImageHratio. For example,
     * a 1080 px display with 16 dp padding at xdpi 320 gives 1080 - 32 = 1048.
     */
    public static int getImageWratio(Context context, int padding) {
        int padd = dpToPx(padding, context);
        displayWidth = getDisplayWidth(context) - padd;
        return displayWidth;
    }

    /**
     * Height = (displayWidth / x) * y, using the [x, y] aspect ratio from settings, with the
     * integer division done first. With 1048 and [16, 9]: 1048 / 16 = 65, and 65 * 9 = 585. It
     * returns 0 before getImageWratio runs, and the ratio needs two entries with a non-zero x.
     */
    public static int getImageHratio(Context context, ImageRatioContext ratioContext) {
        int[] ratio = new int[0];
        switch (ratioContext) {
            case Detail:
                ratio = lorvimexSettings.getInstance(context).AspectRatioDetail();
                break;
            case List:
                ratio = lorvimexSettings.getInstance(context).AspectRatioList();
                break;
        }
        int x = ratio[0];
        int y = ratio[1];
        return (displayWidth / x) * y;
    }

    public enum LogType {
        DEBUG, VERBOSE, ERROR, WARNING, TEST
    }

    /**
     * Scales by physical horizontal dpi (xdpi) over 160 instead of the density bucket, then
     * rounds. For example, 20 dp at xdpi 320 gives 40 px.
     */
    public static int dpToPx(int dp, Context context)
    {
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Three-way compare returning -1, 0 or 1; it avoids the overflow that x - y could hit.
     */
    public static int IntCompare(int x, int y){
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * The same comparison for longs such as timestamps.
     */
    public static int LongCompare(long x, long y){
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
