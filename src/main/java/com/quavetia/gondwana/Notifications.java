/*
 * Screen that lists the signed-in user's notifications from the notifications/<uid> node, read
 * page by page in key order. loadAlerts fetches the page that follows lastKey, appends it to
 * alerts and refreshes the adapter. updateEmptyView then switches between the list and an empty
 * placeholder, whatever the outcome of the load. The toolbar menu can load the next page, or clear
 * everything, which also deletes the node.
 */
package com.quavetia.gondwana;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.adapters.NotificationAdapter;
import com.quavetia.gondwana.connect.APIUtils;
import com.quavetia.gondwana.models.Alerts;
import com.quavetia.gondwana.utils.NetworkCheckingClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Notifications extends AppCompatActivity {
    public FirebaseUser currentUser;
    public NotificationAdapter adapter;
    public Context context;
    public View emptyView;
    public List<Alerts> alerts;
    /**
     * Key of the last node read. Null means the next load starts from the first key.
     */
    public String lastKey;
    public RecyclerView recyclerView;
    /**
     * Stays null when no user is signed in; loadAlerts checks currentUser before it uses this
     * reference.
     */
    public DatabaseReference notificationsRef;

    public final void loadAlerts() {
        // Needs both a network and a signed-in user. If either is missing, a toast says which one.
        if (NetworkCheckingClass.isNetworkAvailable(context) && currentUser != null) {
            Query query;
            if (lastKey == null) {
                // 21 nodes per page. Because startAt includes lastKey, a later page yields at most
                // 20 new entries.
                query = notificationsRef.orderByKey().limitToFirst(21);
            } else {
                query = notificationsRef.orderByKey().startAt(lastKey).limitToFirst(21);
            }

            final List<Alerts> results = new ArrayList<>();
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        String pageLastKey = null;
                        for (DataSnapshot snap : snapshot.getChildren()) {
                            Alerts alert = Alerts.getInstance((Map) snap.getValue());
                            results.add(alert);
                            pageLastKey = snap.getKey();
                        }
                        // Once the list holds more than 40 entries, a full page replaces it.
                        // Trace: page one adds 21; page two drops its first node and adds 20,
                        // giving 41; page three sees 41 > 40 with 21 results, clears, drops one
                        // node and leaves 20. A short last page is appended without clearing.
                        if (alerts.size() > 40 && results.size() == 21) {
                            alerts.clear();
                        }
                        // A later page begins with the node at lastKey, already shown: that
                        // first entry is dropped. The last node key read is the next cursor.
                        if (lastKey != null && lastKey.equals(snapshot.getChildren().iterator().next().getKey())) {
                            results.remove(0);
                        }
                        // When no nodes follow lastKey, the query returns only that node. It is
                        // dropped, so nothing is added and the cursor stays where it was.
                        lastKey = pageLastKey;
                        alerts.addAll(results);
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A failed read leaves both the list and the cursor unchanged.
                    Log.d(getClass().getSimpleName(), error.toString());
                    updateEmptyView();
                }
            });
        } else {
            if (currentUser == null) {
                Toast.makeText(context, "You must be loaded in!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, APIUtils.NO_INTERNET, Toast.LENGTH_SHORT).show();
            }
            updateEmptyView();
        }
    }

    public final void updateEmptyView() {
        // Exactly one of the list and the placeholder is visible at a time.
        if (alerts != null && alerts.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        context = this;
        // The list, the user and the reference must all be set before loadAlerts runs at the end
        // of onCreate.
        alerts = new ArrayList<>();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            notificationsRef = FirebaseDatabase.getInstance().getReference("notifications").child(currentUser.getUid());
        }
        adapter = new NotificationAdapter(context, alerts);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new NotificationAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Toast.makeText(context, "Clicked at " + position, Toast.LENGTH_SHORT).show();
            }
        });
        loadAlerts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // Fetches the page that follows lastKey rather than starting over from the first key.
            loadAlerts();
        } else if (id == R.id.action_mark_read) {
            return true;
        } else if (id == R.id.action_clear_all) {
            // Empties the list and its paging cursor, so a refresh starts from the first page,
            // and deletes the whole notifications/<uid> node. Nothing is deleted when no user was
            // signed in.
            alerts.clear();
            lastKey = null;
            adapter.notifyDataSetChanged();
            updateEmptyView();
            if (notificationsRef != null) {
                notificationsRef.removeValue();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
