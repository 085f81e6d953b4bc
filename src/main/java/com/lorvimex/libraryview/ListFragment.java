/*
 * Shows a list of content items in a RecyclerView, loaded from a preloaded list, a backend
 * category or a search term, as chosen by the factory that built the fragment. onCreate reads the
 * arguments and onCreateView sets the layout manager and listeners, then calls refreshData. The
 * request listeners call fillList, which sorts, builds the adapter and scrolls to the date
 * selected in HomeActivity. The fragment is registered on EventBus from onAttach to onDetach, so
 * calendar and subcategory events reach the onEvent methods only while it is attached. The scroll
 * listener posts the date of the first visible event back out.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.LinearLayoutManagerWithSmoothScroller;
import com.lorvimex.libraryview.adapters.RecyclerContentAdapter;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.libraryview.event.CalendarFilterAppliedEvent;
import com.lorvimex.libraryview.event.ScrollDateFilterEvent;
import com.lorvimex.libraryview.event.SubcategoryFilterEvent;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.listeners.CategoryRequestListener;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.location.MyLocation;
import com.lorvimex.restlibrary.models.SortDirections;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends BaseFragment {
	/**
	 * Request code used when starting EnableGPSActivity; onActivityResult matches it to fetch the
	 * user's location.
	 */
	static final int LOCATION_PERMISSION_REQUEST = 0;
	/**
	 * Comes from the arguments, is swapped for an empty Category in onCreateView when showing map
	 * results or when absent, is replaced by the matching backend category in refreshData, and is
	 * set by subcategory events; fillList and the scroll listener dereference it.
	 */
	Category currentSelectedCat;
    /**
     * Set to the first child of the category or by a SubcategoryFilterEvent; swipe refresh passes
     * it to refreshData, so pulling reloads the subcategory rather than the parent.
     */
    Category subcategory = null;
	ContentsRequestListener contentListener;
    ContentsRequestListener searchListener;
	/**
	 * Source for the date lookups in the scroll listener, fillList's posted scroll and the
	 * calendar event; it is replaced by the arguments list or by contentListener's result, but not
	 * by searchListener's.
	 */
	List<Content> listContents = new ArrayList<Content>();
	String categoryLayout;
    String subcategoryLayout;
	RecyclerView recyclerView;
	LinearLayout emptyLinearLayout;
	ImageView emptyImageView;
	SwipeRefreshLayout swipeRefreshLayout;
    String search;
	boolean fromMap;
	/**
	 * False while the list is scrolled by code, which stops firstVisibleItem tracking and the
	 * ScrollDateFilterEvent; the next idle scroll state sets it back to true.
	 */
	boolean scrollEnabled = true;
	/**
	 * Set in onCreateView only for a list layout sorted by date in either direction.
	 */
	boolean enableDateHeader = false;

	/**
	 * Builds a fragment that loads its contents from the backend for this category.
	 */
	public static ListFragment newInstance(Category category) {
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		ListFragment fragment = new ListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a fragment that shows the given contents without any network request.
	 */
	public static ListFragment newInstance(ArrayList<Content> contents) {
		Bundle args = new Bundle();
		args.putSerializable("contents", contents);
		ListFragment fragment = new ListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Like the list factory, but fromMap makes onCreateView force the list layout and an empty
	 * category.
	 */
	public static ListFragment newInstance(ArrayList<Content> contents, boolean fromMap) {
		Bundle args = new Bundle();
		args.putSerializable("contents", contents);
		args.putSerializable("fromMap", fromMap);
		ListFragment fragment = new ListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a fragment that loads its contents by searching for this term.
	 */
	public static ListFragment newInstance(String searchTerm) {
		Bundle args = new Bundle();
		args.putString("search", searchTerm);
		ListFragment fragment = new ListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes arguments exist, which holds for every factory above; each key missing from the
		// bundle falls back to null or false.
		if (getArguments().containsKey("category")) {
			currentSelectedCat = ((Category) getArguments().getSerializable("category"));
		} else {
			currentSelectedCat = null;
		}

        if (getArguments().containsKey("search")) {
            search = getArguments().getString("search");
        } else {
            search = null;
        }

        if (getArguments().containsKey("fromMap")) {
			fromMap = getArguments().getBoolean("fromMap");
		} else {
			fromMap = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the unregister in onDetach; EventBus delivers events to the public onEvent
		// methods by their parameter type.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
        super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/**
		 * Inflate fragment_list and setup Views.
		 */

		View rootView = inflater.inflate(R.layout.fragment_list, null);
		// Map results and fragments without a category get the list layout and an empty Category,
		// so later code can call get_sort on currentSelectedCat.
		if (fromMap) {
			categoryLayout = "list";
			currentSelectedCat = new Category();
		} else if (currentSelectedCat != null) {
			categoryLayout = currentSelectedCat.getCategoryLayout();
			// Date headers are shown only for a list layout sorted by date, ascending or
			// descending.
			if ((currentSelectedCat.get_sort().equals(SortTypes.date) || currentSelectedCat.get_sort().equals(SortTypes.date_desc)) & categoryLayout.equals("list")) {
				enableDateHeader = true;
			}
		} else {
			categoryLayout = "list";
			currentSelectedCat = new Category();
		}
		emptyLinearLayout = (LinearLayout) rootView.findViewById(R.id.empty);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		emptyImageView = (ImageView) rootView.findViewById(R.id.emptycategoryimg);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);


		// "columns" gives a two-column grid; every other layout name gives the smooth-scrolling
		// linear manager.
		if (categoryLayout.equals("columns")) {
			recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

		} else {
			recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));

		}
		emptyImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.toolbar_bg));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Records the adapter position of the top child only for date-sorted lists and
				// only while the user, not code, is scrolling.
				if ((currentSelectedCat.get_sort().equals(SortTypes.date) || currentSelectedCat.get_sort().equals(SortTypes.date_desc)) && scrollEnabled) {
					firstVisibleItem = recyclerView.getChildPosition(recyclerView.getChildAt(0));
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					scrollingHasStarted = true;
				} else {
					scrollingHasStarted = false;
				}
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					scrollingHasEnded = true;
				} else {
					scrollingHasEnded = false;
				}

				// When scrolling stops, the date of the first visible event is posted as yyyyMMdd
				// so the calendar can follow the list. If firstVisibleItem is past the end of the
				// list, the catch skips the post and scrollEnabled is not reset.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					try {
						if (listContents != null) {
							if ((listContents.get(firstVisibleItem) instanceof ContentEvent) && scrollEnabled) {
								EventBus.getDefault().post(new ScrollDateFilterEvent(lorvimexUtils.getSimpleDate(((ContentEvent) listContents.get(firstVisibleItem)).getDate(), "yyyyMMdd")));
							}
						}
						scrollEnabled = true;
					} catch (IndexOutOfBoundsException ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		// The favourites screen has no pull to refresh.
		if (getBaseActivity() instanceof FavouriteActivity) {
			swipeRefreshLayout.setEnabled(false);
			swipeRefreshLayout.setRefreshing(false);
		}
		/**
		 * Setup refresh listener which triggers new data loading
		 */
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a connection a toast is shown and the spinner is stopped after 500 ms.
				if (!(getBaseActivity() instanceof FavouriteActivity)) {
					if (lorvimexUtils.isConnected(getActivity())) {
						refreshData(true, subcategory);
					} else {
						Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_LONG).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 500l);
					}
				} else {
					// On the favourites screen the spinner is stopped and refresh disabled again
					// after two seconds.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
							swipeRefreshLayout.setEnabled(false);
						}
					}, 2000l);

				}
			}
		});
		/**
		 * Get contents
		 */
		if (getArguments() != null && getArguments().containsKey("contents")) {
			// Preloaded contents go straight to a TYPE_LIST adapter; fillList is not called, so
			// they are neither sorted nor checked for the map button.
			listContents = (List<Content>) getArguments().getSerializable("contents");
			recyclerView.setAdapter(new RecyclerContentAdapter(getBaseActivity(), listContents, RecyclerContentAdapter.TYPE_LIST, fromMap, enableDateHeader));
			emptyLinearLayout.setVisibility(View.GONE);
		} else {
			// The first child is remembered for swipe refresh, but the first load below passes
			// null and so loads currentSelectedCat.
			if (currentSelectedCat.get_children() != null && currentSelectedCat.get_children().length > 0) {
				subcategory = currentSelectedCat.get_children()[0];
			}
			contentListener = new ContentsRequestListener() {

				@Override
				public void onRequestComplete(List<Content> contents) {
					// Results can arrive after the fragment is detached; each callback returns
					// early then.
					if (getActivity() == null) return;
					// Stored before filling so that date scrolling works on the new contents.
					listContents = contents;
					((BaseActivity) getActivity()).hideLoader();
					fillList(contents);
				}

				@Override
				public void onProgress(double progress, String error) {
					if (getActivity() == null) return;
					getBaseActivity().showLoader((int) progress);
				}

				@Override
				public void onError() {
					if (getActivity() == null) return;
					((BaseActivity) getActivity()).hideLoader();
				}
			};

            // Unlike contentListener, this one leaves listContents unchanged and also stops the
            // refresh spinner on error.
            searchListener = new ContentsRequestListener() {

                @Override
                public void onRequestComplete(List<Content> contents) {
                    if (getActivity() == null) return;
                    ((BaseActivity) getActivity()).hideLoader();
                    fillList(contents);
                }

                @Override
                public void onProgress(double progress, String error) {
                    if (getActivity() == null) return;
                    getBaseActivity().showLoader((int) progress);
                }

                @Override
                public void onError() {
                    if (getActivity() == null) return;
                    swipeRefreshLayout.setRefreshing(false);
                    ((BaseActivity) getActivity()).hideLoader();
                }
            };

			refreshData(false, null);

		}
		return rootView;
	}

	/**
	 * Fill the list from List<Content> contents
	 */
	private void fillList(List<Content> contents) {
		// Called when every request completes, so the refresh spinner always stops here.
		swipeRefreshLayout.setRefreshing(false);

		boolean mapAvailable = false;
		if (contents != null && contents.size() > 0) {

			emptyLinearLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// The map button is offered as soon as one ContentPoi has an address and is not a
			// ContentPath.
			for (Content c : contents) {
				if (c instanceof ContentPoi && ((ContentPoi) c).getAddress() != null) {
					if (!(c instanceof ContentPath)) {
						mapAvailable = true;
						break;
					}
				}
			}
		} else {
			emptyLinearLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

		List<Content> ordered;
		((HomeActivity) getBaseActivity()).showMapButton(mapAvailable, HomeActivity.ACTION_MAP);
		if (currentSelectedCat != null && getActivity() != null && contents != null) {
			// Distance sorting uses the last known position when there is one. Otherwise it sorts
			// by name, then either asks for location permission or requests a fresh location and
			// re-sorts in the callback.
			if (currentSelectedCat.get_sort() == SortTypes.distance) {
				lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "sorting by distance, devo acquisire la posizione");
				if (baseApp.getLastPosition() != null) {
					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "posizione utente disponibile ordina per distanza");
					ordered = lorvimexUtils.sortContentByKey(contents, baseApp.getLastPosition(), currentSelectedCat.get_sort(), SortDirections.ASC);
				} else {
					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "posizione utente NON disponibile richiedi update...");

					ordered = lorvimexUtils.sortContentByKey(contents, SortTypes.name, SortDirections.ASC);

					// The permission screen is opened only when neither fine nor coarse location
					// is granted.
					if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						// Kept so updateUserLocation can re-sort these contents after
						// EnableGPSActivity returns.
						tempGpsContents = ordered;
						SharedPreferences prefs = getActivity().getSharedPreferences("enableGpsPreferences", Context.MODE_PRIVATE);

						// A true "neverEnableGps" flag means the permission screen is never opened
						// again.
						boolean neverEnableGps = prefs.getBoolean("neverEnableGps", false);
						if (!neverEnableGps) {
							Intent intent = new Intent(getActivity(), EnableGPSActivity.class);
							startActivityForResult(intent, LOCATION_PERMISSION_REQUEST);
						}
					} else {
						final List<Content> finalContents = ordered;
						getBaseActivity().updateUserLocation(new MyLocation.LocationResult() {
							@Override
							public void gotLocation(Location location) {
								if (getActivity() == null) return; //failsafe
								lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "nuova posizione utente ottenuta...riaggiorna le liste...");
								// Replaces the name-sorted adapter set at the end of fillList once
								// the location arrives.
								recyclerView.setAdapter(new RecyclerContentAdapter((HomeActivity) getActivity(), lorvimexUtils.sortContentByKey(finalContents, location, currentSelectedCat.get_sort(), SortDirections.ASC), true, ListFragment.this.getCurrentCategoryLayout(currentSelectedCat), fromMap));
							}
						});

					}
					lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "in attesa della posizione, ordina per nome...");
				}
			} else if (currentSelectedCat.get_sort() == SortTypes.date && contents.size() > 1) {
				ordered = lorvimexUtils.sortContentByKey(contents, SortTypes.date, currentSelectedCat.get_sortdirection());
				scrollEnabled = false;
				long now = System.currentTimeMillis();
				int firstEventPosition = 0;
				int position = 0;
				for (Content c : ordered) {
					// c and ordered.get(position) are the same element, since position counts the
					// loop.
					if (c instanceof ContentEvent && ordered.get(position) instanceof ContentEvent) {
						if (((ContentEvent) ordered.get(position)).getDate() > now) {
							firstEventPosition = position;
							break;
						}
					}
					position++;
				}

				if (firstEventPosition == 0) {
					scrollEnabled = true;
				}
			} else {
				ordered = lorvimexUtils.sortContentByKey(contents, currentSelectedCat.get_sort(), currentSelectedCat.get_sortdirection());
			}
		} else {
			// With no category, activity or contents, the list is sorted by name, ascending.
			ordered = lorvimexUtils.sortContentByKey(contents, SortTypes.name, SortDirections.ASC);
		}

		// The distance flag tells the adapter whether this list is sorted by distance.
		recyclerView.setAdapter(new RecyclerContentAdapter((HomeActivity) getActivity(), ordered, getCurrentCategoryLayout(currentSelectedCat), currentSelectedCat.get_sort() == SortTypes.distance, fromMap, enableDateHeader));

		// Posted so the scroll runs after the new adapter has laid out its items.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (getBaseActivity() instanceof HomeActivity) {
					scrollEnabled = false;
					// A selected date of 0 means none is set, so no scroll is made.
					if (((HomeActivity) getBaseActivity()).getCurrentSelectedDate() != 0l) {
						int position = 0;

						// Finds the index in listContents of the first event on the selected day;
						// if none matches, position ends equal to the list size.
						for (Content c : listContents) {
							if (c instanceof ContentEvent) {
								if (lorvimexUtils.getSimpleDate(((HomeActivity) getBaseActivity()).getCurrentSelectedDate(), "yyyyMMdd").equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd"))) {
									break;
								}
							}
							position++;
						}

						// True when the selected day is today. Then the first event of today that
						// has not yet ended, or not yet started, takes priority. Example: a 09:00
						// event that is over is skipped for a 15:00 one when it is 12:00.
						boolean calendarFilterApplied = lorvimexUtils.getSimpleDate(((HomeActivity) getBaseActivity()).getCurrentSelectedDate(), "yyyyMMdd")
								.equals(lorvimexUtils.getSimpleDate(System.currentTimeMillis(), "yyyyMMdd"));
						int positionFirstElementSameDay = 0;
						int pos = 0;
						boolean found = false;
						if (calendarFilterApplied) {
							for (Content c : listContents) {
								if (c instanceof ContentEvent) {
									if (lorvimexUtils.getSimpleDate(((HomeActivity) getBaseActivity()).getCurrentSelectedDate(), "yyyyMMdd").equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd"))) {
										if ((((ContentEvent) c).getEnd_date() != 0l && ((ContentEvent) c).getEnd_date() > System.currentTimeMillis()) || (((ContentEvent) c).getDate() > System.currentTimeMillis())) {
											positionFirstElementSameDay = pos;
											found = true;
											break;
										}
									}
								}
								pos++;
							}
						}


						if (found) {
							position = positionFirstElementSameDay;
						}

						// GridLayoutManager extends LinearLayoutManager, so grids scroll too, but
						// only when the user is not already scrolling.
						if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
							((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
						}

					}
				}
			}
		});
	}

	/**
	 * Gets data from backend with ContentListener
	 */
	private void refreshData(boolean forceRefresh, Category subcategory) {

		// Requests can be made from events or refresh after detach; with no activity nothing is
		// loaded.
		if (getActivity() == null) return; //failsafe
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).refreshMenu(forceRefresh);
		}

		// Fetches the categories asynchronously and swaps in the fetched copy of the current
		// category by id; the contents request below does not wait for it.
		baseApp
				.getCategories(getActivity(), new CategoryRequestListener() {
					@Override
					public void onRequestComplete(List<Category> dbMainCategories) {
						for (Category cat : dbMainCategories) {
							if (currentSelectedCat.get_id() == cat.get_id()) {
								currentSelectedCat = cat;
								break;
							}
						}
					}

					@Override
					public void onProgress(double progress, String error) {
					}

					@Override
					public void onError() {
					}
				}, forceRefresh);

		// Precedence: subcategory first, then the current category, then the search term; a
		// search fragment's empty Category is not loaded. The layout manager is replaced to match
		// the category actually loaded.
		if (subcategory != null) {
			((BaseActivity) getActivity()).showLoader(0);
            baseApp.getContents(getActivity(), contentListener, subcategory, forceRefresh);
			// The subcategory's own layout replaces the manager set for the parent category.
			subcategoryLayout = subcategory.getCategoryLayout();
			if (subcategoryLayout.equals("columns")) {
				recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
			} else {
				recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
			}
		} else if (currentSelectedCat != null && search == null) {
			((BaseActivity) getActivity()).showLoader(0);
			// A search fragment also has a non-null empty Category, so the search check here keeps
			// it from loading that category.
			baseApp.getContents(getActivity(), contentListener, currentSelectedCat, forceRefresh);
			categoryLayout = currentSelectedCat.getCategoryLayout();
			if (categoryLayout.equals("columns")) {
				recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
			} else {
				recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
			}
        } else if (!TextUtils.isEmpty(search)) {
            ((BaseActivity) getActivity()).showLoader(0);
            baseApp
                    .getContentBySearch(getActivity(), searchListener, search, forceRefresh);
        }
	}

	/**
	 * Transform string categoryLayout in int
	 */
	public int getCurrentCategoryLayout(Category category) {
		// Maps the layout name to the adapter's int code: null, empty or "preview" gives
		// TYPE_CONTENT, "list" gives TYPE_LIST, and any other name, such as "columns", gives TYPE_COLUMN.
		if (category == null || category.getCategoryLayout().isEmpty()) {
			return RecyclerContentAdapter.TYPE_CONTENT;
		}

		switch (category.getCategoryLayout()) {
			case "preview":
				return RecyclerContentAdapter.TYPE_CONTENT;
			case "list":
				return RecyclerContentAdapter.TYPE_LIST;
		}

		return RecyclerContentAdapter.TYPE_COLUMN;
	}

	/**
	 * Adapter position of the top child, kept by the scroll listener and read when scrolling
	 * stops.
	 */
	int firstVisibleItem;
	/**
	 * Track whether the user is dragging and whether the list is idle, from the last scroll state
	 * change.
	 */
	boolean scrollingHasStarted;
	boolean scrollingHasEnded;

	/**
	 * Scrolla la lista alla data selezionata
	 */
	public void onEvent(final CalendarFilterAppliedEvent event) {
		// Stops the scroll listener from posting dates back while this method scrolls the list.
		scrollEnabled = false;
		int position = 0;
		// Index of the first event on the event's yyyyMMdd date; if none matches it ends at the
		// list size.
		for (Content c : listContents) {
			if (c instanceof ContentEvent) {
				if (event.mDate.equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd"))) {
					break;
				}
			}
			position++;
		}
		final int finalPositionFirstElement = position;
		// The current top position, used to choose between a smooth scroll and a jump.
		final int actualPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
		// When the chosen date is today, the first event that has not ended or started yet is used
		// instead, as in fillList.
		boolean calendarFilterApplied = event.mDate.equals(lorvimexUtils.getSimpleDate(System.currentTimeMillis(), "yyyyMMdd"));
		int positionFirstElementSameDay = 0;
		int pos = 0;
		boolean found = false;
		if (calendarFilterApplied) {
			for (Content c : listContents) {
				if (c instanceof ContentEvent) {
					if (event.mDate.equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd"))) {
						if ((((ContentEvent) c).getEnd_date() != 0l && ((ContentEvent) c).getEnd_date() > System.currentTimeMillis()) || (((ContentEvent) c).getDate() > System.currentTimeMillis())) {
							positionFirstElementSameDay = pos;
							found = true;
							break;
						}
					}
				}
				pos++;
			}
		}

		final int finalPositionFirstElementSameDay = (found) ? positionFirstElementSameDay : finalPositionFirstElement;
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Short distances animate: from position 8 to 20 the gap is 12, under 15, so it
				// scrolls smoothly if allowed; to 40 it jumps straight there.
				if (Math.abs(finalPositionFirstElementSameDay - actualPosition) < 15 && event.mSmoothScrollEnabled) {
					recyclerView.smoothScrollToPosition(finalPositionFirstElementSameDay);
				} else {
					if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
						((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(finalPositionFirstElementSameDay, 0);
					}
				}
			}
		});
	}

	/**
	 * Intercetta l'evento di SubcategoryFilterEvent
	 */
	public void onEvent(final SubcategoryFilterEvent event) {
		// The subcategory becomes the current category too, so sorting and layout follow it;
		// HomeActivity is told before the reload.
		this.subcategory = event.mCategory;
        this.currentSelectedCat = subcategory;
		if (getBaseActivity() instanceof  HomeActivity) {
			((HomeActivity) getBaseActivity()).setCurrentSubcategory(subcategory);
		}
		refreshData(false, event.mCategory);
	}

	/**
	 * Name-sorted contents waiting for a location after the permission screen.
	 */
	List<Content> tempGpsContents;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_LIST_DETAIL with RESULT_OK rebuilds the adapter from listContents. Every other
        // result, including LOCATION_PERMISSION_REQUEST, goes to super.
        if (requestCode == HomeActivity.REQUEST_LIST_DETAIL && resultCode == Activity.RESULT_OK) {
            recyclerView.setAdapter(new RecyclerContentAdapter((HomeActivity) getActivity(), listContents,
                    getCurrentCategoryLayout(currentSelectedCat),
                    currentSelectedCat.get_sort() == SortTypes.distance, fromMap, enableDateHeader));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Whatever the permission screen returned, a location is requested and tempGpsContents is
        // re-sorted when it arrives.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            updateUserLocation();
        }
    }

	/**
	 * Asks the activity for a fresh location and rebuilds the adapter from tempGpsContents sorted
	 * by distance from it; does nothing once detached.
	 */
	public void updateUserLocation() {
		getBaseActivity().updateUserLocation(new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if (getActivity() == null) return; //failsafe
				lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "nuova posizione utente ottenuta...riaggiorna le liste...");
				recyclerView.setAdapter(new RecyclerContentAdapter((HomeActivity) getActivity(), lorvimexUtils.sortContentByKey(tempGpsContents, location, currentSelectedCat.get_sort(), SortDirections.ASC), true, ListFragment.this.getCurrentCategoryLayout(currentSelectedCat), fromMap));
			}
		});
	}
}
