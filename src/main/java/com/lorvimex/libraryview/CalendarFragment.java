/*
 * Shows a horizontal strip with one entry per calendar day of a category's events, and keeps the
 * host HomeActivity's selected date and filters in step with it. onCreateView builds a listener
 * and asks baseApp for the category's contents. On completion the contents are reduced to one per
 * day, keyed as yyyyMMdd, then sorted by the category's sort settings and bound to a
 * CalendarAdapter. Picking a day, by tap or by a ScrollDateFilterEvent from the EventBus, marks it
 * selected. It then posts either that day's contents to the map or a date filter to the list,
 * depending on HomeActivity.is_in_map.
 */
package com.lorvimex.libraryview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.CalendarAdapter;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.libraryview.event.CalendarFilterAppliedEvent;
import com.lorvimex.libraryview.event.ScrollDateFilterEvent;
import com.lorvimex.libraryview.event.SendContentsToMapFilterEvent;
import com.lorvimex.libraryview.helper.DividerItemDecoration;
import com.lorvimex.libraryview.modifiedLayoutManager.ModifiedGridLayoutManager;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CalendarFragment extends BaseFragment {

    /**
     * Null means nothing is loaded: reloadData skips the request and fillCalendarList returns at
     * once.
     */
    private Category currentSelectedCat;
    private CalendarAdapter calendarAdapter;
    private RecyclerView rvCalendar;
    private ContentsRequestListener contentListener;

    // filtering in home activity
    List<Content> filteredContents = new ArrayList<Content>();
    /**
     * Parallel to filteredContents: index i holds the yyyyMMdd key of the content at index i, so
     * indexOf on a key gives the adapter position.
     */
    List<String> insertedDates = new ArrayList<String>();

    List<Content> allContents = new ArrayList<Content>(); // not filtered
    /**
     * Filled before each SendContentsToMapFilterEvent and cleared right after posting it.
     */
    List<Content> sameDayContents = new ArrayList<Content>(); // filtered by date

    public CalendarFragment() {
    }

    /**
     * The category travels as a Serializable argument and is read back in onCreate.
     */
    public static CalendarFragment newInstance(Category cat) {
        Bundle b = new Bundle();
        b.putSerializable("category", cat);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment has to be created through
        // newInstance.
        if(getArguments().containsKey("category")) {
            currentSelectedCat = (Category) getArguments().getSerializable("category");
        }
        else
            currentSelectedCat = null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means onEvent only receives
        // ScrollDateFilterEvent while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, null);

        rvCalendar = rootView.findViewById(R.id.rv_calendar);

        // Built before reloadData runs, because reloadData hands this listener to
        // baseApp.getContents.
        contentListener = new ContentsRequestListener() {
            @Override
            public void onRequestComplete(List<Content> contents) {
                // The request can finish after the fragment has left its activity; returning here
                // avoids casting a null activity.
                if (getActivity() == null)
                    return;

                ((BaseActivity)getActivity()).hideLoader();

                allContents = contents;
                filteredContents = new ArrayList<Content>();
                insertedDates.clear();
                int elements = contents.size();

                // counter is the last used index, so ++counter appends. For days A, A, B: the
                // first A goes to slot 0, the second overwrites slot 0, and B goes to slot 1,
                // giving two entries. Contents that are not ContentEvent are skipped.
                int counter = -1;

                // keep one content per distinct day
                for (int i = 0; i < elements; ++i) {
                    if (contents.get(i) instanceof ContentEvent) {
                        String date = lorvimexUtils.getSimpleDate(((ContentEvent) contents.get(i)).getDate(), "yyyyMMdd");

                        if(!insertedDates.contains(date)) {
                            filteredContents.add(++counter,contents.get(i));
                            insertedDates.add(counter,date);
                        }
                        else
                        {
                            // A repeated key overwrites that day's slot, so the last content of
                            // each day is the one kept.
                            filteredContents.set(insertedDates.indexOf(date),contents.get(i));
                        }
                    }
                }

                fillCalendarList(filteredContents);
            }

            @Override
            public void onError() {
                if (getActivity() == null) return;
                ((BaseActivity)getActivity()).hideLoader();
            }

            @Override
            public void onProgress(double progress, String operation) {
                if (getActivity() == null) return;
                // Progress is truncated to an int for the loader.
                getBaseActivity().showLoader((int)progress);
            }
        };

        // false asks for contents without forcing a reload; the result arrives later in
        // contentListener.
        reloadData(false);

        return rootView;
    }

    /**
     * Sorts the one-per-day list, binds it to a new adapter and layout, then picks the initial
     * selection and posts the matching map or list filter. It casts every element to ContentEvent,
     * which holds because only ContentEvent items are kept upstream.
     */
    private void fillCalendarList(List<Content> contents) {
        if(currentSelectedCat == null || getActivity() == null || contents == null)
            return;

        // An empty list hides HomeActivity's calendar container and returns; under any other
        // activity it carries on with an empty adapter.
        if(contents.isEmpty()) {
            if (getBaseActivity() instanceof HomeActivity) {
                ((HomeActivity) getBaseActivity()).calendarContainer.setVisibility(View.GONE);
                return;
            }
        }
        else
        {
            if (getBaseActivity() instanceof HomeActivity)
                ((HomeActivity) getBaseActivity()).calendarContainer.setVisibility(View.VISIBLE);
        }

        final List<Content> finalContents = lorvimexUtils.sortContentByKey(contents, currentSelectedCat.get_sort(), currentSelectedCat.get_sortdirection());
        filteredContents = finalContents;
        // Rebuilt after sorting so that insertedDates indexes match the sorted order used by the
        // adapter.
        insertedDates.clear();
        for (Content c : finalContents)
            insertedDates.add(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd"));

        calendarAdapter = new CalendarAdapter((BaseActivity)getActivity(),finalContents , new CalendarAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Select the clicked item
                calendarAdapter.setSelectedIndex(position);
                rvCalendar.smoothScrollToPosition(position);

                calendarAdapter.notifyDataSetChanged();

                // In map mode a tap sends every content of the tapped day from the unfiltered
                // allContents; otherwise it posts a list filter with that day's key.
                if (getBaseActivity() instanceof HomeActivity) {
                    if(((HomeActivity)getBaseActivity()).is_in_map)
                    {
                        // cerco tutti i contenuti della stessa data
                        for(Content c : allContents){
                            if (c instanceof ContentEvent){
                                if(lorvimexUtils.getSimpleDate(((ContentEvent) finalContents.get(position)).getDate(), "yyyyMMdd").equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd")))
                                {
                                    sameDayContents.add(c);
                                }
                            }
                        }

                        // ora sameDayContents contiene tutti i contenuti della stessa data
                        // invio l'evento con tutti i contenuti della stessa data
                        EventBus.getDefault().post(new SendContentsToMapFilterEvent(sameDayContents));

                        sameDayContents.clear();

                    }
                    else {
                        // filter the list by the selected date
                        EventBus.getDefault().post(new CalendarFilterAppliedEvent(
                                lorvimexUtils.getSimpleDate(((ContentEvent) finalContents.get(position)).getDate(),"yyyyMMdd"), true));
                    }

                    ((HomeActivity)getBaseActivity()).setCurrentSelectedDate(((ContentEvent) finalContents.get(position)).getDate());
                }

            }
        });

        calendarAdapter.setHasStableIds(true);

        ModifiedGridLayoutManager gridLayoutManager;

        // Lists of fewer than 3 items use the constructor that takes an extra false flag.
        if(finalContents.size()<3) {
            gridLayoutManager = new ModifiedGridLayoutManager(getActivity() , 1,
                    LinearLayoutManager.HORIZONTAL, false, false);
        } else {
            gridLayoutManager = new ModifiedGridLayoutManager(getActivity(), 1,
                    LinearLayoutManager.HORIZONTAL, false);

        }

        rvCalendar.setLayoutManager(gridLayoutManager);

        rvCalendar.setItemAnimator(new DefaultItemAnimator());

        rvCalendar.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.HORIZONTAL));

        rvCalendar.setAdapter(calendarAdapter);

        // Wall-clock time in milliseconds, compared directly with the events' getDate and
        // getEnd_date values.
        long currentDate = System.currentTimeMillis();

        Content firstCompatibleContent = null;

        // Only a date-sorted list with more than one item looks for the first event starting after
        // now; otherwise firstCompatibleContent stays null.
        if (finalContents.size() > 1 && currentSelectedCat.get_sort().equals(SortTypes.date)) {
            // first event that starts in the future
            for (int i = 0; i < finalContents.size(); ++i) {
                if (finalContents.get(i) instanceof ContentEvent) {
                    if (((ContentEvent) finalContents.get(i)).getDate() > currentDate) {
                        firstCompatibleContent = finalContents.get(i);
                        break;
                    }
                }
            }
        }

        // In map mode the map gets the contents of firstCompatibleContent's day when that exists,
        // otherwise those of the first item's day.
        if (getBaseActivity() instanceof HomeActivity && ((HomeActivity) getBaseActivity()).is_in_map) {

            if (currentSelectedCat.get_sort().equals(SortTypes.date) && firstCompatibleContent != null){

                // cerco tutti i contenuti della stessa data
                for(Content c : allContents){
                    if (c instanceof ContentEvent){
                        if(lorvimexUtils.getSimpleDate(((ContentEvent) firstCompatibleContent).getDate(), "yyyyMMdd").equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd")))
                        {
                            sameDayContents.add(c);
                        }
                    }
                }
            }
            else {

                // cerco tutti i contenuti della stessa data
                for(Content c : allContents){
                    if (c instanceof ContentEvent){
                        if(lorvimexUtils.getSimpleDate(((ContentEvent) finalContents.get(0)).getDate(), "yyyyMMdd").equals(lorvimexUtils.getSimpleDate(((ContentEvent) c).getDate(), "yyyyMMdd")))
                        {
                            sameDayContents.add(c);
                        }
                    }
                }
            }

            // ora sameDayContents contiene tutti i contenuti della stessa data
            // invio l'evento con tutti i contenuti della stessa data
            EventBus.getDefault().post(new SendContentsToMapFilterEvent(sameDayContents));

            sameDayContents.clear();
        }

        if (getBaseActivity() instanceof HomeActivity) {
            // When not coming from the map, the selected date resets to the first item's date.
            // When coming from the map, the earlier selected date is looked up again, and a date
            // missing from the list (-1) leaves the selection as is.
            if(! ((HomeActivity)getBaseActivity()).isEnteringListFromMap()) {
                ((HomeActivity) getBaseActivity()).setCurrentSelectedDate(((ContentEvent) finalContents.get(0)).getDate());
            }
            else
            {
                int position = insertedDates.indexOf(lorvimexUtils.getSimpleDate(((HomeActivity) getBaseActivity()).getCurrentSelectedDate(), "yyyyMMdd"));

                if(position != -1) {
                    calendarAdapter.setSelectedIndex(position);
                    calendarAdapter.notifyDataSetChanged();
                    rvCalendar.scrollToPosition(position);
                    ((HomeActivity) getBaseActivity()).setCurrentSelectedDate(((ContentEvent) finalContents.get(position)).getDate());
                }

            }
        }

        // When not coming from the map and an upcoming event exists, the first event still running
        // or not yet started is selected. That date overrides the one set above and the method
        // returns. For example, with now on day 10 and items [starts day 5, ends day 12; starts
        // day 11], index 0 is picked, and the filter and selected date use day 12, its end date.
        if(finalContents.size()!=0 && getBaseActivity() instanceof HomeActivity && ! ((HomeActivity)getBaseActivity()).isEnteringListFromMap()) {
            if (currentSelectedCat.get_sort().equals(SortTypes.date) && firstCompatibleContent != null) {
                // select the first event that has not ended yet
                for (int i = 0; i < finalContents.size(); ++i) {
                    if (finalContents.get(i) instanceof ContentEvent) {
                        if (((ContentEvent) finalContents.get(i)).getEnd_date() != 0 && ((ContentEvent) finalContents.get(i)).getEnd_date() > currentDate) {
                            calendarAdapter.setSelectedIndex(i);
                            calendarAdapter.notifyDataSetChanged();
                            rvCalendar.scrollToPosition(i);
                            EventBus.getDefault().post(new CalendarFilterAppliedEvent(
                                    lorvimexUtils.getSimpleDate(((ContentEvent) finalContents.get(i)).getEnd_date(),"yyyyMMdd")));
                            ((HomeActivity)getBaseActivity()).setCurrentSelectedDate(((ContentEvent) finalContents.get(i)).getEnd_date());
                            return;
                        }
                        else
                        if (((ContentEvent) finalContents.get(i)).getDate() > currentDate) {
                            calendarAdapter.setSelectedIndex(i);
                            calendarAdapter.notifyDataSetChanged();
                            rvCalendar.scrollToPosition(i);
                            EventBus.getDefault().post(new CalendarFilterAppliedEvent(
                                    lorvimexUtils.getSimpleDate(((ContentEvent) finalContents.get(i)).getDate(),"yyyyMMdd")));
                            ((HomeActivity)getBaseActivity()).setCurrentSelectedDate(((ContentEvent) finalContents.get(i)).getDate());
                            return;
                        }
                    }
                }
            }
            else {
                    // Without an upcoming event in a date-sorted list, the list is filtered by the
                    // first item's day.
                    EventBus.getDefault().post(new CalendarFilterAppliedEvent(
                            lorvimexUtils.getSimpleDate(((ContentEvent)finalContents.get(0)).getDate(),"yyyyMMdd")));
            }

        }

    }

    /**
     * Refreshes the HomeActivity menu with the same flag, then shows the loader at 0 and requests
     * the contents. Results come back through contentListener, which must already exist.
     */
    private void reloadData(boolean forceReload) {

        if (getActivity() == null) return;

        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).refreshMenu(forceReload);

        if(currentSelectedCat != null) {
            ((BaseActivity)getActivity()).showLoader(0);
            baseApp.getContents(getActivity(), contentListener, currentSelectedCat,forceReload);
        }

    }


    /**
     * The EventBus delivers ScrollDateFilterEvent here by the onEvent method name. event.date is
     * matched against the yyyyMMdd keys, so it has to use that format. The cast to HomeActivity
     * expects that host.
     */
    public void onEvent(ScrollDateFilterEvent event){

        if(filteredContents != null && !filteredContents.isEmpty()) {

            int position = insertedDates.indexOf(event.date);

            if (position != -1) {
                calendarAdapter.setSelectedIndex(position);
                calendarAdapter.notifyDataSetChanged();

                rvCalendar.smoothScrollToPosition(position);
                ((HomeActivity) getBaseActivity()).setCurrentSelectedDate(((ContentEvent) filteredContents.get(position)).getDate());
            }
        }
    }

    /**
     * Check if scroll is at last item visible
     * @return true if the last item is visible
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)rvCalendar.getLayoutManager();
        // Adding 1 turns the zero-based index into a count: with 5 items and the last visible
        // index 4, pos is 5 and 5 >= 5 gives true.
        int pos = layoutManager.findLastVisibleItemPosition()+1;
        int numItems = rvCalendar.getAdapter().getItemCount();
        return (pos >= numItems);
    }

}
