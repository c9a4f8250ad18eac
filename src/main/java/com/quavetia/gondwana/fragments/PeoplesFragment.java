package com.quavetia.gondwana.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.PeoplesAdapter;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.utils.NetworkCheckingClass;

import fragment.callbacks.PeoplesDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists people from the "peoples" node in pages ordered by key. Typed text filters the loaded
 * people in memory, and a submitted query runs a name-prefix search on the database. It requires a
 * logged-in session.
 */
public class PeoplesFragment extends Fragment {

	public final String TAG = PeoplesFragment.class.getSimpleName();
	public DatabaseReference peoplesRef;
	public String lastKey;
	/** True while a page query is unanswered; the scroll listener then asks for no other. */
	public boolean loading;
	public RecyclerView recyclerView;
	public PeoplesAdapter adapter;
	public List<Peoples> peoples;
	public View emptyView;
	public ProgressBar progressBar;
	public SwipeRefreshLayout swipeRefreshLayout;
	public Context context;


	public PeoplesFragment() {
		// Required public empty constructor
	}

	public static PeoplesFragment getInstance() {
		return new PeoplesFragment();
	}

	/**
	 * Does nothing without a network, not even showing progress. startAt is inclusive, so every
	 * page after the first begins with the previous lastKey. Asking for 21 items therefore gives
	 * 20 new ones: with lastKey "k20" the query returns k20..k40, and k20 is then dropped.
	 */
	public final void loadPage() {
		if (!NetworkCheckingClass.isNetworkAvailable( context )) return;
		loading = true;
		Query query;
		if (lastKey == null) {
			query = peoplesRef.orderByKey().limitToFirst( 21 );
		} else {
			query = peoplesRef.orderByKey().startAt( lastKey ).limitToFirst( 21 );
		}
		final List<Peoples> loadedPeoples = new ArrayList<>();
		showProgress();
		query.addListenerForSingleValueEvent( new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				loading = false;
				if (snapshot != null && snapshot.exists()) {
					for (DataSnapshot postSnapshot : snapshot.getChildren()) {
						Peoples person = Peoples.getInstance( (Map) postSnapshot.getValue() );
						if (person.getId() == null) {
							person.setId( postSnapshot.getKey() );
						}
						loadedPeoples.add( person );
					}

					// beginning with the second page
					// remove the first item from result because it's a repeated item from the previous page
					if (lastKey != null && lastKey.equals( loadedPeoples.get( 0 ).getId() )) {
						Collections.reverse( loadedPeoples );
						loadedPeoples.remove( loadedPeoples.size() - 1 );
						Collections.reverse( loadedPeoples );
					}

					// set last key as the last key in current received page
					if (loadedPeoples.size() == 1) lastKey = loadedPeoples.get( 0 ).getId();
					else if (loadedPeoples.size() > 1) lastKey = loadedPeoples.get( loadedPeoples.size() - 1 ).getId();
					// Nothing new (only the repeated lastKey came back): lastKey is kept, so the
					// next scroll asks from it again.

					// A copy: trimmed, it replaces peoples below (clearing peoples would also clear
					// the same object).
					List<Peoples> lastPeoples = new ArrayList<>( peoples );

					// trim old items from the front of the list once it grows past 40
					int count = 0;
					if (lastPeoples.size() > 40) {
						Collections.reverse( lastPeoples );
						do {
							lastPeoples.remove( lastPeoples.size() - 1 );
							count++;
						} while (lastPeoples.size() / 2 == count);
						Collections.reverse( lastPeoples );
					}


					//finally add new and reduced old list to peoples.

					// A page with nothing new changes nothing.
					if (peoples.size() > 40 && loadedPeoples.size() > 0) {
						peoples.clear();
						peoples.addAll( lastPeoples );
						adapter.notifyDataSetChanged();
					}
					peoples.addAll( loadedPeoples );
					adapter.notifyDataSetChanged();
				}
				// Progress is hidden and the empty view refreshed both after data arrives and
				// after a cancelled query.
				hideProgress( PeoplesFragment.this );
				updateEmptyState();
			}

			@Override
			public void onCancelled(@NonNull DatabaseError databaseError) {
				loading = false;
				hideProgress( PeoplesFragment.this );
				updateEmptyState();
			}
		} );

	}

	public final void showProgress() {
		if (progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE) {
			progressBar.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Static helper taking the fragment.
	 */
	public static void hideProgress(PeoplesFragment fragment) {
		if (fragment.progressBar.getVisibility() == View.VISIBLE) {
			fragment.progressBar.setVisibility( View.INVISIBLE );
		}
	}

	/**
	 * Decides visibility from the full peoples list, not from whatever adapter is showing.
	 */
	public final void updateEmptyState() {
		if (peoples.size() > 0) {
			recyclerView.setVisibility( View.VISIBLE );
			emptyView.setVisibility( View.GONE );
		} else {
			recyclerView.setVisibility( View.GONE );
			emptyView.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without a login it opens AuthActivity and returns no view. All view fields stay null,
		// and no listeners or loading are set up.
		if (!SessionManager.getInstance( getContext() ).isLoggedIn()) {
			startActivity( new Intent( getContext(), AuthActivity.class ) );
			return null;
		}
		View view = inflater.inflate( R.layout.fragment_peoples, container, false );
		context = getContext();
		progressBar = view.findViewById( R.id.progress );
		recyclerView = view.findViewById( R.id.recycler );
		emptyView = view.findViewById( R.id.empty );
		peoplesRef = FirebaseDatabase.getInstance().getReference("peoples");

		SearchView searchView  = view.findViewById(R.id.search);
		SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				if (!query.isEmpty()) {
					searchView.clearFocus();
					if (NetworkCheckingClass.isNetworkAvailable( context )) {
						showProgress();
						peoplesRef.orderByChild("name")
								.startAt(query).endAt(query+"\uf8ff").limitToFirst(21)
								.addListenerForSingleValueEvent( new PeoplesDataListener(PeoplesFragment.this));
					}
				}
				// Returning false lets the SearchView also perform its default action.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Matches name or city as a case-insensitive substring. A null name, or a null
				// city when the name does not match, throws and leaves that person out.
				if (peoples.size() > 0 && newText.length() > 0) {
					ArrayList<Peoples> filteredList = new ArrayList<>();
					for (Peoples person : peoples) {
						try {
							if (person.getName().trim().toLowerCase().contains( newText.trim().toLowerCase() )
									|| person.getCity().trim().toLowerCase().contains( newText.trim().toLowerCase() )) {
								filteredList.add( person );
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					if (filteredList.size() > 0){
						// Shows a new adapter over the filtered copy. peoples itself is never
						// changed by filtering.
						adapter = PeoplesAdapter.getInstance( context, filteredList );
						recyclerView.setAdapter( adapter );
					}else {
						// Nothing matches: the empty view, whatever the full list holds.
						recyclerView.setVisibility( View.GONE );
						emptyView.setVisibility( View.VISIBLE );
					}
				} else if (newText == null || newText.isEmpty() && peoples.size() > 0) {
					searchView.clearFocus();
					adapter = PeoplesAdapter.getInstance( context, peoples );
					recyclerView.setAdapter( adapter );
				}
				return false;
			}
		});
		peoples = new ArrayList<>();
        adapter = PeoplesAdapter.getInstance(getContext(), peoples);
		recyclerView.setLayoutManager( new LinearLayoutManager( container.getContext() ) );
		recyclerView.setAdapter( adapter );
		recyclerView.setHasFixedSize( true );

		swipeRefreshLayout = view.findViewById( R.id.swipe_layout );
		swipeRefreshLayout.setColorSchemeResources( R.color.colorPrimary, R.color.colorPrimaryDark );
		swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing( false );
				loadPage();
			}
		} );
		recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled( recyclerView, dx, dy );
				// Fetches the next page whenever the list can no longer scroll down, but not while
				// a query is in the box: the list then holds search or filter results, and the
				// layout that shows a short result list reports a scroll too. One page query runs
				// at a time.
				if (!loading && !recyclerView.canScrollVertically( 1 ) && searchView.getQuery().length() == 0) {
					loadPage();
				}
			}
		} );
		showProgress();
		loadPage();
		return view;
	}
}
