package com.quavetia.gondwana.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.CreateEventActivity;
import com.quavetia.gondwana.adapters.EventsRecyclerAdapter;
import com.quavetia.gondwana.connect.APIUtils;
import com.quavetia.gondwana.models.Events;
import com.quavetia.gondwana.utils.NetworkCheckingClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Event list, newest first, with banner ads interleaved. items holds both Events and AdView
 * objects, and the adapter renders the same list instance.
 */
public class EventsFragment extends Fragment {

    public List<Object> items;
    /**
     * Spacing of ad slots: an ad sits at every index that is a multiple of 3.
     */
    public static final int ITEMS_PER_AD = 3;
    public FirebaseFirestore firestore;
    public DocumentSnapshot lastDocument;
    public SwipeRefreshLayout swipeRefresh;
    public EventsRecyclerAdapter adapter;
    public ProgressBar progressBar;
    public Context context;
    /** The events listener: replaced by each fetch, removed with the fragment. */
    public ListenerRegistration registration;

    public EventsFragment() {

    }

    public static EventsFragment getInstance() {
        return new EventsFragment();
    }

    /**
     * Needs context, progressBar, firestore, items and adapter from onCreateView, so it must not
     * run before the view exists. Without a network it only shows a toast.
     */
    public final void fetchEvents() {
        if (NetworkCheckingClass.isNetworkAvailable(context)) {

            progressBar.setVisibility(View.VISIBLE);
            // Listens to the 12 newest events. The listener stays registered, so later changes to
            // those documents arrive here too, until the next fetch replaces it.
            if (registration != null) registration.remove();
            registration = firestore.collection("Events")
                    .orderBy("timestamp", Query.Direction.DESCENDING).limit(12)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value, @Nullable FirebaseFirestoreException e) {

                            // value is null when e carries an error; then only the progress bar is
                            // hidden.
                            if (value != null) {
                                if (value.size() > 0) {
                                    lastDocument = value.getDocuments()
                                            .get(value.size() - 1);
                                }
                                // Every snapshot holds the whole current result, so the list is
                                // rebuilt from it in query order (newest first): one row per
                                // event, whatever was added, changed or removed.
                                items.clear();
                                for (DocumentSnapshot doc : value.getDocuments()) {
                                    items.add(new Events(doc.getId(), doc.getData()));
                                }
                                // Ads are inserted while the list grows. With 12 events, inserts
                                // land at 0, 3, 6 … 18, giving 7 ads in the pattern ad, event,
                                // event, with the last ad at the end. The upper bound is <= so an
                                // ad can also go at the very end.
                                for (int i = 0; i <= items.size(); i += ITEMS_PER_AD) {
                                    final AdView adView = new AdView(context);
                                    adView.setAdSize(AdSize.BANNER);
                                    adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
                                    items.add(i, adView);
                                }
                                adapter.notifyDataSetChanged();
                                // Starts the ad chain at index 0; each ad loads only after the
                                // previous one finishes.
                                loadBannerAd(0);
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            Toast.makeText(getContext(), APIUtils.NO_INTERNET,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load a banner ad.
     *
     * This will load an ad in the items list at the specified position. Once the ad has loaded
     * or failed to load, the position is incremented by ITEMS_PER_AD and the next ad is loaded.
     **/
    public final void loadBannerAd(final int position) {
        // Stops the chain once it passes the end of the list.
        if (position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        // Relies on ads sitting exactly at multiples of ITEMS_PER_AD, as each snapshot lays them
        // out. An event at such an index would be a fault: this exception then ends the app.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + position + " to be a banner ad"
                    + " ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadBannerAd(position + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("events", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
                // A failed ad still advances the chain, so one failure does not block the ads
                // after it.
                loadBannerAd(position + ITEMS_PER_AD);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_events, container, false);
        progressBar = layout.findViewById(R.id.event_progress);
        RecyclerView listView = layout.findViewById(R.id.event_list_view);
        // Taken from container, so this fragment must be inflated into a non-null parent.
        context = container.getContext();
        firestore = FirebaseFirestore.getInstance();

        items = new ArrayList<>();
        // The adapter shares this exact list. Changes to items show up after
        // notifyDataSetChanged.
        adapter = new EventsRecyclerAdapter(items);

        ImageButton createButton = layout.findViewById(R.id.btnAddEvent);
        listView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
        swipeRefresh = layout.findViewById(R.id.swipable);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list and view before refetching, so old events and ads are not shown
                // twice.
                items.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                fetchEvents();
            }
        });

        createButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), CreateEventActivity.class));
                    }
                });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.canScrollVertically(1);
            }
        });

        fetchEvents();

        return layout;
    }

    @Override
    public void onDestroy() {
        if (registration != null) registration.remove();
        // Ads live only inside items, so lifecycle calls must walk the list to reach each AdView.
        for (Object item : items) {
            if (item instanceof AdView) {
                AdView adView = (AdView) item;
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        for (Object item : items) {
            if (item instanceof AdView) {
                AdView adView = (AdView) item;
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        for (Object item : items) {
            if (item instanceof AdView) {
                AdView adView = (AdView) item;
                adView.resume();
            }
        }

        super.onResume();
    }
}
