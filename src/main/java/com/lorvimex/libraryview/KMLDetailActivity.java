/*
 * Shows one content item fetched by the id in the launch intent: its name, an HTML description in
 * a WebView, phone and website actions, an optional address, and a satellite map drawn from the
 * item's KML. Two asynchronous sources feed the map. onMapReady stores the GoogleMap, and the
 * nested KML request stores the parsed Kml. Each then calls fillMarker, which draws only once both
 * are present, and the pathLoaded flag makes that drawing happen a single time whichever arrives
 * last. drawKML turns placemarks into markers and styled polylines while collecting a bounds box
 * for the camera, and the title-bar action button shares a map snapshot.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Coordinate;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Document;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Feature;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Folder;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Geometry;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Kml;
import com.lorvimex.restlibrary.ekito.simpleKML.model.LineString;
import com.lorvimex.restlibrary.ekito.simpleKML.model.LineStyle;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Placemark;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Point;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Style;
import com.lorvimex.restlibrary.ekito.simpleKML.model.StyleSelector;
import com.lorvimex.restlibrary.listeners.ContentRequestListener;
import com.lorvimex.restlibrary.listeners.KmlRequestListener;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class KMLDetailActivity extends BaseActivity implements OnMapReadyCallback {

	/**
	 * Intent extra key holding the int content id; the same key is reused when MapActivity is
	 * started from the address row.
	 */
	public static final String EXTRA_CONTENT = "EXTRACONTENT";
	private TextView title;
	private TextView contentTitle;
	private View infoContainer;
	private TextView chiama;
	private TextView vaiAsito;
	private WebView testo;
	private GoogleMap map;
	private ImageView actionButton;
	private ImageView menuButton;
	private ScrollView scrollView;
	private TextView address;
	/**
	 * Set in the content callback; read by the share action, by onMapReady's null check and by the
	 * KML request for its uri.
	 */
	private ContentPath content;
	/**
	 * Stays -1 when the intent lacks the extra, which makes onCreate finish the activity.
	 */
	private int contentId = -1;
	/**
	 * Becomes true the first time fillMarker draws, so a later call from the other callback adds
	 * no second set of markers and lines.
	 */
	private boolean pathLoaded = false;
	/**
	 * Parsed KML of the item; null until the KML request completes.
	 */
	private Kml kml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_kml_detail);
		// The fragment is added and the map requested asynchronously, so onMapReady may run before
		// or after the content and KML arrive.
		MapFragment fragment = baseApp.getDefaultMap();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.content_map_container, fragment);
		ft.commit();
		fragment.getMapAsync(this);

		title = (TextView) findViewById(R.id.title);
		menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
		actionButton = (ImageView) findViewById(R.id.titlebar_action_button);
		scrollView = (ScrollView) findViewById(R.id.content_scrollview);
		infoContainer = findViewById(R.id.content_info_container);
		chiama = (TextView) findViewById(R.id.content_chiama);
		vaiAsito = (TextView) findViewById(R.id.content_web);
		address = (TextView) findViewById(R.id.content_address);
		contentTitle = (TextView) findViewById(R.id.content_title);
		testo = (WebView) findViewById(R.id.content_text);

		title.setTypeface(getTypeface(TYPEFACE_TERTIARY));
		contentTitle.setTypeface(getTypeface(TYPEFACE_SECONDARY));
		address.setTypeface(getTypeface(TYPEFACE_SECONDARY));
		chiama.setTypeface(getTypeface(TYPEFACE_SECONDARY));
		vaiAsito.setTypeface(getTypeface(TYPEFACE_SECONDARY));
		

		// Ids below zero, including the default -1 for a missing extra, end the activity before
		// any request is made.
		contentId = getIntent().getIntExtra(EXTRA_CONTENT, -1);
		if (contentId < 0) {
			Toast.makeText(this, getString(R.string.missing_id),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// The loader starts at 0 and is advanced by onProgress with the request's progress
		// truncated to an int.
		showLoader(0);
		baseApp.getContent(this, new ContentRequestListener() {

			@Override
			public void onRequestComplete(final Content content) {
				// The result is stored as a ContentPath before the null check; a null result stays
				// null and the activity finishes.
				KMLDetailActivity.this.content = (ContentPath) content;
				hideLoader();
				if (content == null) {
					Toast.makeText(KMLDetailActivity.this,
							getString(R.string.missing_content),
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				contentTitle.setText(content.get_name());

				testo.setWebViewClient(new WebViewClient() {
					 @Override
				     public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				         if (url != null && url.startsWith("http://") ) {
				             view.getContext().startActivity(
				                 new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				             return true;
				         } else {
				             return false;
				         }
				     }
				});

				// The asset base URL lets the font rule's relative 'fonts/...' address resolve
				// inside the app's assets folder.
				testo.loadDataWithBaseURL("file:///android_asset/",
						getContentHtml(content), "text/html", "UTF-8",
						"");
				title.setText(content.get_name());
				String phone = content.getPhone();
				String web = content.getWebsite();
				// Each action is enabled only when its value is non-empty; when both are empty the
				// whole info container is hidden.
				chiama.setEnabled(!TextUtils.isEmpty(phone));
				vaiAsito.setEnabled(!TextUtils.isEmpty(web));
				if (!chiama.isEnabled() && !vaiAsito.isEnabled()) {
					infoContainer.setVisibility(View.GONE);
				} else {
					infoContainer.setVisibility(View.VISIBLE);
					if (chiama.isEnabled()) {
						chiama.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}
					if (vaiAsito.isEnabled()) {
						vaiAsito.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(content.getWebsite()));
								startActivity(browserIntent);
							}
						});
					}
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call; the number is appended to "tel:" as given.
					if (chiama.isEnabled()) {
						chiama.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:"
										+ content.getPhone()));
								KMLDetailActivity.this.startActivity(intent);
							}
						});
					}
				}
				// The address row is hidden by default and shown only for a ContentPoi; a
				// ContentPoi with an empty address shows the row with no text and no click action.
				address.setVisibility(View.GONE);
				if (content instanceof ContentPoi) {
					ContentPoi poi = (ContentPoi) content;
					if (!TextUtils.isEmpty(poi.getAddress())) {
						address.setText(poi.getAddress());
						address.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										KMLDetailActivity.this,
										MapActivity.class);
								intent.putExtra(EXTRA_CONTENT,
										content.get_id());
								startActivity(intent);
							}
						});
					}
					address.setVisibility(View.VISIBLE);
				}
				scrollView.setVisibility(View.VISIBLE);
				
				// The KML is requested only after content arrives because its uri comes from the
				// content; its progress and error callbacks are empty, so a failed KML leaves the
				// map without markers.
				baseApp.getKml(KMLDetailActivity.this, KMLDetailActivity.this.content.getKml_uri(), new KmlRequestListener() {

					@Override
					public void onRequestComplete(Kml kml) {
						KMLDetailActivity.this.kml = kml;
						fillMarker();
					}

					@Override
					public void onProgress(double progressValue, String message) {
					}

					@Override
					public void onError() {
					}
				}, false);
			}

			@Override
			public void onProgress(double progressValue, String message) {
				showLoader((int) progressValue);
			}

			@Override
			public void onError() {
				hideLoader();
			}
		}, contentId);

		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs the map, so taps before onMapReady do nothing.
				if (map == null)
					return;
				map.snapshot(new GoogleMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						// The snapshot is written under a fixed name, so each share overwrites the
						// previous image, and utils.share is given that same name.
						String fileName = "share.jpg";
						lorvimexUtils utils = getBaseApplication().getUtils();
						utils.saveToSD(KMLDetailActivity.this, bitmap, fileName);

						String message = getString(R.string.watching,
								KMLDetailActivity.this.content.get_name(),
								getString(R.string.app_name));
						String shareText = message + "\n\n\n"
								+ baseApp.getSettings().getAppUrl();
						utils = getBaseApplication().getUtils();
						utils.share(message, shareText, fileName, KMLDetailActivity.this);
					}
				});
			}
		});
	}

	private String getContentHtml(Content content) {
		String cssFont = "<style>@font-face" + " {font-family: 'myFont'; src: url" + "(" + "'fonts/"
				+ getString(R.string.font_primary) + "'"+");}" + "body {font-family"+":"+ " 'myFont';}</style>";
		String head = "<head>" + cssFont + "</head>";
		String bgColor = this.getResources().getString(R.string.detail_desc_bg_color);
		String txtColor = this.getResources().getString(R.string.detail_desc_text_color);
		String body = "<body bgcolor=\"" + bgColor + "\" style=\"color:"+txtColor+"\">";
		String html = "<html>" + head + body;
		html += content.get_description_html();
		html+="</body></html>";
		return html;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.getUiSettings().setZoomControlsEnabled(false);
		this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat
						.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}

		if (this.content != null && !pathLoaded) {
			fillMarker();
		}
	}
	
	/**
	 * Draws the KML once both map and kml are set. Top-level Placemarks and Placemarks directly
	 * inside a top-level Folder are drawn; deeper nesting and other feature types are skipped. All
	 * drawn coordinates go into one bounds builder, and build() throws IllegalStateException if
	 * nothing was included.
	 */
	public void fillMarker(){
		if (map == null || pathLoaded || kml == null)
			return;
		// Set before drawing, so any later call returns at the guard above.
		pathLoaded = true;
		// The root feature is cast to Document because styles are looked up on it.
		Document document = (Document) kml.getFeature();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Feature f : document.getFeatureList()) {
			if (f instanceof Folder) {
				Folder folder = (Folder) f;
				for (Feature ff : folder.getFeatureList()) {
					if (ff instanceof Placemark) {
						Placemark placemark = (Placemark) ff;
						drawKML(document, placemark, builder);
					}
				}
			} else if (f instanceof Placemark) {
				Placemark placemark = (Placemark) f;
				drawKML(document, placemark, builder);
			}
		}
		// The bounds hold the Point and line coordinates. 50 is the padding in pixels.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(
				builder.build(), 50));
	}
	
	/**
	 * Adds a marker for each Point and a polyline for each LineString in the placemark. Both are
	 * also added to the camera bounds.
	 */
	private void drawKML(Document document, Placemark placemark, LatLngBounds.Builder builder) {
		for (Geometry geometry : placemark.getGeometryList()) {
			if (geometry instanceof Point) {
				Point point = (Point) geometry;
				Coordinate coordinate = point.getCoordinates();
				LatLng latlng = new LatLng(coordinate.getLatitude(),
						coordinate.getLongitude());
				builder.include(latlng);
				map.addMarker(new MarkerOptions().position(
						latlng).title((placemark.getName())));
			} else if (geometry instanceof LineString){
				LineString line = (LineString) geometry;
				String stylename = placemark.getStyleUrl();
				// Drops the leading '#' of a local style reference such as "#red" to get the id
				// "red". A line with no styleUrl matches no selector and takes the default.
				String styleid = TextUtils.isEmpty(stylename) ? null : stylename.substring(1);
				PolylineOptions polyline = new PolylineOptions();
				boolean trovato = false;
				// Only the Document's own style selectors are searched, and the first whose id
				// matches ignoring case wins. A null styleid never matches, since
				// equalsIgnoreCase(null) is false.
				if (document.getStyleSelector() != null){
					for (StyleSelector ss : document.getStyleSelector()){
						if (ss.getId().equalsIgnoreCase(styleid)){
							try{
								Style s = (Style) ss;
								LineStyle ls = s.getLineStyle();
								polyline.width(ls.getWidth());
								String color = ls.getColor().toUpperCase();
								// Colour strings are KML aabbggrr order. "7F00FF14" gives
								// "#7F14FF00": alpha 7F, red 14, green FF, blue 00. Six
								// characters "00FF14" give "#FF14FF00", fully opaque.
								String alpha = color.length()>6?color.substring(0, 2):"FF";
								String blue = color.length()>6?color.substring(2, 4):color.substring(0, 2);
								String green = color.length()>6?color.substring(4, 6):color.substring(2, 4);
								String red = color.length()>6?color.substring(6, 8):color.substring(4, 6);
								polyline.color(Color.parseColor("#" + alpha + red + green + blue));
								trovato = true;
								break;
							} catch (Exception e){
								break;
							}
						}
					}
				} 
				// Default for unstyled or unmatched lines: 5 px wide, opaque blue.
				if (!trovato){
					polyline.width(5);
					polyline.color(Color.BLUE);
				}
				// Line vertices go into the polyline and the camera bounds.
				for (Coordinate coordinate : line.getCoordinates().getList()){
					LatLng latlng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
					polyline.add(latlng);
					builder.include(latlng);
				}
				map.addPolyline(polyline);
			}
		}		
	}
	

}
