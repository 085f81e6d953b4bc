/*
 * Builds the detail screen for one content item, looked up by id in the app's content provider,
 * and wires every action on it. onCreateView does nearly all the work: it loads the item, fills a
 * swipeable cover flipper with images and video players and adds one pin per cover, renders the
 * HTML description, and shows or hides the contact, event, address, tag and favourite controls
 * based on which fields are set. The map is filled later, when onMapReady runs. The Detector
 * gesture listener turns flings and taps on the cover area into page changes or a slideshow
 * launch, and setCurrentPin keeps the pins and selectedImage in step with the flipper. Event
 * reminders go through setReminder and scheduleNotification, which share a private preferences
 * file keyed by content id and the time_length field. The host activity calls canGoBack, isFABOpen
 * and closeFAB to handle the back key before leaving the screen.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.libraryview.base.lorvimexGraphicalSettings;
import com.lorvimex.libraryview.map.ContentClusterItem;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.models.ImageRatioContext;
import com.lorvimex.restlibrary.models.MediaTypes;
import com.lorvimex.restlibrary.models.ShareTypes;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apmem.tools.layouts.FlowLayout;

public class DetailFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Argument and intent extra key for the content id. It is read by onCreateView and also sent
     * to the map activities.
     */
    public static final String EXTRA_CONTENT = "EXTRACONTENT";
    /**
     * Extra key for the serialized list of image medias that is passed to the slideshow.
     */
    public static final String EXTRA_IMAGES = "EXTRAIMAGES";
    /**
     * Extra key for the starting index of the slideshow inside the image list.
     */
    public static final String EXTRA_IMAGE_POS = "EXTRAIMAGEPOS";

    /**
     * The loaded item, built by onCreateView from the last cursor row. It stays null when no row
     * matches, and every later method checks for that or runs only after a successful load.
     */
    private Content content;
    /**
     * Medias shown in the cover, in database order, without the first one when the
     * hide-first-media setting is on. Pins and flipper children follow this order, but skip
     * entries that have no URL.
     */
    private Media[] contentMedias;
    /**
     * Content id taken from the fragment arguments. It is -1 when none was given, and it is also
     * the preference key and the alarm request code for reminders.
     */
    private int contentId = -1;

    /**
     * Spacer sized to the status bar height. It is non-null only when the translucent status bar
     * branch runs, so every use of it checks for null.
     */
    private View statusbar;

    /**
     * Gets the raw touch events that the scroll view intercepts, so swipes and taps on the cover
     * work even while the view scrolls.
     */
    private GestureDetectorCompat detector;

    private FloatingActionMenu menuAction;

    private FloatingActionButton menuItemChiama, menuItemWeb, menuItemCalendar, menuItemAddFavourite, menuItemShare, menuItemPromemoria, menuItemEmail, menuItemRemoveFavourite;

    private View galleryContainer;
    private LinearLayout eventContainer;
    private List<View> galleryPinList;
    /**
     * Cover flipper. It has one child for each image or video media with a non-empty URL, so its
     * displayed index is the index into that filtered list.
     */
    private ViewFlipper copertinaContainer;
    private LinearLayout galleryPinContainer;
    private LinearLayout tagsLayout;
    private RelativeLayout calendarButton;

    /**
     * The scroll view that wraps the whole page. Its scrollY is used to find out how much of the
     * cover is still on screen.
     */
    private InterceptTouchScrollView scrollView;

    private TextView address;
    private TextView date;
    private TextView hour;
    private TextView distance;
    private TextView contentTitle;
    private WebView testo;
    private TextView detailHeaderTitle;

    private LinearLayout webPhoneEmailContainer, webAddressContainer, phoneNumberContainer, emailContainer;
    private LinearLayout mainButtonContainer;
    private LinearLayout reminderContainer;
    private TextView reminderTextView;
    private TextView mainButtonTextView;
    private View detailDividerView;

    private GoogleMap map;
    private FrameLayout mapFrame;
    private View addressContainer;

    private FrameLayout headerBackground;
    private LinearLayout detailHeader;
    private View headerShadow;
    private View titleBarSpacing;

    private ImageView menuButton;
    private ImageView actionButton;
    private ImageView facebookShareButton, twitterShareButton, genericShareButton;

    private FlowLayout tagsFlowLayout;

    lorvimexGraphicalSettings graphicalSettings;

    /**
     * One entry per cover media, filled in loop order: "none" for an image, and the raw URL for a
     * video that has one.
     */
    private String[] videoIds;
    /**
     * The last player that finished initializing without a restore. setCurrentPin pauses it and
     * canGoBack leaves fullscreen through it.
     */
    private YouTubePlayer player;

    /**
     * Mirrors whether the item is a favourite, so the title-bar heart knows whether a tap should
     * add or remove it.
     */
    private boolean is_favourite = false;
    /**
     * Set by the player's fullscreen listener. canGoBack reads it to decide whether a back press
     * should only leave fullscreen.
     */
    private boolean fullscreen;

    /**
     * Image medias with a URL, in cover order. This is the list the slideshow receives, and
     * indexOf on it maps a cover media to a slideshow position.
     */
    private ArrayList<Media> images = new ArrayList<>();
    /**
     * Index of the displayed flipper child. It is updated only by setCurrentPin.
     */
    private int selectedImage = 0;

    /**
     * Holds the chosen reminder option per content id: 0 is ten minutes, 1 is one hour, 2 is eight
     * hours, 3 is custom, and -1 or a missing key means no reminder.
     */
    SharedPreferences reminderPreferences;

    /**
     * Length of one unit in the custom reminder dialog, in milliseconds. The unit buttons set it
     * and the confirm button multiplies it by the typed number.
     */
    long time_length;

    @Override
    public void onAttach(Activity activity) {
        // The preferences are opened here, before any view exists, because both onCreateView and
        // the reminder dialog read them.
        super.onAttach(activity);
        reminderPreferences = getBaseActivity().getSharedPreferences("reminderPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Passes only the id along, so the fragment always reloads fresh data from the database and
     * not the caller's object.
     */
    public static DetailFragment getInstance(Content content) {
        return getInstance(content.get_id());
    }

    /**
     * Stores the id in the argument bundle, which the system keeps when it recreates the fragment.
     */
    public static DetailFragment getInstance(int contentId) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENT, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_fragment_detail, container, false);

        graphicalSettings = lorvimexGraphicalSettings.getInstance(getBaseActivity());

        // The status bar is made translucent, and the spacer sized to it, only on KitKat and
        // later, only when the detail header is configured as transparent, and only inside
        // DetailActivity. In every other case statusbar stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && graphicalSettings.isHeaderTransparentInDetail() && getBaseActivity() instanceof DetailActivity) {

            getBaseActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            statusbar = rootView.findViewById(R.id.status_bar_height);

            RelativeLayout.LayoutParams relatLayMargin = (RelativeLayout.LayoutParams) statusbar.getLayoutParams();
            // Sets the spacer to the real status bar height, so the header content starts below
            // the system bar and not under it.
            relatLayMargin.height = getStatusBarHeight();

            statusbar.setLayoutParams(relatLayMargin);

            Log.v("HEIGHT", "Altezza status bar: " + getStatusBarHeight());

        }

        // Adds the shared default map fragment into the map container, then asks for the map
        // asynchronously. onMapReady runs after this method has returned, when content is already
        // loaded.
        MapFragment newMap = baseApp.getDefaultMap();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.content_map_container, newMap);
        // Committed with state loss allowed, so the transaction does not throw if the host has
        // already saved its state.
        fragmentTransaction.commitAllowingStateLoss();

        newMap.getMapAsync(this);

        menuAction = (FloatingActionMenu) rootView.findViewById(R.id.menu_action);

        menuItemChiama = (FloatingActionButton) rootView.findViewById(R.id.menu_item_chiama);
        menuItemWeb = (FloatingActionButton) rootView.findViewById(R.id.menu_item_web);
        menuItemCalendar = (FloatingActionButton) rootView.findViewById(R.id.menu_item_calendar);
        menuItemAddFavourite = (FloatingActionButton) rootView.findViewById(R.id.menu_item_add_favourite);
        menuItemRemoveFavourite = (FloatingActionButton) rootView.findViewById(R.id.menu_item_remove_favourite);
        menuItemShare = (FloatingActionButton) rootView.findViewById(R.id.menu_item_share);
        menuItemPromemoria = (FloatingActionButton) rootView.findViewById(R.id.menu_item_alarm);
        menuItemEmail = (FloatingActionButton) rootView.findViewById(R.id.menu_item_email);

        scrollView = (InterceptTouchScrollView) rootView.findViewById(R.id.content_scrollview);
        scrollView.requestFocus();

        galleryContainer = rootView.findViewById(R.id.content_gallery_container);
        copertinaContainer = (ViewFlipper) rootView.findViewById(R.id.content_adapterviewflipper);
        galleryPinContainer = (LinearLayout) rootView.findViewById(R.id.content_flippercountercontainer);

        eventContainer = (LinearLayout) rootView.findViewById(R.id.content_event_container);

        tagsLayout = (LinearLayout) rootView.findViewById(R.id.tags_layout);

        menuButton = (ImageView) rootView.findViewById(R.id.titlebar_menu_button);
        actionButton = (ImageView) rootView.findViewById(R.id.titlebar_action_button);

        headerBackground = (FrameLayout) rootView.findViewById(R.id.header_background);
        detailHeader = (LinearLayout) rootView.findViewById(R.id.detail_header);
        headerShadow = rootView.findViewById(R.id.header_shadow);

        titleBarSpacing = rootView.findViewById(R.id.titlebar_spacing);

        facebookShareButton = (ImageView) rootView.findViewById(R.id.facebook_share_button);
        twitterShareButton = (ImageView) rootView.findViewById(R.id.twitter_share_button);
        genericShareButton = (ImageView) rootView.findViewById(R.id.generic_share_button);

        calendarButton = (RelativeLayout) rootView.findViewById(R.id.calendar_button);


        // Each platform share button is hidden when the matching app package is not installed. The
        // generic share button always stays.
        if (!isPackageInstalled("com.facebook.katana", getBaseActivity())) {
            facebookShareButton.setVisibility(View.GONE);
        }
        if (!isPackageInstalled("com.twitter.android", getBaseActivity())) {
            twitterShareButton.setVisibility(View.GONE);
        }

        mapFrame = (FrameLayout) rootView.findViewById(R.id.content_map_container);
        addressContainer = rootView.findViewById(R.id.content_address_container);
        address = (TextView) rootView.findViewById(R.id.content_address);
        date = (TextView) rootView.findViewById(R.id.content_date_address);
        hour = (TextView) rootView.findViewById(R.id.content_hour);
        distance = (TextView) rootView.findViewById(R.id.content_distance);
        contentTitle = (TextView) rootView.findViewById(R.id.content_title);
        testo = (WebView) rootView.findViewById(R.id.content_text);

        detailHeaderTitle = (TextView) rootView.findViewById(R.id.detail_header_title);

        contentTitle.setTypeface(getBaseActivity().getTypeface(BaseActivity.TYPEFACE_PRIMARY));
        address.setTypeface(getBaseActivity().getTypeface(BaseActivity.TYPEFACE_PRIMARY));
        date.setTypeface(getBaseActivity().getTypeface(BaseActivity.TYPEFACE_PRIMARY));
        hour.setTypeface(getBaseActivity().getTypeface(BaseActivity.TYPEFACE_PRIMARY));
        detailHeaderTitle.setTypeface(getBaseActivity().getTypeface(BaseActivity.TYPEFACE_SECONDARY));

        // COMPARTO GLI ELEMENTI NUOVI
        webPhoneEmailContainer = (LinearLayout) rootView.findViewById(R.id.container_web_phone_email);
        webAddressContainer = (LinearLayout) rootView.findViewById(R.id.container_web_address);
        phoneNumberContainer = (LinearLayout) rootView.findViewById(R.id.container_phone_number);
        emailContainer = (LinearLayout) rootView.findViewById(R.id.container_email_address);
        reminderContainer = (LinearLayout) rootView.findViewById(R.id.container_reminder);
        mainButtonContainer = (LinearLayout) rootView.findViewById(R.id.container_main_button);
        reminderTextView = (TextView) rootView.findViewById(R.id.reminder_textview);
        mainButtonTextView = (TextView) rootView.findViewById(R.id.main_button_text_view);
        detailDividerView = rootView.findViewById(R.id.detail_divider_view);

        //TAGS
        tagsFlowLayout = (FlowLayout) rootView.findViewById(R.id.tags_flow_layout);

        // When embedded in HomeActivity the fragment drops its own header, background and shadow.
        if (getBaseActivity() instanceof HomeActivity) {
            detailHeader.setVisibility(View.GONE);
            headerBackground.setVisibility(View.GONE);
            headerShadow.setVisibility(View.GONE);
        }

        menuAction.setClosedOnTouchOutside(true);
        // The add and remove favourite items are recomputed each time the menu opens, so a change
        // made with the title-bar heart shows up in the menu too.
        menuAction.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    if (getBaseActivity().getBaseApplication().isFavourite(content)) {
                        menuItemAddFavourite.setVisibility(View.GONE);
                        menuItemRemoveFavourite.setVisibility(View.VISIBLE);
                    } else {
                        menuItemAddFavourite.setVisibility(View.VISIBLE);
                        menuItemRemoveFavourite.setVisibility(View.GONE);
                    }

                }
            }
        });

        // Without an id argument this is -1, and the check below stops before any view setup.
        contentId = getArguments().getInt(EXTRA_CONTENT, -1);

        if (contentId < 0) {
            Toast.makeText(getActivity(), getString(R.string.missing_id), Toast.LENGTH_LONG).show();
            // Returning null leaves the fragment with no view at all.
            return null;
        }

        // Queries the single-item URI for this id. If several rows come back, the loop keeps the
        // last one. With no rows, content stays null.
        Cursor cursor = getBaseActivity().getContentResolver().query(DatabaseContract.getContentUri(getBaseActivity(), contentId), null, null, null, null);

        while (cursor.moveToNext()) {
            // default is placed next to News, so any subtype string that maps to no other case is
            // built as a ContentNews.
            switch (Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))) {
                default:
                case News:
                    content = new ContentNews(cursor);
                    break;
                case Poi:
                    content = new ContentPoi(cursor);
                    break;
                case Event:
                    content = new ContentEvent(cursor);
                    break;
                case Url:
                    content = new ContentUrl(cursor);
                    break;
                case Path:
                    content = new ContentPath(cursor);
                    break;
            }
        }

        cursor.close();

        // The cover size is set before the null-content check, so even the error screen keeps the
        // normal cover height.
        final int imageWidth = lorvimexUtils.getImageWratio(rootView.getContext(), 0);
        final int imageHeight = lorvimexUtils.getImageHratio(rootView.getContext(), ImageRatioContext.Detail);

        copertinaContainer.getLayoutParams().width = imageWidth;
        copertinaContainer.getLayoutParams().height = imageHeight;

        // When the id is valid but no row was found, the bare inflated layout is returned with a
        // toast, and none of the listeners below are attached.
        if (content == null) {
            Toast.makeText(getBaseActivity(), getString(R.string.missing_content), Toast.LENGTH_LONG).show();
            return rootView;
        }

        detector = new GestureDetectorCompat(getBaseActivity(), new Detector());

        // Forwards every intercepted touch to the gesture detector. This is the only way Detector
        // receives events.
        scrollView.setOnInterceptTouchEventListener(new InterceptTouchScrollView.OnInterceptTouchEventListener() {
            @Override
            public void onIntercept(MotionEvent event) {
                detector.onTouchEvent(event);
            }
        });

        detailHeaderTitle.setText(content.get_name());

        // The divider under the header is hidden when there is neither website nor phone. For
        // events it is hidden only when the address is also empty and the event has already
        // expired.
        if (TextUtils.isEmpty(content.getWebsite()) && TextUtils.isEmpty(content.getPhone())) {
            if (content instanceof ContentEvent) {
                if (TextUtils.isEmpty(((ContentPoi) content).getAddress()) && ((ContentEvent) content).isExpired()) {
                    detailDividerView.setVisibility(View.GONE);
                }
            } else {
                detailDividerView.setVisibility(View.GONE);
            }
        }

        contentMedias = content.getMediasFromDatabase(getBaseActivity());

        // Nascondo la prima immagine della copertina
        if (graphicalSettings.hideFirstMedia() && contentMedias.length > 0) {
            // Drops index 0. For example, three medias become two, and a single media becomes an
            // empty array, which then takes the no-gallery branch.
            contentMedias = Arrays.copyOfRange(contentMedias, 1, contentMedias.length);
        }

        // With at least one media the cover is shown. Otherwise the whole gallery is hidden and
        // the header is made fully opaque.
        if (contentMedias.length > 0) {

            // SE L'HEADER E' TRASPARENTE MOSTRO CAMBIO LA SUA OPACITA'
            if (graphicalSettings.isHeaderTransparentInDetail()) {

                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Header opacity is the scrolled fraction of the cover height, capped at
                        // 1. With a 600 px cover, a scroll of 150 gives 0.25, and a scroll of 900
                        // gives 1.5, capped to 1.
                        headerBackground.setAlpha(Math.min((float) scrollView.getScrollY() / copertinaContainer.getHeight(), 1));
                        detailHeaderTitle.setAlpha(Math.min((float) scrollView.getScrollY() / copertinaContainer.getHeight(), 1));
                        if (statusbar != null)
                            statusbar.setAlpha(Math.min((float) scrollView.getScrollY() / copertinaContainer.getHeight(), 1));
                    }
                });

            } else {
                // A header that is not transparent is forced fully opaque from the start.
                headerBackground.setAlpha(1);
                detailHeaderTitle.setAlpha(1);
                if (statusbar != null)
                    statusbar.setAlpha(1);
            }

            // Pins are square views of the configured diameter, with the same margin on all four
            // sides.
            final int pinSize = getResources().getDimensionPixelSize(R.dimen.gallery_pin_diameter);
            final int pinMargin = getResources().getDimensionPixelSize(R.dimen.gallery_pin_margin);

            ViewGroup.LayoutParams vf = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pinSize, pinSize);

            lp.setMargins(pinMargin, pinMargin, pinMargin, pinMargin);

            // The list exists only when there are medias, which is why setCurrentPin checks it for
            // null.
            galleryPinList = new ArrayList<>();
            videoIds = new String[contentMedias.length];

            int videoIdCount = 0;

            for (final Media m : contentMedias) {

                // Images go into videoIds as "none" even when their URL is empty. A video without
                // a URL adds nothing.
                if (m.get_type() == MediaTypes.image) {
                    videoIds[videoIdCount] = "none";
                    videoIdCount += 1;
                    String imageUrl = null;

                    if (!TextUtils.isEmpty(m.get_url())) {
                        // Asks the server for the cover size instead of the default 600. For
                        // example, with a 1080 x 720 cover, w=600 becomes w=1080 and h=600 becomes
                        // h=720. A URL without those parameters is left as it is.
                        imageUrl = m.get_url().replace("w=600", "w=" + imageWidth).replace("h=600", "h=" + imageHeight);

                        ImageView image = new ImageView(getBaseActivity());

                        image.setAdjustViewBounds(true);

                        // A global setting chooses whether the image fills the cover by cropping
                        // or fits inside it whole.
                        if (baseApp.getSettings().EnableCenterCrop()) {
                            image.setScaleType(ScaleType.CENTER_CROP);
                        } else {
                            image.setScaleType(ScaleType.CENTER_INSIDE);
                        }

                        copertinaContainer.addView(image, vf);

                        RequestOptions options;
                        // Offline mode defaults to true when it was never saved. When it is on,
                        // Glide may cache on disk. When it is off, both the disk cache and the
                        // memory cache are bypassed.
                        if (getBaseActivity().getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE).getBoolean("enableOfflineMode", true)) {
                            options = new RequestOptions()
                                    .placeholder(R.drawable.img_default)
                                    .error(R.drawable.img_default)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                        } else {
                            options = new RequestOptions()
                                    .placeholder(R.drawable.img_default)
                                    .error(R.drawable.img_default)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true);
                        }

                        // Glide is tied to this fragment, so loads stop with its lifecycle. The
                        // default image is shown while loading and when a load fails.
                        Glide.with(this)
                                .load(imageUrl)
                                .apply(options)
                                .into(image);

                        // Only images that really got a flipper child are added, so the slideshow
                        // list matches the image children of the cover in order.
                        images.add(m);
                    }

                } else if (m.get_type() == MediaTypes.video && !TextUtils.isEmpty(m.get_url())) {

                    // Videos store their full URL here. The id itself is extracted only when the
                    // video is cued.
                    videoIds[videoIdCount] = m.get_url();
                    videoIdCount += 1;

                    YouTubePlayerView playerView = new YouTubePlayerView(getBaseActivity());

                    // Each video gets its own player view, initialized with the configured API
                    // key. A failed initialization is ignored, and the view stays in the flipper.
                    playerView.initialize(baseApp.getSettings().getYoutubeKey(), new YouTubePlayer.OnInitializedListener() {

                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

                            // Listeners and the player field are set only on a fresh
                            // initialization, not on a restored one. The video is cued in both
                            // cases.
                            if (!wasRestored) {

                                // With several videos, this field ends up holding whichever player
                                // finished initializing last.
                                player = youTubePlayer;

                                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                    @Override
                                    public void onFullscreen(boolean b) {

                                        fullscreen = b;
                                    }
                                });


                                // While the video plays, buffers or seeks, the pins, action menu,
                                // header and status bar are hidden. Pausing or stopping brings
                                // them back.
                                player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                    @Override
                                    public void onPlaying() {
                                        galleryPinContainer.setVisibility(View.GONE);
                                        menuAction.setVisibility(View.GONE);

                                        headerBackground.setVisibility(View.GONE);
                                        detailHeader.setVisibility(View.GONE);
                                        detailHeaderTitle.setVisibility(View.GONE);
                                        headerBackground.setVisibility(View.GONE);
                                        headerShadow.setVisibility(View.GONE);
                                        if (statusbar != null)
                                            statusbar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onPaused() {
                                        galleryPinContainer.setVisibility(View.VISIBLE);
                                        menuAction.setVisibility(View.VISIBLE);

                                        headerBackground.setVisibility(View.VISIBLE);
                                        detailHeader.setVisibility(View.VISIBLE);
                                        detailHeaderTitle.setVisibility(View.VISIBLE);

                                        // The header, background and shadow are restored again
                                        // only outside HomeActivity, since they were hidden there
                                        // on creation. The shadow is restored nowhere else in
                                        // these handlers.
                                        if (!(getBaseActivity() instanceof HomeActivity)) {
                                            detailHeader.setVisibility(View.VISIBLE);
                                            headerBackground.setVisibility(View.VISIBLE);
                                            headerShadow.setVisibility(View.VISIBLE);
                                        }

                                        if (statusbar != null)
                                            statusbar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onStopped() {
                                        galleryPinContainer.setVisibility(View.VISIBLE);
                                        menuAction.setVisibility(View.VISIBLE);

                                        headerBackground.setVisibility(View.VISIBLE);
                                        detailHeader.setVisibility(View.VISIBLE);
                                        detailHeaderTitle.setVisibility(View.VISIBLE);

                                        if (!(getBaseActivity() instanceof HomeActivity)) {
                                            detailHeader.setVisibility(View.VISIBLE);
                                            headerBackground.setVisibility(View.VISIBLE);
                                            headerShadow.setVisibility(View.VISIBLE);
                                        }
                                        if (statusbar != null)
                                            statusbar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onBuffering(boolean b) {
                                        galleryPinContainer.setVisibility(View.GONE);
                                        menuAction.setVisibility(View.GONE);


                                        headerBackground.setVisibility(View.GONE);
                                        detailHeader.setVisibility(View.GONE);
                                        detailHeaderTitle.setVisibility(View.GONE);
                                        headerBackground.setVisibility(View.GONE);
                                        headerShadow.setVisibility(View.GONE);
                                        if (statusbar != null)
                                            statusbar.setVisibility(View.INVISIBLE);

                                    }

                                    @Override
                                    public void onSeekTo(int i) {
                                        galleryPinContainer.setVisibility(View.GONE);
                                        menuAction.setVisibility(View.GONE);


                                        headerBackground.setVisibility(View.GONE);
                                        detailHeader.setVisibility(View.GONE);
                                        detailHeaderTitle.setVisibility(View.GONE);
                                        headerBackground.setVisibility(View.GONE);
                                        headerShadow.setVisibility(View.GONE);
                                        if (statusbar != null)
                                            statusbar.setVisibility(View.INVISIBLE);

                                    }
                                });
                            }

                            // Cueing loads the thumbnail and the video without starting playback.
                            // If the URL yields no 11-character id, an empty id is passed.
                            youTubePlayer.cueVideo(extractYoutubeId(m.get_url()));
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                        }
                    });
                    copertinaContainer.addView(playerView, vf);
                }

                // Pins are created only when there is more than one media, one pin per media with
                // a URL (one per flipper child) in the same order as contentMedias.
                if (contentMedias.length > 1 && !TextUtils.isEmpty(m.get_url())) {
                    View newPin = new View(getBaseActivity());
                    newPin.setBackgroundResource(R.drawable.gallery_selector);
                    galleryPinList.add(newPin);
                    galleryPinContainer.addView(newPin, lp);
                }
            }

            // Marks the first pin as selected and records index 0 as the shown child.
            setCurrentPin();
        } else {

            // No media: the cover area is hidden entirely.
            galleryContainer.setVisibility(View.GONE);

            headerBackground.setAlpha(1);
            detailHeaderTitle.setAlpha(1);
            if (statusbar != null) {

                statusbar.setAlpha(1);

                LinearLayout.LayoutParams linearLayMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // With a translucent status bar and no cover, the title is pushed down 60 px so it
                // does not sit under the header.
                linearLayMargin.setMargins(0, 60, 0, 0);
                contentTitle.setLayoutParams(linearLayMargin);
            }

            // Inside DetailActivity, the spacer keeps the content below the title bar when there
            // is no cover to do it.
            if (getBaseActivity() instanceof DetailActivity) {
                titleBarSpacing.setVisibility(View.VISIBLE);
            }

        }


        // An opaque header in DetailActivity always needs the spacer, with or without a cover.
        if (getBaseActivity() instanceof DetailActivity) {

            if (!graphicalSettings.isHeaderTransparentInDetail()) {
                titleBarSpacing.setVisibility(View.VISIBLE);
            }

        }


        // The name is wrapped in bold tags and parsed as HTML, so any markup inside the name is
        // rendered, not shown as text.
        contentTitle.setText(Html.fromHtml("<b>" + content.get_name() + "</b>"));

        testo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Web links in the description open in an external app through ACTION_VIEW, and
                // mail links open a mail chooser. Any other scheme returns false, so the WebView
                // loads it itself.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url != null && url.startsWith("mailto:")) {
                    // Removes the scheme prefix and rebuilds a mailto URI, so the address ends up
                    // as the scheme-specific part.
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", url.replace("mailto:", ""), null));
                    view.getContext().startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
                    return true;
                } else return false;
            }
        });

        // Using the asset folder as base URL lets the relative fonts/ path in the generated CSS
        // load the bundled font.
        testo.loadDataWithBaseURL("file:///android_asset/", getContentHtml(content), "text/html", "UTF-8", "");

        final String phone = content.getPhone();
        final String website = content.getWebsite();

        // Sets the initial state of the menu items. The toggle listener above refreshes it each
        // time the menu opens.
        if (getBaseActivity().getBaseApplication().isFavourite(content)) {
            menuItemAddFavourite.setVisibility(View.GONE);
            menuItemRemoveFavourite.setVisibility(View.VISIBLE);
        } else {
            menuItemAddFavourite.setVisibility(View.VISIBLE);
            menuItemRemoveFavourite.setVisibility(View.GONE);
        }

        // Adding from the floating menu updates the stored favourites, logs the event, sets
        // RESULT_OK so the caller can refresh, and syncs both the menu items and the title-bar
        // heart.
        menuItemAddFavourite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseActivity(), getResources().getString(R.string.content_saved), Toast.LENGTH_SHORT).show();
                getBaseActivity().getBaseApplication().addFavourite(content);
                getBaseActivity().sendPage(this.getClass().getName(), "FavouritePage", "Salvataggio tra i preferiti", "title: " + content.get_name() + " ID: " + content.get_id());
                getBaseActivity().setResult(Activity.RESULT_OK);

                BaseActivity act = getBaseActivity();

                // Inside HomeActivity the host list is refreshed directly. Inside DetailActivity
                // the host re-reads the state with its own check.
                if (act instanceof HomeActivity)
                    ((HomeActivity) act).refreshFavourite(content);

                is_favourite = true;
                menuItemAddFavourite.setVisibility(View.GONE);
                menuItemRemoveFavourite.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.ic_white_heart_full);

                if (act instanceof DetailActivity) {
                    ((DetailActivity) act).checkIfFavourite();
                }

                menuAction.toggle(true);
            }
        });

        // Removing mirrors adding, except that it sends no analytics page and does not ask
        // DetailActivity to re-check.
        menuItemRemoveFavourite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseActivity(), getResources().getString(R.string.content_removed), Toast.LENGTH_SHORT).show();
                getBaseActivity().getBaseApplication().removeFavourite(content);
                getBaseActivity().setResult(Activity.RESULT_OK);

                BaseActivity act = getBaseActivity();

                if (act instanceof HomeActivity)
                    ((HomeActivity) act).refreshFavourite(content);

                is_favourite = false;
                menuItemAddFavourite.setVisibility(View.VISIBLE);
                menuItemRemoveFavourite.setVisibility(View.GONE);
                actionButton.setImageResource(R.drawable.ic_white_heart_empty);
                menuAction.toggle(true);
            }
        });

        // Shares through the host activity, then closes the menu with animation.
        menuItemShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                getBaseActivity().shareContent(content);
                menuAction.toggle(true);
            }
        });

        genericShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getBaseActivity().shareContent(content);
            }
        });

        // Share type decides which app the host activity targets. These buttons were hidden on
        // creation when that app is not installed.
        facebookShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getBaseActivity().shareContent(content, ShareTypes.FACEBOOK);
            }
        });

        twitterShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getBaseActivity().shareContent(content, ShareTypes.TWITTER);
            }
        });

        // The main button appears only when both its link and its text are set. Otherwise the
        // container is hidden.
        if (!TextUtils.isEmpty(content.getMainButtonLink()) && !TextUtils.isEmpty(content.getMainButtonText())) {

            mainButtonTextView.setText(content.getMainButtonText());
            mainButtonTextView.setTypeface(null, Typeface.BOLD);

            LinearLayout.LayoutParams linearLayMargin = (LinearLayout.LayoutParams) mainButtonContainer.getLayoutParams();

            // A -1 dp top margin pulls the container up by one dp onto the element above it.
            // convertDpToPixel gives 0 for the zero sides.
            linearLayMargin.setMargins((int) convertDpToPixel(0, getBaseActivity()), (int) convertDpToPixel(-1, getBaseActivity()), (int) convertDpToPixel(0, getBaseActivity()), (int) convertDpToPixel(0, getBaseActivity()));

            mainButtonContainer.setLayoutParams(linearLayMargin);

            mainButtonContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String mainButtonURL = content.getMainButtonLink();

                    // When link tracking is on and an id is available, the id is added as a refid
                    // parameter. For example, a URL that already has "?a=1" gets "&refid=" plus
                    // the id, and a URL without "?" gets "?refid=" plus the id.
                    if (baseApp.getSettings().iswebTracklinkEnabled() && !TextUtils.isEmpty(baseApp.sendID)) {

                        mainButtonURL = mainButtonURL + (mainButtonURL.contains("?") ? "&" : "?") + "refid=" + baseApp.sendID;

                    }
                    getBaseActivity().openBrowser(mainButtonURL);
                }
            });

        } else {
            mainButtonContainer.setVisibility(View.GONE);
        }

        // Calendar, reminder and date rows exist only for events. For any other type all of them
        // are hidden.
        if (content instanceof ContentEvent) {

            // Expired events offer no reminder. Their calendar buttons still work.
            if (((ContentEvent) content).isExpired()) {

                menuItemPromemoria.setVisibility(View.GONE);
                reminderContainer.setVisibility(View.GONE);
            } else {

                menuItemPromemoria.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setReminder();
                        menuAction.toggle(true);
                    }
                });

                // The reminder row gets the same 1 dp overlap whenever any contact field or the
                // address is set, that is, whenever a row sits above it.
                if (!TextUtils.isEmpty(content.getPhone()) || !TextUtils.isEmpty(content.getWebsite()) || !TextUtils.isEmpty(content.getEmail()) || !TextUtils.isEmpty(((ContentPoi) content).getAddress())) {

                    LinearLayout.LayoutParams linearLayMargin = (LinearLayout.LayoutParams) reminderContainer.getLayoutParams();

                    linearLayMargin.setMargins((int) convertDpToPixel(0, getBaseActivity()), (int) convertDpToPixel(-1, getBaseActivity()), (int) convertDpToPixel(0, getBaseActivity()), (int) convertDpToPixel(0, getBaseActivity()));

                    reminderContainer.setLayoutParams(linearLayMargin);

                }

                // Shows the option already saved for this id, or the default reminder label when
                // none is saved.
                changeReminderTextView();


                reminderContainer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setReminder();

                    }
                });
            }

            // Builds the date row from three patterns, full weekday name, day of month and short
            // month name, formatted by lorvimexUtils.
            date.setText(String.format("%s %s %s", lorvimexUtils.getSimpleDate(((ContentEvent) content).getDate(), "EEEE"), lorvimexUtils.getSimpleDate(((ContentEvent) content).getDate(), "d"), lorvimexUtils.getSimpleDate(((ContentEvent) content).getDate(), "LLL")));

            hour.setText(lorvimexUtils.getSimpleDate(((ContentEvent) content).getDate(), "HH:mm"));

            String start = lorvimexUtils.getSimpleDate(((ContentEvent) content).getDate(), "HH:mm");
            // An end date of 0 means none is set, and stop stays null.
            String stop = ((ContentEvent) content).getEnd_date() != 0 ? lorvimexUtils.getSimpleDate(((ContentEvent) content).getEnd_date(), "HH:mm") : null;

            if (TextUtils.isEmpty(stop)) {

                // Without an end, a start of exactly 00:00 is shown as all day. Any other start
                // time is shown on its own.
                if (start.equals("00:00")) {
                    hour.setText(getString(R.string.all_day));
                } else {
                    hour.setText(start);
                }

            } else {

                // With an end, both times are shown as a range, for example "20:30 - 22:00".
                hour.setText(start + " - " + stop);
            }


            // Opens the calendar's event editor prefilled with the item's name and address. The
            // end is set to 3600000 * 2 ms, that is two hours after the start.
            calendarButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, ((ContentEvent) content).getDate());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(Events.EVENT_LOCATION, ((ContentEvent) content).getAddress());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, ((ContentEvent) content).getDate() + (3600000 * 2));
                    intent.putExtra(Events.TITLE, content.get_name());
                    intent.putExtra(Events.DESCRIPTION, content.get_name());

                    startActivity(intent);

                }
            });

            // Same prefilled editor as the calendar row above, started from the floating menu,
            // which is then closed.
            menuItemCalendar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, ((ContentEvent) content).getDate());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(Events.EVENT_LOCATION, ((ContentEvent) content).getAddress());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, ((ContentEvent) content).getDate() + (3600000 * 2));
                    intent.putExtra(Events.TITLE, content.get_name());
                    intent.putExtra(Events.DESCRIPTION, content.get_name());

                    startActivity(intent);

                    menuAction.toggle(true);

                }
            });

        } else {

            calendarButton.setVisibility(View.GONE);
            eventContainer.setVisibility(View.GONE);
            menuItemCalendar.setVisibility(View.GONE);
            menuItemPromemoria.setVisibility(View.GONE);
            reminderContainer.setVisibility(View.GONE);
        }

        // Both email entry points exist only when an email is set. Otherwise both are hidden.
        if (!TextUtils.isEmpty(content.getEmail())) {

            // EXTRA_EMAIL takes an array of recipients, here the single address.
            final String[] email = new String[]{content.getEmail()};

            menuItemEmail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, email);
                    // The chooser is started only if some app can handle the mailto intent, so
                    // nothing happens on a device with no mail app.
                    if (intent.resolveActivity(getBaseActivity().getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_mail)));
                    }
                }
            });

            emailContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, email);
                    if (intent.resolveActivity(getBaseActivity().getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_mail)));
                    }
                }
            });

        } else {
            emailContainer.setVisibility(View.GONE);
            menuItemEmail.setVisibility(View.GONE);
        }

        // Phone and website are handled together when both are empty, then each on its own when at
        // least one is present.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(website)) {
            menuItemChiama.setVisibility(View.GONE);
            menuItemWeb.setVisibility(View.GONE);
            webAddressContainer.setVisibility(View.GONE);
            phoneNumberContainer.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(phone)) {
                menuItemChiama.setVisibility(View.GONE);
                phoneNumberContainer.setVisibility(View.GONE);
            } else {
                menuItemChiama.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + content.getPhone()));

                        startActivity(callIntent);

                        menuAction.toggle(true);

                    }
                });

                phoneNumberContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + content.getPhone()));

                        startActivity(callIntent);
                    }
                });


            }

            // Both web entry points add the same tracking id as the main button before opening the
            // browser.
            if (TextUtils.isEmpty(website)) {
                menuItemWeb.setVisibility(View.GONE);
                webAddressContainer.setVisibility(View.GONE);
            } else {
                menuItemWeb.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String websiteURL = content.getWebsite();

                        if (baseApp.getSettings().iswebTracklinkEnabled() && !TextUtils.isEmpty(baseApp.sendID)) {

                            websiteURL = websiteURL + (websiteURL.contains("?") ? "&" : "?") + "refid=" + baseApp.sendID;

                        }
                        getBaseActivity().openBrowser(websiteURL);
                        menuAction.toggle(true);
                    }
                });

                webAddressContainer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String websiteURL = content.getWebsite();

                        if (baseApp.getSettings().iswebTracklinkEnabled() && !TextUtils.isEmpty(baseApp.sendID)) {

                            websiteURL = websiteURL + (websiteURL.contains("?") ? "&" : "?") + "refid=" + baseApp.sendID;

                        }
                        getBaseActivity().openBrowser(websiteURL);
                    }
                });

            }
        }

        // The whole contact block is hidden only when phone, website and email are all empty.
        if (TextUtils.isEmpty(content.getPhone()) && TextUtils.isEmpty(content.getWebsite()) && TextUtils.isEmpty(content.getEmail())) {

            webPhoneEmailContainer.setVisibility(View.GONE);

        } else {

            // For a place with an address, the contact block overlaps the address row above it by
            // 1 dp.
            if (content instanceof ContentPoi && !TextUtils.isEmpty(((ContentPoi) content).getAddress())) {

                LinearLayout.LayoutParams linearLayMargin = (LinearLayout.LayoutParams) webPhoneEmailContainer.getLayoutParams();

                linearLayMargin.setMargins((int) convertDpToPixel(0, getBaseActivity()), (int) convertDpToPixel(-1, getBaseActivity()), (int) convertDpToPixel(0, getBaseActivity()), (int) convertDpToPixel(0, getBaseActivity()));

                webPhoneEmailContainer.setLayoutParams(linearLayMargin);
            }
        }

        // Hidden by default and shown again only when an address is present.
        address.setVisibility(View.GONE);

        // The address row, and its tap that opens the full map, exist only for places with a
        // non-empty address.
        if (content instanceof ContentPoi && !TextUtils.isEmpty(((ContentPoi) content).getAddress())) {
            address.setText(((ContentPoi) content).getAddress());

            addressContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    startMapView();

                }
            });

            address.setVisibility(View.VISIBLE);

            if (content instanceof ContentPoi && baseApp.getLastPosition() != null) {
                // distanceTo returns meters, so the value is divided by 1000 and shown with one
                // decimal in the default locale. For example, 2345 m is shown as 2.3 Km.
                float dist = baseApp.getLastPosition().distanceTo(((ContentPoi) content).getContentLocation());

                distance.setText(String.format("%.1f Km", (dist / 1000)));
            } else {
                distance.setVisibility(View.GONE);
            }
        } else {
            addressContainer.setVisibility(View.GONE);
        }

        // Shown only now, after every section has been set up.
        scrollView.setVisibility(View.VISIBLE);

        // The title-bar menu button acts as a back button.
        menuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                getBaseActivity().onBackPressed();
            }
        });

        // Sets is_favourite and the heart icon from the stored favourites, before the click
        // listener below reads them.
        checkIfFavourite();

        // The heart toggles the favourite on each tap according to is_favourite, and sets
        // RESULT_OK in both directions so the caller can refresh.
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (is_favourite) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.content_removed), Toast.LENGTH_SHORT).show();
                    getBaseActivity().getBaseApplication().removeFavourite(content);
                    actionButton.setImageResource(R.drawable.ic_white_heart_empty);
                    is_favourite = false;

                } else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.content_saved), Toast.LENGTH_SHORT).show();
                    getBaseActivity().getBaseApplication().addFavourite(content);
                    getBaseActivity().sendPage(this.getClass().getName(), "PageView", "Salvataggio tra i preferiti", "title: " + content.get_name() + " ID: " + content.get_id());
                    actionButton.setImageResource(R.drawable.ic_white_heart_full);
                    is_favourite = true;
                }

                getBaseActivity().setResult(Activity.RESULT_OK);

            }
        });

        // Tags are hidden when the list is empty, or when its first entry is empty, even if later
        // entries have text.
        if (content.getTags().size() == 0 || TextUtils.isEmpty(content.getTags().get(0))) {

            tagsLayout.setVisibility(View.GONE);

        } else {

            tagsLayout.setVisibility(View.VISIBLE);

            // Each tag becomes a chip in the flow layout. Tapping it opens the search screen
            // filtered by that tag.
            for (final String tag : content.getTags()) {

                View lista = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_tags_list, tagsFlowLayout, false);

                TextView tv = (TextView) lista.findViewById(R.id.tag_text_view);

                tv.setText(tag);

                lista.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getBaseActivity(), SearchActivity.class);
                        intent.putExtra("tagFilter", tag);
                        startActivity(intent);
                    }
                });

                tagsFlowLayout.addView(lista);
            }
        }

        // Records the item as seen. This runs only when the content loaded, since the earlier
        // error paths return before it.
        getBaseActivity().getBaseApplication().addSeen(content);

        return rootView;
    }

    /**
     * Called from onCreateView and possibly by the host. It brings is_favourite and the heart icon
     * in line with the stored favourites.
     */
    public void checkIfFavourite() {

        if (getBaseActivity().getBaseApplication().isFavourite(content)) {

            is_favourite = true;
            actionButton.setImageResource(R.drawable.ic_white_heart_full);

        } else {

            actionButton.setImageResource(R.drawable.ic_white_heart_empty);
            is_favourite = false;
        }
    }

    /**
     * Sets up a static preview map: no zoom buttons, no toolbar, no panning. Any tap on the map or
     * a marker opens the full map screen.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);

        if (ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
        }

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(false);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                startMapView();
                // Returning true consumes the marker tap, so the default info window and camera
                // move do not happen.
                return true;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {

                startMapView();
            }
        });

        // Only places have coordinates. Other types keep the empty map.
        if (content != null && content instanceof ContentPoi) {
            fillMarker();
        }
    }

    /**
     * Path items open the KML map screen and all other types open the regular map screen. Both
     * receive only the id, under EXTRA_CONTENT.
     */
    private void startMapView() {

        Intent i;
        if (content.get_subtype() == ContentSubtypes.Path) {
            i = new Intent(getBaseActivity(), KmlMapActivity.class);
            i.putExtra(EXTRA_CONTENT, content.get_id());
        } else {
            i = new Intent(getBaseActivity(), MapActivity.class);
            i.putExtra(EXTRA_CONTENT, content.get_id());
        }
        startActivity(i);
    }

    private void fillMarker() {

        ContentClusterItem item = new ContentClusterItem((ContentPoi) content);

        // Missing coordinates hide the distance, the map and the address tap. NaN coordinates skip
        // the marker but keep the map visible.
        if (item.getLatitude() != null && item.getLongitude() != null) {

            Location location = item.getContentLocation();

            if (!Double.isNaN(location.getLatitude()) && !Double.isNaN(location.getLongitude())) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

                map.addMarker(new MarkerOptions().position(ll));

                // Zoom level 14 centers the map closely on the single marker.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 14));
            }
        } else {
            distance.setVisibility(View.GONE);
            addressContainer.setOnClickListener(null);
            mapFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the stored description HTML in a full page with the bundled font, the category color
     * for links, and background and text colors taken from string resources.
     */
    private String getContentHtml(Content content) {

        // color is in format #aarrggbb, webview requires rgb, so the alpha
        // component of the category color is masked out

        String fontPath = getString(R.string.font_primary);
        // The %06X format keeps leading zeros after the alpha is masked. For example, 0xFF0000FF
        // becomes #0000FF.
        String css = "<head><style>@font-face {font-family: 'myFont';src: url('fonts/" + fontPath + "');}body {font-family: 'myFont';} a {color: " + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.category_main_bg)) + ";}</style></head>";
        String head = "<html>" + css;
        head += "<body bgcolor=\"" + getResources().getString(R.string.detail_desc_bg_color) + "\" style=\"color:" + getResources().getString(R.string.detail_desc_text_color) + "; line-height: 1.7\">";
        // The description is inserted without changes, so its markup and links are rendered by the
        // WebView.
        String html = head + content.get_description_html();
        html += "</body></html>";
        return html;
    }

    /**
     * Syncs the pins and selectedImage with the flipper after it is filled and after each swipe,
     * and pauses the video so it does not keep playing off screen.
     */
    private void setCurrentPin() {

        // An empty flipper has no displayed child, so nothing is updated.
        if (copertinaContainer == null || copertinaContainer.getChildCount() <= 0)
            return;

        int currentPos = copertinaContainer.getDisplayedChild();

        selectedImage = currentPos;

        // Pin i is selected only when i matches the flipper index. This works because pins and
        // children are created for the same medias in the same order.
        if (galleryPinList != null) {

            for (int i = 0; i < galleryPinList.size(); i++) {
                galleryPinList.get(i).setSelected(i == currentPos);
            }
        }

        // Only the player kept in the field is paused, even when it is not the child being left.
        if (player != null) {
            player.pause();
            Log.d("VIDEO", "player is NOT null?");

        }else{
            Log.d("VIDEO", "player is null?");
        }
    }

    /**
     * Returns the video id, or an empty string when the URL is null, blank, does not start with
     * http, or yields no 11-character id.
     */
    public String extractYoutubeId(String url) {
        String videoId = "";
        if (url != null && url.trim().length() > 0 && url.startsWith("http")) {

            // The pattern looks for a path marker such as a short-link host, v/, embed/ or watch?,
            // then skips an optional ?, v and =, and captures up to the next #, & or ?. For
            // example, with watch?v=abcdefghijk&t=5, group 7 is abcdefghijk.
            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = url;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()) {
                String groupIndex1 = matcher.group(7);
                // The id is accepted only when it is exactly 11 characters long. Any other length
                // leaves the empty result.
                if (groupIndex1 != null && groupIndex1.length() == 11)
                    videoId = groupIndex1;
            }
        }
        return videoId;
    }

    /**
     * The host calls this on back. It returns true after leaving fullscreen, so that back press is
     * used up, and false when the screen can close.
     */
    public boolean canGoBack() {

        if (fullscreen && player != null) {
            player.setFullscreen(false);

            return true;
        }

        return false;
    }

    /**
     * Lets the host check whether the floating menu is open, for example to close it on back
     * instead of leaving.
     */
    public boolean isFABOpen() {
        return menuAction.isOpened();
    }

    public void closeFAB() {
        menuAction.close(true);
    }

    /**
     * Handles gestures on the cover. A horizontal fling changes the cover, and a tap on an image
     * opens the slideshow.
     */
    class Detector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (content != null) {

                // With one media or none, or when the fling starts below the visible part of the
                // cover (its height minus the scroll offset), the gesture is left to default
                // handling.
                if (contentMedias.length <= 1 || e1.getY() > copertinaContainer.getHeight() - scrollView.getScrollY()) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                // A move of more than 120 px to the right shows the previous child, and more than
                // 120 px to the left shows the next. For example, from x=100 to x=300 the distance
                // is 200, so the previous child is shown.
                if (e1.getX() < e2.getX() && e2.getX() - e1.getX() > 120) {

                    copertinaContainer.setInAnimation(getBaseActivity(), R.anim.in_left);
                    copertinaContainer.setOutAnimation(getBaseActivity(), R.anim.out_right);
                    copertinaContainer.showPrevious();
                    setCurrentPin();
                } else {
                    if (e2.getX() < e1.getX() && e1.getX() - e2.getX() > 120) {

                        copertinaContainer.setInAnimation(getBaseActivity(), R.anim.in_right);
                        copertinaContainer.setOutAnimation(getBaseActivity(), R.anim.out_left);
                        copertinaContainer.showNext();
                        setCurrentPin();
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * Handles taps that land on the visible part of the cover.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            int height = copertinaContainer.getHeight();
            int scrollPosition = scrollView.getScrollY();

            // A tap counts only when its y lies within the part of the cover still on screen. For
            // example, with a 600 px cover scrolled by 200, only y up to 400 qualifies.
            if (height - scrollPosition >= e.getY()) {

                // Se sono su un media non di tipo video apro la gallery view!

                // Only medias with a URL got a child in the flipper, so only they are listed.
                List<Media> mediaAL = new ArrayList<>();
                for (Media m : contentMedias)
                    if (!TextUtils.isEmpty(m.get_url()))
                        mediaAL.add(m);


                // The slideshow opens only when the gallery setting is on and the shown media is
                // an image.
                if(baseApp.getSettings().EnableGalleryImage()) {
                    // selectedImage is the index of the displayed child. The slideshow receives the
                    // shown media's position in the list of image medias that had a URL.
                    if (mediaAL.size() > 0 && mediaAL.get(selectedImage).get_type() == MediaTypes.image) {

                        // CHIAMA L'ALTRA ACTIVITY
                        Bundle extras = new Bundle();
                        extras.putSerializable(EXTRA_IMAGES, images);
                        // Converts the cover index into a slideshow index. For example, with a
                        // video then two images, cover child 2 is the second image, which is index
                        // 1 in images.
                        extras.putInt(EXTRA_IMAGE_POS, images.indexOf(mediaAL.get(selectedImage)));

                        Intent intent = new Intent(getActivity(), SlideshowActivity.class);
                        intent.putExtras(extras);
                        getActivity().startActivity(intent);
                    }
                }
            }
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Sets or cancels the reminder alarm for one item, stores the chosen option code and refreshes
     * the label. A time in the past is only logged, unless the call is a cancellation.
     */
    private void scheduleNotification(String name, long endDate, long time_length, int contentId, int timeWhichIsSet, boolean deleteAlarmManager) {


        // The alert fires time_length before the event. For example, an event with a one-hour
        // reminder fires 3,600,000 ms before its start.
        long futureInMillis = endDate - time_length;

        // se l'orario di alert è già passato

        if (futureInMillis <= System.currentTimeMillis() && deleteAlarmManager == false) {

            Log.v("Promemoria", "Le notifiche dal passato non sono ancora supportate. ");

        } else {

            AlarmManager alarmManager = (AlarmManager) getBaseActivity().getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(getBaseActivity(), NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_NAME, name);
            notificationIntent.putExtra(NotificationPublisher.CONTENT_ID, contentId);
            // Uses the content id as request code and FLAG_UPDATE_CURRENT, so every reminder for
            // the same item maps to the same pending intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseActivity(), contentId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Any earlier alarm for this item is cancelled first, so a new choice replaces the old
            // one. With deleteAlarmManager set, nothing is scheduled after that.
            alarmManager.cancel(pendingIntent);
            if (!deleteAlarmManager) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
            }

            // Saves the option code, -1 for none, under the id as a string. The label and the
            // dialog highlight both read this key.
            SharedPreferences.Editor editor = reminderPreferences.edit();
            editor.putInt(String.valueOf(contentId), timeWhichIsSet);
            editor.commit();

            changeReminderTextView();

            Toast.makeText(getBaseActivity(), getString(R.string.reminder_set), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the system status bar height in pixels, or 0 when the platform defines no such
     * dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows the reminder dialog. The saved option is highlighted, options whose lead time would
     * fall after the event start are hidden, and each choice goes through scheduleNotification.
     */
    private void setReminder() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getBaseActivity());

        View mView = getBaseActivity().getLayoutInflater().inflate(R.layout.alarm_dialog_first_layout, null);

        final TextView no_reminder = (TextView) mView.findViewById(R.id.no_reminder);
        final TextView reminder_10_minutes = (TextView) mView.findViewById(R.id.reminder_10_minutes);
        final TextView reminder_1_hour = (TextView) mView.findViewById(R.id.reminder_1_hour);
        final TextView reminder_8_hours = (TextView) mView.findViewById(R.id.reminder_8_hours);
        final TextView reminder_custom_time = (TextView) mView.findViewById(R.id.reminder_custom_time);

        alert.setView(mView);

        // The dialog is created and shown before its rows are styled and wired. Changes made after
        // show still appear.
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // The saved code selects which row is bold and in the category color. A missing or -1
        // value leaves every row plain.
        switch (reminderPreferences.getInt(String.valueOf(contentId), -1)) {

            default:

                reminder_10_minutes.setTypeface(null, Typeface.NORMAL);
                reminder_1_hour.setTypeface(null, Typeface.NORMAL);
                reminder_8_hours.setTypeface(null, Typeface.NORMAL);
                reminder_custom_time.setTypeface(null, Typeface.NORMAL);
                reminder_10_minutes.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_1_hour.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_8_hours.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_custom_time.setTextColor(getResources().getColor(R.color.solid_black));
                break;

            case 0:
                reminder_10_minutes.setTypeface(null, Typeface.BOLD);
                reminder_1_hour.setTypeface(null, Typeface.NORMAL);
                reminder_8_hours.setTypeface(null, Typeface.NORMAL);
                reminder_custom_time.setTypeface(null, Typeface.NORMAL);
                reminder_10_minutes.setTextColor(getResources().getColor(R.color.category_main_bg));
                reminder_1_hour.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_8_hours.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_custom_time.setTextColor(getResources().getColor(R.color.solid_black));
                break;

            case 1:

                reminder_10_minutes.setTypeface(null, Typeface.NORMAL);
                reminder_1_hour.setTypeface(null, Typeface.BOLD);
                reminder_8_hours.setTypeface(null, Typeface.NORMAL);
                reminder_custom_time.setTypeface(null, Typeface.NORMAL);
                reminder_10_minutes.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_1_hour.setTextColor(getResources().getColor(R.color.category_main_bg));
                reminder_8_hours.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_custom_time.setTextColor(getResources().getColor(R.color.solid_black));

                break;

            case 2:

                reminder_10_minutes.setTypeface(null, Typeface.NORMAL);
                reminder_1_hour.setTypeface(null, Typeface.NORMAL);
                reminder_8_hours.setTypeface(null, Typeface.BOLD);
                reminder_custom_time.setTypeface(null, Typeface.NORMAL);
                reminder_10_minutes.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_1_hour.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_8_hours.setTextColor(getResources().getColor(R.color.category_main_bg));
                reminder_custom_time.setTextColor(getResources().getColor(R.color.solid_black));

                break;

            case 3:

                reminder_10_minutes.setTypeface(null, Typeface.NORMAL);
                reminder_1_hour.setTypeface(null, Typeface.NORMAL);
                reminder_8_hours.setTypeface(null, Typeface.NORMAL);
                reminder_custom_time.setTypeface(null, Typeface.BOLD);
                reminder_10_minutes.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_1_hour.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_8_hours.setTextColor(getResources().getColor(R.color.solid_black));
                reminder_custom_time.setTextColor(getResources().getColor(R.color.category_main_bg));

                break;

        }

        no_reminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancels with option code -1, so the label goes back to the default and the
                // dialog highlights nothing next time.
                scheduleNotification(content.get_name(), ((ContentEvent) content).getDate(), 0, contentId, -1, true);

                alertDialog.dismiss();
            }
        });

        // willBeExpired is given the lead time, and a row is hidden when that much before the
        // start is already too late.
        if (((ContentEvent) content).willBeExpired(TimeUnit.MINUTES.toMillis(10))) {
            reminder_10_minutes.setVisibility(View.GONE);
        } else {
            reminder_10_minutes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    scheduleNotification(content.get_name(), ((ContentEvent) content).getDate(), TimeUnit.MINUTES.toMillis(10), contentId, 0, false);

                    alertDialog.dismiss();

                }
            });
        }

        if (((ContentEvent) content).willBeExpired(TimeUnit.HOURS.toMillis(1))) {
            reminder_1_hour.setVisibility(View.GONE);
        } else {
            reminder_1_hour.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    scheduleNotification(content.get_name(), ((ContentEvent) content).getDate(), TimeUnit.HOURS.toMillis(1), contentId, 1, false);
                    alertDialog.dismiss();
                }
            });
        }

        if (((ContentEvent) content).willBeExpired(TimeUnit.HOURS.toMillis(8))) {
            reminder_8_hours.setVisibility(View.GONE);
        } else {
            reminder_8_hours.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    scheduleNotification(content.get_name(), ((ContentEvent) content).getDate(), TimeUnit.HOURS.toMillis(8), contentId, 2, false);
                    alertDialog.dismiss();
                }
            });
        }

        // The custom row closes this dialog and opens a second one, where a number is combined
        // with a unit.
        reminder_custom_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                alertDialog.dismiss();

                AlertDialog.Builder alert_custom = new AlertDialog.Builder(getBaseActivity());

                View mView = getBaseActivity().getLayoutInflater().inflate(R.layout.alarm_dialog_second_layout, null);

                final EditText edit_text_alert = (EditText) mView.findViewById(R.id.edit_text_alert);
                edit_text_alert.getBackground().mutate().setColorFilter(Color.parseColor("#7575ff"), PorterDuff.Mode.SRC_ATOP);

                final TextView minutes_before = (TextView) mView.findViewById(R.id.minutes_before);
                final TextView hours_before = (TextView) mView.findViewById(R.id.hours_before);
                final TextView days_before = (TextView) mView.findViewById(R.id.days_before);
                final TextView weeks_before = (TextView) mView.findViewById(R.id.weeks_before);

                // Each time the custom dialog opens it starts with minutes selected, replacing any
                // unit left from an earlier dialog.
                time_length = TimeUnit.MINUTES.toMillis(1);
                minutes_before.setTypeface(null, Typeface.BOLD);
                hours_before.setTypeface(null, Typeface.NORMAL);
                days_before.setTypeface(null, Typeface.NORMAL);
                weeks_before.setTypeface(null, Typeface.NORMAL);
                minutes_before.setTextColor(getResources().getColor(R.color.category_main_bg));
                hours_before.setTextColor(getResources().getColor(R.color.solid_black));
                days_before.setTextColor(getResources().getColor(R.color.solid_black));
                weeks_before.setTextColor(getResources().getColor(R.color.solid_black));

                TextView alert_end = (TextView) mView.findViewById(R.id.alert_end);


                alert_custom.setView(mView);

                final AlertDialog alertDialogCustom = alert_custom.create();
                alertDialogCustom.show();

                // Each unit button stores one unit in milliseconds in time_length and highlights
                // itself: minute 60,000, hour 3,600,000, day 86,400,000, week 604,800,000.
                minutes_before.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        time_length = TimeUnit.MINUTES.toMillis(1);
                        minutes_before.setTypeface(null, Typeface.BOLD);
                        hours_before.setTypeface(null, Typeface.NORMAL);
                        days_before.setTypeface(null, Typeface.NORMAL);
                        weeks_before.setTypeface(null, Typeface.NORMAL);
                        minutes_before.setTextColor(getResources().getColor(R.color.category_main_bg));
                        hours_before.setTextColor(getResources().getColor(R.color.solid_black));
                        days_before.setTextColor(getResources().getColor(R.color.solid_black));
                        weeks_before.setTextColor(getResources().getColor(R.color.solid_black));
                    }
                });

                hours_before.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        time_length = TimeUnit.HOURS.toMillis(1);
                        minutes_before.setTypeface(null, Typeface.NORMAL);
                        hours_before.setTypeface(null, Typeface.BOLD);
                        days_before.setTypeface(null, Typeface.NORMAL);
                        weeks_before.setTypeface(null, Typeface.NORMAL);
                        minutes_before.setTextColor(getResources().getColor(R.color.solid_black));
                        hours_before.setTextColor(getResources().getColor(R.color.category_main_bg));
                        days_before.setTextColor(getResources().getColor(R.color.solid_black));
                        weeks_before.setTextColor(getResources().getColor(R.color.solid_black));
                    }
                });

                days_before.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        time_length = TimeUnit.DAYS.toMillis(1);
                        minutes_before.setTypeface(null, Typeface.NORMAL);
                        hours_before.setTypeface(null, Typeface.NORMAL);
                        days_before.setTypeface(null, Typeface.BOLD);
                        weeks_before.setTypeface(null, Typeface.NORMAL);
                        minutes_before.setTextColor(getResources().getColor(R.color.solid_black));
                        hours_before.setTextColor(getResources().getColor(R.color.solid_black));
                        days_before.setTextColor(getResources().getColor(R.color.category_main_bg));
                        weeks_before.setTextColor(getResources().getColor(R.color.solid_black));


                    }
                });

                weeks_before.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        time_length = TimeUnit.DAYS.toMillis(7);
                        minutes_before.setTypeface(null, Typeface.NORMAL);
                        hours_before.setTypeface(null, Typeface.NORMAL);
                        days_before.setTypeface(null, Typeface.NORMAL);
                        weeks_before.setTypeface(null, Typeface.BOLD);
                        minutes_before.setTextColor(getResources().getColor(R.color.solid_black));
                        hours_before.setTextColor(getResources().getColor(R.color.solid_black));
                        days_before.setTextColor(getResources().getColor(R.color.solid_black));
                        weeks_before.setTextColor(getResources().getColor(R.color.category_main_bg));
                    }
                });

                // Confirm checks the typed number step by step: empty gives one toast, 0 another,
                // 666 a special toast, and a lead time already too late a fourth. Only a value
                // that passes every check is scheduled.
                alert_end.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (TextUtils.isEmpty(edit_text_alert.getText().toString())) {

                            Toast.makeText(getBaseActivity(), getString(R.string.no_value_inserted), Toast.LENGTH_SHORT).show();

                        } else {

                            // The value is parsed again at each step. For example, 3 with days
                            // selected gives 3 × 86,400,000 = 259,200,000 ms before the start.
                            if (Long.valueOf(edit_text_alert.getText().toString()) == 0) {

                                Toast.makeText(getBaseActivity(), getString(R.string.value_not_valid), Toast.LENGTH_SHORT).show();


                            } else {

                                if (Long.valueOf(edit_text_alert.getText().toString()) == 666) {

                                    Toast.makeText(getBaseActivity(), getString(R.string.satan_easter_egg), Toast.LENGTH_SHORT).show();

                                } else {

                                    // Product of the unit and the typed number. The reminder is
                                    // refused when that lead time is already too late for the
                                    // event.
                                    if (((ContentEvent) content).willBeExpired(time_length * Long.valueOf(edit_text_alert.getText().toString()))) {

                                        Toast.makeText(getBaseActivity(), getString(R.string.value_too_late), Toast.LENGTH_SHORT).show();

                                    } else {

                                        //SETTARE TUTTO A QUEL VALORE

                                        scheduleNotification(content.get_name(), ((ContentEvent) content).getDate(), time_length * Long.valueOf(edit_text_alert.getText().toString()), contentId, 3, false);
                                        alertDialogCustom.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Sets the reminder label from the saved option code. Any value other than 0 to 3 shows the
     * default reminder text.
     */
    private void changeReminderTextView() {

        // CAMBIAMO LA TIPOLOGIA DEL TESTO DEL REMINDER

        switch (reminderPreferences.getInt(String.valueOf(contentId), -1)) {
            case 0:

                reminderTextView.setText(getString(R.string.ten_minutes_before));

                break;

            case 1:

                reminderTextView.setText(getString(R.string.one_hour_before));

                break;

            case 2:

                reminderTextView.setText(getString(R.string.eight_hours_before));

                break;

            case 3:

                reminderTextView.setText(getString(R.string.custom_notification));

                break;

            default:

                reminderTextView.setText(getString(R.string.reminder_button));

        }

    }

    /**
     * Converts dp to pixels by scaling with densityDpi over 160. For example, at 480 dpi the
     * factor is 3, so -1 dp gives -3 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
