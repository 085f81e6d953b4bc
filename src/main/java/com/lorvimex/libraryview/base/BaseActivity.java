/*
 * Extends the library's base activity with UI helpers shared by the app's screens: a reusable
 * horizontal progress dialog, cached custom typefaces, share and browser intents for content, and
 * route polylines drawn on a Google map. The loader methods and onDestroy all work on one
 * ProgressDialog field through runOnUiThread, so the loader can be driven from any thread.
 * drawPath first builds one Directions request URL per consecutive pair of points with
 * getMapsApiDirectionsUrls. It then sends each URL through the app's Volley queue and adds the
 * decoded route to the map as each response arrives.
 */
package com.lorvimex.libraryview.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorvimex.R;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.common.lorvimexSettings;
import com.lorvimex.restlibrary.models.MediaTypes;
import com.lorvimex.restlibrary.models.ShareTypes;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.rest.LorviMexJsonRequest;
import com.lorvimex.restlibrary.rest.LorviMexProgressListener;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends com.lorvimex.restlibrary.base.BaseActivity {

	/**
	 * Counts showLoader calls since the last hideLoader and is used for debug logging; it is saved
	 * and restored across instance-state recreation.
	 */
	private int dialogCount = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Stored under the same key that onRestoreInstanceState reads back.
		outState.putInt("dialogCount", dialogCount);

		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		dialogCount = savedInstanceState.getInt("dialogCount");

	}

	/**
	 * Built lazily by showLoader and set back to null only in onDestroy, so one dialog instance
	 * serves every loader call on this activity.
	 */
	private ProgressDialog dialog;

	/**
	 * Shows the loader at the given progress, on a 0 to 100 scale because max is 100. It is skipped once
	 * the activity is finishing. The dialog is built once and reused on later calls.
	 */
	public void showLoader(final int progress) {

		if (isFinishing())
			return;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (dialog == null) {
					dialog = new ProgressDialog(BaseActivity.this);
					dialog.setTitle(android.R.string.dialog_alert_title);
					dialog.setMessage(getString(R.string.wait));
					dialog.setIndeterminate(false);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setMax(100);
					dialog.setCancelable(false);
				}

				dialog.show();

				dialog.setProgress(progress);

				// The loading string gets the progress with a leading space as its format
				// argument, so progress 40 passes " 40".
				dialog.setMessage(getString(R.string.loading, " " + progress));

				dialogCount++;

				lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "DIALOG", "DIALOG SHOW - Count: " + dialogCount);

			}
		});

	}

	/**
	 * Dismisses the dialog if one was ever built and resets dialogCount to zero, so one call hides
	 * the loader however many showLoader calls came before it. The dialog is kept, so a later
	 * showLoader shows the same instance again. Nothing happens while the activity is finishing.
	 */
	public void hideLoader() {

		if (isFinishing())
			return;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (dialog != null) {
					dialogCount--;
					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "DIALOG", "DIALOG HIDE - Count: " + dialogCount);

					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "DIALOG", "DIALOG HIDE - HIDE!");

					dialogCount = 0;
					dialog.dismiss();

				}
			}
		});

	}

	@Override
	protected void onDestroy() {

		// runOnUiThread runs the block at once when already on the UI thread, as onDestroy
		// normally is, so the dialog is dismissed and cleared before super.onDestroy runs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (dialog != null) {

					dialog.dismiss();
					dialog = null;
				}
			}
		});

		super.onDestroy();
	}

	/**
	 * Identifiers accepted by getTypeface; any other value falls back to the primary font.
	 */
	public static final int TYPEFACE_PRIMARY = 0;
	public static final int TYPEFACE_SECONDARY = 1;
	public static final int TYPEFACE_TERTIARY = 2;

	/**
	 * Static caches shared by every activity instance, so each font is resolved once per process
	 * and then reused.
	 */
	private static Typeface primaryTypeface;
	private static Typeface secondaryTypeface;
	private static Typeface tertiaryTypeface;

	/**
	 * Returns the cached font, or loads it from assets/fonts/ using the file name held in the
	 * matching string resource. A failed load falls back down a chain: tertiary uses secondary,
	 * secondary uses primary, and primary uses the system default, and the fallback is cached in
	 * place of the missing font. For example, if only the primary asset exists, asking for
	 * TYPEFACE_TERTIARY loads primary, caches it as secondary and then as tertiary.
	 */
	public Typeface getTypeface(int typeface) {

		Typeface tf = null;

		switch (typeface) {
		case TYPEFACE_PRIMARY:
			if (primaryTypeface != null)
				return primaryTypeface;

			try {
				primaryTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + getString(R.string.font_primary));
			}
			catch (Exception e) {
				e.printStackTrace();
				primaryTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			}

			tf = primaryTypeface;
			break;
		case TYPEFACE_SECONDARY:
			if (secondaryTypeface != null)
				return secondaryTypeface;
			try {
				secondaryTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + getString(R.string.font_secondary));
			}
			catch (Exception e) {
				e.printStackTrace();
				secondaryTypeface = getTypeface(TYPEFACE_PRIMARY);
			}
			tf = secondaryTypeface;
			break;
		case TYPEFACE_TERTIARY:
			if (tertiaryTypeface != null)
				return tertiaryTypeface;
			try {
				tertiaryTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + getString(R.string.font_tertiary));
			}
			catch (Exception e) {
				e.printStackTrace();
				tertiaryTypeface = getTypeface(TYPEFACE_SECONDARY);
			}
			tf = tertiaryTypeface;
			break;

		default:
			tf = getTypeface(TYPEFACE_PRIMARY);
			break;
		}

		return tf;
	}

	/**
	 * Show share dialog for the content passed
	 */

	public void shareContent(Content content) {

		shareContent(content, ShareTypes.GENERIC);

	}

	/**
	 * Show share dialog for the content passed, using the given share type
	 */

	public void shareContent(Content content, ShareTypes shareType) {

		if (content == null)
			return;

		// Subject formatted from the content name and the app name; it also opens the message
		// body.
		final String soggetto = getString(R.string.watching, new Object[] { content.get_name(), getString(R.string.app_name) });
		final String watchingUrl = getString(R.string.watching_url);
		String shareText = "";
		
		// A content-specific share URL takes priority. Otherwise the app URL from settings is
		// used, preceded by the watching_url string when EnableAppUrl is true.
		if (!TextUtils.isEmpty(content.getShareUrl()))
			shareText = soggetto + "\n\n\n" + content.getShareUrl();
		else {
			if (baseApp.getSettings().EnableAppUrl())
				shareText = soggetto + "\n\n\n" + watchingUrl + "\n" + baseApp.getSettings().getAppUrl();
			else
				shareText = soggetto + "\n\n\n" + baseApp.getSettings().getAppUrl();
		}

		final String messaggio = shareText;

		// Reports the share through sendPage, tagged with the content name and id, before any
		// image is fetched.
		sendPage("Content Detail", "PageView", "Elementi condivisi", "title: " + content.get_name() + " ID: "
				+ content.get_id());

		// The share image comes from the content's stored media. The first image URL ends the
		// search, while each video thumbnail met earlier overwrites url. With no image, the last
		// video thumbnail is used, sized 600 by 600 in crop mode through its placeholders.
		Media[] medias = content.getMediasFromDatabase(getBaseContext());

		if (medias != null && medias.length > 0) {
			String url = "";

			for (Media m : medias) {

				if (!TextUtils.isEmpty(m.get_thumb_prototype()) && m.get_type() == MediaTypes.video) {
					url = m.get_thumb_prototype().replace("__width__", "600").replace("__height__", "600").replace("__mode__", "crop");
					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "ADAPTER", url);
				}

				if (!TextUtils.isEmpty(m.get_url()) && m.get_type() == MediaTypes.image) {
					url = m.get_url();
					break;
				}

			}

			// With an image URL, Glide loads it as a bitmap, saves it as share.jpg and only then
			// shares with that file attached. Without one, or when the content has no media,
			// sharing happens at once with no attachment.
			if (url.length() > 0) {

				Glide.with(getBaseContext())
						.asBitmap()
						.load(url)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								lorvimexUtils.saveToSD(BaseActivity.this, resource, "share.jpg");
								lorvimexUtils.share(soggetto, messaggio, "share.jpg", BaseActivity.this, shareType);
							}
						});

			}
			else {

				lorvimexUtils.share(soggetto, messaggio, null, this, shareType);

			}

		}
		else {

			lorvimexUtils.share(soggetto, messaggio, null, this, shareType);

		}

	}

	/**
	 * Open the Default Web Browser with the Target url of the passed content
	 */

	public void openBrowser(Content content) {

		if (content == null)
			return;

		openBrowser(((ContentUrl) content).getTarget_url());

	}

	public void openBrowser(final String url) {

		if (!TextUtils.isEmpty(url)) {

			Uri uri = Uri.parse(url);

			if (!url.startsWith("http://") && !url.startsWith("https://"))
				uri = Uri.parse("http://" + url);

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
		}

	}

	/* Direction Api */

	protected void drawPath(final GoogleMap map, final List<LatLng> locations) {
		// One request per leg; an empty or single-point list yields no URLs and draws nothing.
		final List<String> urls = getMapsApiDirectionsUrls(locations);
		// parse json to lat lng list
		for (int i = 0; i < urls.size(); i++) {

			final int index = i;

			// Each request is posted on a Handler bound to the calling thread's looper with the
			// same 600 ms delay, so all legs go out together after that delay rather than spaced
			// apart. The caller must be on a looper thread such as the UI thread.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					final String url = urls.get(index);

					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "MAP", url);

					Response.Listener listener = new Response.Listener() {

						@Override
						public void onResponse(Object response) {

							try {
								// The response is cast to a JSONArray whose first element is read
								// as the Directions response object; any parse or cast error is
								// caught and that leg is skipped.
								JSONArray jArray = (JSONArray) response;
								JSONObject root = jArray.getJSONObject(0);
								lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "MAP", root.toString());
								// Only an OK status draws. The overview polyline of every route is
								// decoded and joined into one blue polyline 5 pixels wide for this
								// leg.
								if (root.optString("status", "").equalsIgnoreCase("ok")) {
									List<LatLng> pathLatsLng = new ArrayList<LatLng>();

									JSONArray routeArray = root.getJSONArray("routes");

									for (int k = 0; k < routeArray.length(); k++) {

										JSONObject route = routeArray.optJSONObject(k);
										String polyOverviewEncoded = "";

										if (route != null) {

											JSONObject overviewPolylines = route.optJSONObject("overview_polyline");

											if (overviewPolylines != null)
												polyOverviewEncoded = overviewPolylines.optString("points", "");

										}

										if (!TextUtils.isEmpty(polyOverviewEncoded)) {

											lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "MAP", polyOverviewEncoded);

											pathLatsLng.addAll(PolyUtil.decode(polyOverviewEncoded));

										}

									}

									PolylineOptions polylineOptions = new PolylineOptions();
									polylineOptions.addAll(pathLatsLng);

									polylineOptions.width(5);
									polylineOptions.color(Color.BLUE);

									map.addPolyline(polylineOptions);
								}

							}
							catch (Exception e) {
								e.printStackTrace();
							}

						}
					};

					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}
					};

					LorviMexProgressListener apiProgressListener = new LorviMexProgressListener() {

						@Override
						public void onProgress(double transferredPercentage, String progressTag) {

						}

						@Override
						public void onProgress(long transferredBytes, long totalSize) {

						}
					};

					LorviMexJsonRequest request = new LorviMexJsonRequest(Request.Method.GET, url, listener, errorListener, apiProgressListener);

					baseApp.addToRequestQueue(BaseActivity.this, request, true);

				}

			}, 600);

		}

	}

	/**
	 * Builds one Directions API URL per consecutive pair of points. The list is copied, and each
	 * loop pass takes its first two points as origin and destination and then drops the first, so
	 * A, B, C yields A to B and B to C. The caller's list is left unchanged.
	 */
	protected List<String> getMapsApiDirectionsUrls(List<LatLng> locations) {
		ArrayList<String> urls = new ArrayList<String>();
		List<LatLng> list = new ArrayList<LatLng>();
		list.addAll(locations);
		while (list.size() > 1) {
			int count = Math.min(2, list.size());
			List<LatLng> coords = new ArrayList<LatLng>();
			for (int j = 0; j < count; ++j) {
				coords.add(list.get(j));

			}
			list.remove(0);

			LatLng start = coords.get(0);
			LatLng end = coords.get(coords.size() - 1);

			String origin = "origin=" + start.latitude + "," + start.longitude;
			String dest = "destination=" + end.latitude + "," + end.longitude;
			String sensor = "sensor=false"; // device GPS
			String waypoints = null;
			for (int j = 1; j < coords.size() - 1; ++j) {

				if (waypoints == null)
					waypoints = "waypoint=";

				waypoints += coords.get(j).latitude + "," + coords.get(j).longitude;

				if (j < coords.size() - 2)
					waypoints += "|";
			}

			// Distance in meters from the center of the leg's bounding box to its southwest
			// corner, about half the box diagonal. It stays 0 if building the bounds throws, which
			// selects walking.
			float distance = 0;

			try {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng marker : coords) {
					builder.include(marker);
				}
				LatLngBounds bounds = builder.build();
				Location locationSW = new Location("lorvimex");
				locationSW.setLatitude(bounds.southwest.latitude);
				locationSW.setLongitude(bounds.southwest.longitude);
				Location locationCenter = new Location("lorvimex");
				locationCenter.setLatitude(bounds.getCenter().latitude);
				locationCenter.setLongitude(bounds.getCenter().longitude);

				distance = locationCenter.distanceTo(locationSW);

			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Legs whose half-diagonal exceeds the configured direction limit use driving, all
			// others walking. For example, with a limit of 500, points 1.2 km apart give about 600
			// and choose driving.
			String mode = "mode=" + (distance > baseApp.getSettings().getDirectionLimit() ? "driving" : "walking");

			String parameters;
			if (waypoints == null)
				parameters = origin + "&" + dest + "&" + sensor + "&" + mode;
			else
				parameters = origin + "&" + waypoints + "&" + dest + "&" + sensor + "&" + mode;

			// The Maps key comes from lorvimexSettings and is appended after the other parameters,
			// onto the base URL taken from directions_url.
			String key = "&key=" + lorvimexSettings.getInstance(this).getGoogleMapsKey();

			String url = getString(R.string.directions_url) + "?" + parameters + key;
			urls.add(url);
		}
		return urls;
	}

}
