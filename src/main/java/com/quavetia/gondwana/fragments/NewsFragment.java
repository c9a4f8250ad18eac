/*
 * Shows a list of articles from a parsed feed, with a hidden banner ad row at every twelfth
 * position. On create it starts a parse with this fragment as the FeedResponse, or, offline, hands
 * cached articles straight to onParseSuccess. onParseSuccess refills the items list shared with
 * the adapter, inserts the AdViews and starts loadBannerAt, which loads one banner at a time. The
 * lifecycle callbacks pause, resume and destroy every AdView held in items.
 */
package com.quavetia.gondwana.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.ArticlesAdapter;
import com.quavetia.gondwana.backupUtils.AppFileManager;
import com.quavetia.gondwana.connect.FeedResponse;
import com.quavetia.gondwana.models.Articles;
import com.quavetia.gondwana.utils.FeedParser;
import com.quavetia.gondwana.utils.NetworkCheckingClass;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements FeedResponse {

	public final String TAG = NewsFragment.class.getSimpleName();
	public static final int ITEMS_PER_AD = 12;
	public List<Object> items;
	public ArticlesAdapter adapter;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeRefreshLayout;
	public ProgressBar progressBar;

	/**
	 * Loads the banner at position, and from its listener the one ITEMS_PER_AD further on, whether
	 * that load succeeded or failed, so banners load one after another in list order. The chain
	 * ends at the first position past the end of items. A position inside the list that holds no
	 * AdView throws ClassCastException, so the steps must match where onParseSuccess inserted ads.
	 */
	public final void loadBannerAt(final int position){
		if (position < items.size()) {
			Object item = items.get(position);
			if (item instanceof AdView) {
				final AdView adView = (AdView) item;
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// Banners are inserted as GONE and only shown once an ad has arrived; a
						// failed one stays hidden.
						adView.setVisibility(View.VISIBLE);
						loadBannerAt(position + ITEMS_PER_AD);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						Log.e("events", "The previous banner ad failed to load. Attempting to"
								+ " load the next banner ad in the items list.");
						loadBannerAt(position + ITEMS_PER_AD);
					}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else {
				throw new ClassCastException("Expected item at index " + position + " to be a banner ad" + " ad.");
			}
		}
	}



	public NewsFragment() {
		// Required empty public constructor
	}

	public static NewsFragment getInstance() {
		return new NewsFragment();
	}


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false );
		progressBar = view.findViewById( R.id.progressBar );
		recyclerView = view.findViewById( R.id.recycler_view );
		recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
		recyclerView.setItemAnimator( new DefaultItemAnimator() );
		recyclerView.setHasFixedSize( true );
		items = new ArrayList<>();
		adapter = new ArticlesAdapter( items, getContext() );
		recyclerView.setAdapter( adapter );

		swipeRefreshLayout = view.findViewById( R.id.swipe_layout );
		swipeRefreshLayout.setColorSchemeResources( R.color.colorPrimary, R.color.colorPrimaryDark );
		swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				adapter.getArticleList().clear();
				adapter.notifyDataSetChanged();
				// The swipe spinner stops at once, and the progress bar shows the reload until a
				// parse callback hides it.
				swipeRefreshLayout.setRefreshing( false );
				progressBar.setVisibility( View.VISIBLE );
				FeedParser.getInstance( null, NewsFragment.this ).parse( "https://www.blogger.com/feeds/1234567890123456789/posts/default/" );
			}
		} );
		// Without a network the articles cached by the last parse are read instead of fetching
		// the feed, and shown like a parsed feed (with the ad rows); the progress bar is hidden.
		if (NetworkCheckingClass.isNetworkAvailable( container.getContext() )) {
			progressBar.setVisibility( View.VISIBLE );
			FeedParser.getInstance( null, NewsFragment.this ).parse( "https://www.blogger.com/feeds/1234567890123456789/posts/default/" );
		} else {
			progressBar.setVisibility( View.GONE );
			List<Articles> localArticles;
			try {
				Log.d( TAG, "reading offline news" );
				localArticles = AppFileManager.getInstance( getContext() ).readLocalArticles();
				// A null or empty cache leaves the list empty, and onParseSuccess is not called.
				if (localArticles != null && localArticles.size() > 0) {
					onParseSuccess( localArticles );
				}
			} catch (Exception e) {
				progressBar.setVisibility( View.INVISIBLE );
				e.printStackTrace();
			}
		}

		return view;
	}

	@Override
	public void onDestroy() {
		// items stays null until a view has been created, hence the check.
		if (items != null && items.size() > 0) {
			for (Object item : items) {
				if (item instanceof AdView) {
					((AdView) item).destroy();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onParseSuccess(List<Articles> articlesList) {
		progressBar.setVisibility( View.GONE );
		// An empty result keeps whatever items already holds.
		if (articlesList.size() > 0) {
			if (items.size() > 0) {
				items.clear();
			}
			items.addAll( articlesList );
			adapter.notifyDataSetChanged();

			// Each insertion grows items by one, and the bound is re-read on every pass. With 20
			// articles, i=0 inserts (size 21), i=12 inserts (size 22), and i=24 > 22 stops, giving
			// ads at 0 and 12. With 11 articles the second ad goes at 12, the end of the list,
			// which add accepts because the index equals the size.
			for (int i = 0; i <= items.size(); i += ITEMS_PER_AD) {
				AdView adView = new AdView( getContext() );
				adView.setAdSize( AdSize.BANNER );
				adView.setAdUnitId( getResources().getString( R.string.banner_ad_unit_id ) );
				adView.setVisibility( View.GONE );
				items.add( i, adView );
			}
			loadBannerAt( 0 );
		} else {
			Log.d( TAG, "Feed has no contents" );
		}
	}

	@Override
	public void onPause() {
		// Banners are paused here before super.onPause, and resumed in onResume before
		// super.onResume.
		if (items != null && items.size() > 0) {
			for (Object item : items) {
				if (item instanceof AdView) {
					((AdView) item).pause();
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (items != null && items.size() > 0) {
			for (Object item : items) {
				if (item instanceof AdView) {
					((AdView) item).resume();
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onParseFailure(String exceptionMessage) {
		// The progress bar is hidden, and the message is logged and shown as a long toast. items
		// is left as it was.
		progressBar.setVisibility( View.GONE );
		Log.d( TAG, exceptionMessage );
		Toast.makeText( getContext(), exceptionMessage, Toast.LENGTH_LONG ).show();
	}

}
