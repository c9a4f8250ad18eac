package com.quavetia.gondwana.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.NewPostActivity;
import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.models.Feeds;
import com.quavetia.gondwana.utils.NetworkCheckingClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Firestore "Feeds" collection newest first in pages of 12, loaded only for a logged-in
 * session. Scrolling to the end fetches the next page.
 */
public class WelcomeFragment extends Fragment {

	public ProgressBar progressBar;

	public FirebaseFirestore firestore;

	public DocumentSnapshot lastDocument;
	public Boolean isFirstPage = true;

	public FeedRecyclerAdapter adapter;
	public List<Feeds> feeds;
	public SessionManager sessionManager;
	public SwipeRefreshLayout swipeRefreshLayout;
	/** One listener per loaded page, removed when the feed starts over. */
	public List<ListenerRegistration> registrations = new ArrayList<>();

	/**
	 * Removes the page listeners and resets the cursor and the first-page flag, so the next load
	 * starts from the newest posts and replaces the list.
	 */
	public final void startOver() {
		for (ListenerRegistration registration : registrations) registration.remove();
		registrations.clear();
		lastDocument = null;
		isFirstPage = true;
	}

	/**
	 * Returns without querying when offline or logged out. In that case the progress bar a caller
	 * made visible stays visible.
	 */
	public final void loadFeeds(){
		if(!NetworkCheckingClass.isNetworkAvailable( getContext() )) return;

		Query query;

		if (sessionManager.isLoggedIn() ){
			if (lastDocument == null) {
				query = firestore.collection( "Feeds" ).orderBy( "timestamp", Query.Direction.DESCENDING ).limit( 12 );
			} else {
				// startAfter excludes lastDocument itself, so pages do not overlap.
				query = firestore.collection( "Feeds" ).orderBy( "timestamp", Query.Direction.DESCENDING )
						.startAfter( lastDocument )
						.limit( 12 );
			}
			// A snapshot listener stays attached and runs again whenever this page's results
			// change, not only once.
			final DocumentSnapshot pageCursor = lastDocument;
			registrations.add( query.addSnapshotListener( (snapshot, error) -> {
				if (error != null) Toast.makeText( getContext(), error.getMessage(), Toast.LENGTH_SHORT ).show();
				if (snapshot != null && !snapshot.isEmpty()) {
					// The first result after a refresh or a fresh start replaces the list instead
					// of adding to it.
					if (isFirstPage) feeds.clear();
					// The last document of the newest page's snapshot becomes the cursor for the
					// next page; an earlier page's listener, run again by a change, leaves it.
					if (pageCursor == lastDocument) lastDocument = snapshot.getDocuments().get( snapshot.size() - 1 );

					List<Feeds> addedFeeds = new ArrayList<>();
					for (DocumentChange documentChange : snapshot.getDocumentChanges()) {
						Feeds model = Feeds.getInstance( documentChange );

						// contains compares with Feeds.equals, so an equal model is not added
						// twice; an edited post replaces the equal one held. A post leaving this
						// page (deleted, or moved on to the next page by a newer one) is never added.
						if (!feeds.contains( model ) && documentChange.getType() != DocumentChange.Type.REMOVED) {
							feeds.add( model );
							addedFeeds.add( model );
						} else if (documentChange.getType() == DocumentChange.Type.MODIFIED) {
							feeds.set( feeds.indexOf( model ), model );
						}

						// keep only this snapshot's newly added items once the list grows past 24
						if (feeds.size() > 24) {
							feeds.clear();
							feeds.addAll( addedFeeds );
						}
						adapter.notifyDataSetChanged();
					}
					isFirstPage = false;
				}
				// Hides the progress bar on every callback, including errors and empty results.
				progressBar.setVisibility( View.GONE );
			} ) );
		}
	}

	public WelcomeFragment() {
		// Required empty public constructor
	}

	public static WelcomeFragment getInstance() {
		return new WelcomeFragment();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate( R.layout.fragment_welcome, container, false );
		progressBar = view.findViewById( R.id.blog_progress );
		firestore = FirebaseFirestore.getInstance();
		sessionManager = SessionManager.getInstance(getContext());
		feeds = new ArrayList<>();

        adapter = new FeedRecyclerAdapter( feeds );
		swipeRefreshLayout = view.findViewById( R.id.swipe_layout );
		swipeRefreshLayout.setColorSchemeResources( R.color.colorPrimary, R.color.colorPrimaryDark );
		swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets the cursor and the first-page flag so the next load starts from the
				// newest posts and replaces the list.
				swipeRefreshLayout.setRefreshing( false );
				progressBar.setVisibility( View.VISIBLE );
				feeds.clear();
				adapter.notifyDataSetChanged();
				startOver();
				loadFeeds();

			}
		} );

		RecyclerView feedListView = view.findViewById( R.id.blog_list_view );
		feedListView.setLayoutManager(new LinearLayoutManager( container.getContext() ));
        feedListView.setAdapter( adapter );
        feedListView.setHasFixedSize( true );
        // feeds was just created, so this always runs on view creation.
        if (feeds.isEmpty()){
            progressBar.setVisibility( View.VISIBLE );
            loadFeeds();
        }

		feedListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled( recyclerView, dx, dy );
				if (!recyclerView.canScrollVertically( 1 )) {
					progressBar.setVisibility( View.VISIBLE );
					loadFeeds();
				}

			}
		} );

		view.findViewById( R.id.post_write_hint ).setOnClickListener(
				v -> startActivity( new Intent( getContext(), NewPostActivity.class ) ) );

		return view;
	}

	@Override
	public void onDestroyView() {
		// The page listeners go with the view; a new view starts again from the newest posts.
		startOver();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
