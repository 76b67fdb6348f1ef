/*
 * Runs a hotel search in the background and lists the results, with map, filter and sort actions
 * in the tab bar. onResume starts AsyncSearchRequest when no result is held yet; otherwise it
 * reapplies the sort and grading filter and binds the list again. onPostExecute stores the result,
 * keeps a copy in _resultsOriginal, updates or creates the adapter and binds the list.
 * doSortingAndFiltering always starts from that copy and writes its output into _result.results,
 * so the copy is the unfiltered base for every later sort or filter. onPause saves the list state
 * and cancels a search still running, and tapping a row records its position and opens the hotel's
 * details.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.foound.widget.AmazingListView;
import com.readystatesoftware.maps.TapControlledMapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.AccommodationSearchAdapter;
import za.co.cyrivel.bookingapp.classes.AnalyticsWrapper;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.IFilterListener;
import za.co.cyrivel.bookingapp.interfaces.ISortListener;
import za.co.cyrivel.bookingapp.interfaces.IStateHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchResult;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

@SuppressLint("ValidFragment")
public class HotelResultFragment extends BaseFragment implements IStateHandler, ISortListener
{
    public static class Exchanger
    {
        public static TapControlledMapView mMapView;
    }

    /**
     * Filled from getSavedState on every pause, and cleared by resetSavedStateBundle,
     * restoreSavedState and a filter change.
     */
    private Bundle _savedBundle;
    private AmazingListView lvSearchResults;
    private LayoutInflater _inflater;
    private AccommodationSearchResult _result;
    /**
     * A shallow copy of the full result list, made after each non-empty search, so filtering can
     * always go back to every item.
     */
    private ArrayList<AccommodationItem> _resultsOriginal;

    /**
     * Index of the last row tapped, with -1 when none has been. It is handed to the adapter, used
     * to scroll the list back on rebind, and saved in the state bundle.
     */
    private int _yScollPosition = -1;

    private AccommodationSearchAdapter _adapter;
    private ViewPager _viewPager;

    /**
     * The comparator recognises name, distance, price_asc, price_desc, rating and special; any
     * other value compares all items as equal.
     */
    private String _sortBy = "price_asc";
    /**
     * A comma-separated list of ratings, where an empty string means no filter. For example "4,5"
     * keeps only items whose Rating reads as 4 or 5.
     */
    private String _gradingFilter = "";

    private AccommodationSearchRequest _searchRequest = null;

    /**
     * Kept so onPause can cancel a search that is still running.
     */
    private AsyncSearchRequest _searchTask;

    /**
     * A new timer is started in each onPreExecute; it is told the search finished only when the
     * task was not cancelled.
     */
    private AnalyticsWrapper.EventTimer eventTimer;

    public void resetSavedStateBundle()
    {
        _savedBundle = null;
    }

    public void setSavedStatedBundle(Bundle bundle)
    {
        _savedBundle = bundle;
    }

    public HotelResultFragment()
    {

    }

    /**
     * Stores the request and saves it, except for nearby-tonight searches and those opened from an
     * entity.
     */
    public HotelResultFragment(AccommodationSearchRequest searchRequestItem)
    {
        _searchRequest = searchRequestItem;

        if (!_searchRequest.isNearbyAndTonight && !_searchRequest.isFromEntity)
            _searchRequest.save();
    }

    public AccommodationSearchRequest getSearchRequest()
    {
        return _searchRequest;
    }

    public AccommodationSearchAdapter getSearchAdapter()
    {
        return _adapter;
    }

    class AsyncSearchRequest extends AsyncTask<Integer, Integer, AccommodationSearchResult>
    {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute()
        {
            // this is called just before running the task
            Functions.writeLog("HOTEL_SEARCH", "PRE-EXEC");

            eventTimer = AnalyticsWrapper.EventTimer.getInstance(getActivity(), "hotels", "search", null);
            eventTimer.startTiming();

            // The dialog is created only when this task holds none; it is dismissed and cleared on
            // completion, and dismissed on cancel.
            if (progress == null)
            {
                progress = new ProgressDialog(getActivity());
                progress.setCancelable(true);
                progress.show();
            }
        }

        @Override
        protected AccommodationSearchResult doInBackground(Integer... params)
        {
            Functions.writeLog("HOTEL_SEARCH", "BACKGROUND");
            // initiate the search
            AccommodationHandler handler = new AccommodationHandler(getActivity());
            // Runs off the main thread, using the fragment's shared _searchRequest.
            return handler.getResultsFromSearch(_searchRequest);
        }

        @Override
        protected void onPostExecute(AccommodationSearchResult result)
        {
            // A cancelled task's result is dropped entirely; onCancelled dismisses its progress
            // dialog.
            if (!isCancelled())
            {
                Functions.writeLog("HOTEL_SEARCH", "POST-EXEC");
                // add the new results to the list of results
                if (_result != null && _result.results != null)
                {
                    // When a result with a list is already held, the new items are appended to it
                    // and the rest of the new result object is dropped.
                    _result.results.addAll(result.results);
                    Functions.writeLog("HOTEL_SEARCH", "DATASET UPDATED");
                }
                // first time results
                else
                {
                    _result = result;
                    Functions.writeLog("HOTEL_SEARCH", "DATASET CREATED");
                }

                // The copy is refreshed only when there are items, so an empty result leaves
                // _resultsOriginal as it was, which is null on the first search.
                if (_result != null && _result.results != null && _result.results.size() > 0)
                    _resultsOriginal = (ArrayList<AccommodationItem>) _result.results.clone();

                if (progress != null)
                {
                    progress.dismiss();
                    progress = null;
                }

                // The adapter is created once and reused afterwards; restoreSavedState can also
                // create it.
                if (_adapter == null)
                    _adapter = new AccommodationSearchAdapter(getActivity(), _searchRequest, _result);
                else
                    _adapter.setSearchResult(_result);

                bindList();

                Functions.writeLog("HOTEL_SEARCH", "NOTIFY DATASET CHANGED");

                eventTimer.notifyFinished();
            }
        }

        @Override
        protected void onCancelled()
        {
            // The dialog is dismissed but the field keeps its reference.
            super.onCancelled();
            if (progress != null)
                progress.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _inflater = inflater;
        _v = inflater.inflate(R.layout.fragment_hotels_result_list, container, false);

        lvSearchResults = (AmazingListView) _v.findViewById(R.id.lvSearchResults);

        return _v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Functions.writeLog("ON PAUSE", "HERE");
        // The bundle is taken on every pause, so it reflects the list and scroll position at the
        // moment the user left.
        _savedBundle = getSavedState();
        // Cancelling here skips onPostExecute, so _result stays null and onResume starts the
        // search again rather than a second one.
        if (_searchTask != null && _searchTask.getStatus().equals(AsyncTask.Status.RUNNING))
            _searchTask.cancel(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Functions.writeLog("RESUME", "RESUMING");

        // Without a search request there is nothing to show, so the screen pops itself.
        if (_searchRequest == null)
            _fragController.popBackStack();
        else
        {
            // The filter screen only stores _gradingFilter, so a new filter takes effect here when
            // this fragment resumes and doSortingAndFiltering runs.
            if (_result == null)
            {
                Functions.writeLog("RESUME", "RUNNING TASK");
                _searchTask = new AsyncSearchRequest();
                _searchTask.execute(0);
            }
            else
            {
                Functions.writeLog("RESUME", "BINDING DATA");
                doSortingAndFiltering();
                bindList();
            }

            setTabBarItemsByPosition();
            setScreenTitle();
        }
    }

    private void bindList()
    {
        // The selected index is handed to the adapter before it is attached, so the first draw
        // already shows it.
        _adapter.setSelectedIndex(_yScollPosition);
        lvSearchResults.setAdapter(_adapter);

        // view shown while the list is loading
        View loadingView = _inflater.inflate(R.layout.view_listview_loading, null);
        lvSearchResults.setLoadingView(loadingView);

        lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
            {
                // remember the selected position
                _yScollPosition = position;

                // push in new content
                HotelDetailsFragment hdf = new HotelDetailsFragment((AccommodationItem) _adapter.getItem(position), _searchRequest, _result.SessionId);
                hdf.setController(_fragController);
                hdf.setContext(getActivity());
                _fragController.updateContentFragment(hdf, true);
            }
        });

        // restore scroll position
        lvSearchResults.post(new Runnable()
        {
            @Override
            public void run()
            {
                Functions.writeLog("HOTEL_SEARCH", "SETTING SELECTION");
                lvSearchResults.setSelection(_yScollPosition);
            }
        });
        // The empty view is shown in place of the list when the adapter has no rows.
        lvSearchResults.setEmptyView(_v.findViewById(R.id.empty_view));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The controller may not be set yet when the fragment attaches; when it is, the icons from
        // the previous screen are cleared before onResume adds this screen's own.
        if (_fragController != null)
        {
            _fragController.getTabBar().removeLeftIcon();
            _fragController.getTabBar().removeMainButton();
        }
    }

    private void setScreenTitle()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
        // The title is the city name, a line break, then the check-in and check-out dates in the
        // same pattern the confirmation screen uses.
        String titleString = _searchRequest.city.CityName + "\n" + dateFormat.format(_searchRequest.checkinDate) + " - " + dateFormat.format(_searchRequest.checkoutDate);
        setCustomTitle(titleString);
    }

    private void setTabBarItemsByPosition()
    {
        _fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_map, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The map opens only when rows are showing, and it gets the adapter's result,
                // which holds the current sorted and filtered list.
                if (_adapter.getCount() > 0)
                {
                    MapFragment mf = new MapFragment();
                    mf.setController(_fragController);
                    mf.setParentFragment(HotelResultFragment.this);
                    mf.setSearchResult(_adapter.getResult());
                    _fragController.updateContentFragment(mf, true);
                }
            }
        });

        _fragController.getTabBar().setActionButtons(R.drawable.ico_tab_bar_filter, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_adapter.getCount() > 0)
                {
                    HotelFilterFragment hff = new HotelFilterFragment();
                    hff.setController(_fragController);
                    hff.setGradingFilterDefault(_gradingFilter);
                    // Only the grading string is kept, and the saved bundle is cleared. The new
                    // filter is applied on the next resume.
                    hff.setOnFilterChangedListener(new IFilterListener()
                    {
                        @Override
                        public void setFilterBundle(Bundle bundle)
                        {
                        }

                        @Override
                        public void setRequestFilter(ArrayList<Integer> typeFilters, String gradingFilter)
                        {
                            _savedBundle = null;

                            _gradingFilter = gradingFilter;
                        }
                    });
                    _fragController.updateContentFragment(hff, true);
                }
            }
        }, R.drawable.ico_tab_bar_sort, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (_adapter.getCount() > 0)
                        {
                            HotelSortFragment hsf = new HotelSortFragment();
                            hsf.setController(_fragController);
                            hsf.setSelectedByText(_sortBy);
                            hsf.setOnSortItemSelected(new ISortListener()
                            {
                                @Override
                                public void onSortOrderSelection(String orderby)
                                {
                                    // The sort is applied straight away and applied again when
                                    // this fragment resumes.
                                    _sortBy = orderby;
                                    doSortingAndFiltering();
                                }
                            });
                            _fragController.updateContentFragment(hsf, true);
                        }
                    }
                }
        );
    }

    @Override
    public Bundle getSavedState()
    {
        // Returns null until the adapter holds a result. The bundle stores the result list, the
        // request and the scroll position under fixed keys.
        if (_adapter != null && _adapter.getResult() != null)
        {
            Bundle bundle = new Bundle();
            // This is _result.results, the current filtered and sorted list, not _resultsOriginal.
            bundle.putParcelableArrayList("KEY_RESULT_LIST", _result.results);
            bundle.putParcelable("KEY_REQUEST_ITEM", _searchRequest);
            bundle.putInt("KEY_LIST_SCROLL_Y", _yScollPosition);
            return bundle;
        }

        return null;
    }

    @Override
    public void restoreSavedState(Bundle bundle)
    {
        if (bundle != null)
        {
            // The request and scroll position are read back, and the adapter is built over
            // whatever _result this instance already holds.
            _searchRequest = bundle.getParcelable("KEY_REQUEST_ITEM");
            _yScollPosition = bundle.getInt("KEY_LIST_SCROLL_Y");
            _adapter = new AccommodationSearchAdapter(getActivity(), _searchRequest, _result);

            // invalidate saved bundle
            _savedBundle = null;
        }
    }

    private void doSortingAndFiltering()
    {
        // A new list is built on every call, so _resultsOriginal itself is never reordered or
        // trimmed.
        ArrayList<AccommodationItem> newList = new ArrayList<AccommodationItem>();
        if (!_gradingFilter.equals(""))
        {
            Functions.writeLog("FILTER", _gradingFilter);
            // Each grading is matched against the exact text of String.valueOf(item.Rating), with
            // no trimming, so "4, 5" would match a rating of 4 but not 5.
            List<String> grading = Arrays.asList(_gradingFilter.split(","));
            for (AccommodationItem item : _resultsOriginal)
            {
                if (grading.contains(String.valueOf(item.Rating)))
                    newList.add(item);
            }
        }
        else
        {
            // When there is no original list, the output stays empty.
            if (newList != null && _resultsOriginal != null)
                newList.addAll(_resultsOriginal);
        }

        Functions.writeLog("SORT_DOING", _sortBy);
        // Collections.sort is stable, so items that compare equal keep their order from
        // _resultsOriginal.
        Collections.sort(newList, new Comparator<AccommodationItem>()
        {
            @Override
            public int compare(AccommodationItem lhs, AccommodationItem rhs)
            {
                // name compares titles case-sensitively. price_asc puts the cheapest first and
                // price_desc the dearest first. rating puts the highest first, and special puts
                // promoted items first. For example, Price 800 against 1200 under price_asc gives
                // -1, so 800 comes first.
                if (_sortBy.equals("name"))
                    return lhs.Title.compareTo(rhs.Title);
                else if (_sortBy.equals("distance"))
                {
                    // An item with no location compares equal to every other item, so it stays
                    // where the stable sort leaves it.
                    if (rhs.geoLocation == null || lhs.geoLocation == null)
                        return 0;

                    // Both distances are measured from the current location, which is read again
                    // for each comparison.
                    int rhsD = rhs.geoLocation.distanceTo(Functions.getCurrentLocation(getActivity()));
                    int lhsD = lhs.geoLocation.distanceTo(Functions.getCurrentLocation(getActivity()));

                    // A nearer lhs returns -1 and sorts before rhs, so items come out nearest
                    // first. For example, lhs at 500 and rhs at 2000 gives -1.
                    return rhsD > lhsD ? -1 : rhsD < lhsD ? 1 : 0;
                }
                else if (_sortBy.equals("price_asc"))
                    return lhs.Price > rhs.Price ? 1 : lhs.Price < rhs.Price ? -1 : 0;
                else if (_sortBy.equals("price_desc"))
                    return lhs.Price > rhs.Price ? -1 : lhs.Price < rhs.Price ? 1 : 0;
                else if (_sortBy.equals("rating"))
                    return lhs.Rating > rhs.Rating ? -1 : lhs.Rating >= rhs.Rating ? 0 : 1;
                else if (_sortBy.equals("special"))
                {
                    // Items with a promotion come first; two with the same flag compare as equal.
                    if (rhs.Has_Promo && !lhs.Has_Promo)
                        return 1;
                    else if (lhs.Has_Promo && !rhs.Has_Promo)
                        return -1;
                    else
                        return 0;
                }
                else
                    return 0;
            }
        });

        // The held result now carries the filtered and sorted list; getSavedState and the map read
        // this list.
        _result.results = newList;
        _adapter.setSearchResult(_result);
    }

    @Override
    public void onSortOrderSelection(String orderby)
    {

        // The fragment's own sort callback only logs; sort changes arrive through the listener set
        // on HotelSortFragment.
        Functions.writeLog("SORT", _sortBy);

    }
}
