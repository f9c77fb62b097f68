/*
 * Searches for addresses by text and hands the chosen one to the hosting activity. Recent
 * addresses are loaded in onCreate and shown under a header while the query is empty; typing
 * schedules performSearch 500 ms after the last keystroke, and queries of three or more characters
 * are geocoded off the main thread while the list shows its progress state. Picking a result, or
 * the point-on-map header item, reports through OnSearchResultListener. The query text and current
 * results are saved with the instance state and restored in onCreate and onActivityCreated.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.db.RecentAddress;
import com.tx.passenger.location.Geocoder;
import com.tx.passenger.location.LocationValidator;
import com.tx.passenger.rx.funcs.RecentAddressToAddressFunc;
import com.tx.passenger.ui.adapters.SearchAdapter;
import com.tx.passenger.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AddressSearchFragment extends ListFragment implements
		SearchView.OnQueryTextListener, SearchAdapter.OnSuggestListener {

	public static final String TAG = AddressSearchFragment.class.getSimpleName();

    /**
     * The hosting activity must implement this; pointOnMap and onListItemClick cast getActivity()
     * without checking.
     */
    public interface OnSearchResultListener {
        void onSearchResult(Address address);
    }

    /**
     * Header above the list, visible only while recents are shown.
     */
    LinearLayout headerView;
    TextView recentsEmptyTextView;
    @Inject
	Geocoder geocoder;

    @Inject
    LocationValidator locationValidator;

	/**
	 * Created in onCreateOptionsMenu; hideKeyboard and onSaveInstanceState use it and need the
	 * menu to exist.
	 */
	private SearchView searchView;

	private SearchAdapter adapter;

	/**
	 * Initial search text from arguments or saved state; it only seeds the search view in
	 * setupSearchView.
	 */
	private String query;

	/**
	 * The latest geocode request; performSearch unsubscribes it before each new search.
	 */
	private Subscription searchSubscription;

	/**
	 * Filled from the recents query in onCreate; it may still be null when shown, which
	 * updateResults treats as an empty list.
	 */
	List<Address> recentAddresses;

	/**
	 * A null address gives an empty query, which makes the fragment open on recents.
	 */
	public static AddressSearchFragment newInstance(Address address) {
		AddressSearchFragment fragment = new AddressSearchFragment();
		Bundle args = new Bundle();
		args.putString("ARG_QUERY",
					   address != null ? Strings.valueOrDefault(address.toString(), "") : "");
		fragment.setArguments(args);
		return fragment;
	}

	void pointOnMap() {
	    // A new, blank Address is passed instead of a search result.
	    hideKeyboard();
		((AddressSearchFragment.OnSearchResultListener) getActivity()).onSearchResult(new Address());
	}

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The stored recent addresses are mapped to Address objects and kept in recentAddresses
        // for the empty-query view.
        RecentAddress.getAll().map(new RecentAddressToAddressFunc()).subscribe(new Action1<List<Address>>() {
            @Override
            public void call(List<Address> addresses) {
                recentAddresses = addresses;
            }
        });
		// Saved state holds the text last typed, the arguments the starting text.
		if (savedInstanceState != null) {
			query = savedInstanceState.getString("ARG_QUERY");
		} else {
			query = getArguments().getString("ARG_QUERY");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		App.get(getActivity()).inject(this);
        View view = getLayoutInflater(savedInstanceState).inflate(
                                            R.layout.header_address_search, null, false);
        ButterKnife.inject(this, view);
		setEmptyText(getString(R.string.no_data_to_display));
        // The header is added as a non-selectable item at list position 0, so onListItemClick
        // reads items through getItemAtPosition, which accounts for it.
        getListView().addHeaderView(view, null, false);
		setListShown(true);
		setHasOptionsMenu(true);
		adapter = new SearchAdapter(getActivity(), this);
		setListAdapter(adapter);
		// Saved results are shown only when the saved query is not empty; an empty one falls back
		// to recents with the header.
		if (savedInstanceState != null) {
			ArrayList<Address> results =
					savedInstanceState.getParcelableArrayList("state_results");
			if (!Strings.isEmpty(query)) {
				updateResults(results, false);
			} else {
				updateResults(recentAddresses, true);
			}
		} else {
            updateResults(recentAddresses, true);
		}
	}

	/**
	 * Runs the search posted by scheduleSearch, dropping it if the fragment no longer has an
	 * activity.
	 */
	private final Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() != null) {
				String query = (String) msg.obj;
				performSearch(query);
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the search view's text lets onCreate restore the last typed query; the cast below
		// needs the adapter's list to be an ArrayList.
		outState.putString("ARG_QUERY", searchView.getQuery().toString());
		outState.putParcelableArrayList("state_results", (ArrayList<Address>) adapter.getAddresses());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// A search still waiting out its 500 ms is dropped when the fragment stops.
		searchHandler.removeMessages(100);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
		setupSearchView(menu);
	}

	private void setupSearchView(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.action_search_title));
        // The view opens expanded with the saved text set quietly; an empty query drops focus, and
        // the listener is attached last so setup alone starts no search.
        searchView.setIconified(false);
        setQueryQuietly(query);
        if (Strings.isEmpty(query)) {
            searchView.clearFocus();
        }
		searchView.setOnQueryTextListener(this);
	}

    /**
     * Detaching the listener around setQuery keeps onQueryTextChange, and so scheduleSearch, from
     * firing for text set by code.
     */
    private void setQueryQuietly(String s) {
        searchView.setOnQueryTextListener(null);
        searchView.setQuery(s, false);
        searchView.setOnQueryTextListener(this);
    }

	/**
	 * A null list is shown as empty; header selects recents mode, where the empty-recents label
	 * appears only if the list is empty.
	 */
	private void updateResults(List<Address> addresses, boolean header) {
        if (addresses == null) {
            addresses = new ArrayList<Address>();
        }
        headerView.setVisibility(header ? View.VISIBLE : View.GONE);
		adapter.setAddresses(addresses, header);
        if (header) {
            recentsEmptyTextView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
        }
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		hideKeyboard();
		Address address = (Address) l.getItemAtPosition(position);
		((AddressSearchFragment.OnSearchResultListener) getActivity()).onSearchResult(address);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		performSearch(query);
		return false;
	}

	private void performSearch(String query) {
		// A newer query drops the answer still pending for an older one.
		if (searchSubscription != null) {
			searchSubscription.unsubscribe();
		}
		// Example: an empty query shows recents under the header, two characters such as "ab" show
		// an empty list without it, and "abc" or longer is geocoded.
		if ((Strings.isEmpty(query) || query.length() < 3)) {
			setListShown(true);
            if (Strings.isEmpty(query)) {
                updateResults(recentAddresses, true);
            } else {
                updateResults(null, false);
            }
		} else {
			// The list is hidden behind its progress state during the lookup; finallyDo shows it
			// again on success or error, and bindFragment routes the result back to this fragment.
			setListShown(false);
			searchSubscription = AndroidObservable.bindFragment(this, Observable.from(query)
					.flatMap(new Func1<String, Observable<List<Address>>>() {
						@Override
						public Observable<List<Address>> call(String address) {
							return geocoder.getFromLocationName(address);
						}
					})
					.subscribeOn(Schedulers.io()))
					.finallyDo(new Action0() {
                        @Override
                        public void call() {
                            setListShown(true);
                        }
                    })
					.subscribe(new Action1<List<Address>>() {
								@Override
								public void call(List<Address> addresses) {
                                   updateResults(addresses, false);
								}
							},
							new ErrorHandler(getActivity(), "Geocode", TAG));
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		scheduleSearch(newText);
		return false;
	}

	// Searching starts only after typing has paused
	private void scheduleSearch(String query) {
		// Each keystroke replaces the pending message, so only text left unchanged for 500 ms is
		// searched.
		searchHandler.removeMessages(100);
		Message msg = searchHandler.obtainMessage(100, query);
		searchHandler.sendMessageDelayed(msg, 500);
	}

	@Override
	public void onSuggestClick(Address suggest) {
		// The suggestion text plus a trailing space is set without scheduling a search.
		setQueryQuietly(suggest.toString() + " ");
	}
}
