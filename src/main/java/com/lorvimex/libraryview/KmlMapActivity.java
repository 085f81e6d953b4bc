/*
 * Shows a content item's KML on a full-screen map, with only the item name in the title bar. The
 * content request by intent id supplies the KML uri, the KML request stores the parsed Kml, and
 * onMapReady stores the map. fillMarker draws only when both map and Kml are set, and pathLoaded
 * keeps it to one run. After drawing, image overlays are optionally fetched and each one is handed
 * to its own ImageUrl.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.map.ImageUrl;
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
import com.lorvimex.restlibrary.listeners.OverlaysRequestListener;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.MapOverlay;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class KmlMapActivity extends BaseActivity implements OnMapReadyCallback {

	/**
	 * Intent extra key for the int content id; missing or negative ids finish the activity.
	 */
	public static final String EXTRA_CONTENT = "EXTRACONTENT";

	private TextView title;
	private ImageView actionButton;
	private ImageView menuButton;
	private GoogleMap map;
	private ContentPath content;
	private int contentId = -1;
	private boolean pathLoaded = false;
	private Kml kml;
	/**
	 * Holds this activity so the anonymous listeners can pass it to the overlay request and to
	 * ImageUrl.
	 */
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_kml_map);
		MapFragment fragment = baseApp.getDefaultMap();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.content_map_container, fragment);
		ft.commit();
		fragment.getMapAsync(this);

		title = (TextView) findViewById(R.id.title);
		menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
		actionButton = (ImageView) findViewById(R.id.titlebar_action_button);
		// INVISIBLE hides the button but keeps its layout space; no click action is attached.
		actionButton.setVisibility(View.INVISIBLE);
		

		contentId = getIntent().getIntExtra(EXTRA_CONTENT, -1);
		if (contentId < 0) {
			Toast.makeText(this, getString(R.string.missing_id),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		showLoader(0);
		baseApp.getContent(this, new ContentRequestListener() {

			@Override
			public void onRequestComplete(final Content content) {
				// Stored before the null check; a null result finishes the activity.
				KmlMapActivity.this.content = (ContentPath) content;
				hideLoader();
				if (content == null) {
					Toast.makeText(KmlMapActivity.this,
							getString(R.string.missing_content),
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				title.setText(content.get_name());		
				
				// The KML uri comes from the content, so this request waits for it; the empty
				// error callback means a failed download leaves the map empty.
				baseApp.getKml(KmlMapActivity.this, KmlMapActivity.this.content.getKml_uri(), new KmlRequestListener() {

					@Override
					public void onRequestComplete(Kml kml) {
						KmlMapActivity.this.kml = kml;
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
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.getUiSettings().setZoomControlsEnabled(false);
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat
						.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}

		// Draws now if the KML arrived before the map; otherwise the KML callback draws.
		if (this.content != null && !pathLoaded) {
			fillMarker();
		}
	}

	/**
	 * Walks top-level Placemarks and those directly inside top-level Folders, as in the detail
	 * screen, then requests overlays and moves the camera. build() throws IllegalStateException
	 * when no coordinate was included.
	 */
	public void fillMarker() {
		if (map == null || pathLoaded || kml == null)
			return;
		pathLoaded = true;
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
		
		// Overlays are requested only when the setting is on and only after the KML is drawn. Each
		// overlay gets its own ImageUrl bound to the map and is started without waiting for a
		// result; overlay errors are ignored.
		if (baseApp.getSettings().EnableImageOverlay()){
			baseApp.getOverlays(activity, new OverlaysRequestListener() {

				@Override
				public void onRequestComplete(List<MapOverlay> list) {
					for (MapOverlay o : list){
						new ImageUrl(activity, KmlMapActivity.this.map, o).runForgetAsync();
					}
				}

				@Override
				public void onProgress(double progressValue, String message) {
				}

				@Override
				public void onError() {
				}
			});
		}
		// The camera moves without waiting for overlays. Its bounds hold the Point and line
		// coordinates, with 50 px padding.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(
				builder.build(), 50));
	}

	/**
	 * Adds a marker titled with the placemark name for each Point and a polyline for each
	 * LineString, putting every coordinate into the camera bounds. KML colour "FF0000FF" in
	 * aabbggrr order becomes "#FFFF0000", opaque red; six characters get alpha FF.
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
				// Strips the '#' from a local style reference. A line with no styleUrl matches no
				// selector and takes the default.
				String styleid = TextUtils.isEmpty(stylename) ? null : stylename.substring(1);
				PolylineOptions polyline = new PolylineOptions();
				boolean trovato = false;
				if (document.getStyleSelector() != null){
					for (StyleSelector ss : document.getStyleSelector()){
						// The first selector whose id matches ignoring case is used; a null
						// styleid never matches.
						if (ss.getId().equalsIgnoreCase(styleid)){
							try{
								Style s = (Style) ss;
								LineStyle ls = s.getLineStyle();
								polyline.width(ls.getWidth());
								String color = ls.getColor().toUpperCase();
								String alpha = color.length()>6?color.substring(0, 2):"FF";
								String blue = color.length()>6?color.substring(2, 4):color.substring(0, 2);
								String green = color.length()>6?color.substring(4, 6):color.substring(2, 4);
								String red = color.length()>6?color.substring(6, 8):color.substring(4, 6);
								polyline.color(Color.parseColor("#" + alpha + red + green + blue));
								trovato = true;
								break;
							} catch (Exception e){
								// A failed cast, a missing LineStyle or a bad colour ends the
								// search with trovato still false, so the default is applied.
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
