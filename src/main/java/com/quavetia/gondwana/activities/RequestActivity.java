/*
 * Shows the signed-in user's pending friend requests from the Realtime Database path
 * requests/<uid>, loading them twelve at a time in key order as the list is scrolled to its end.
 * loadRequests, the scroll listener and the refresh item share two fields: lastid marks where the
 * next page starts, with null meaning start over, and loading stops a second page query while one
 * is unanswered. Accepting writes a contacts entry and passes the rest to a completion listener,
 * and declining goes through a confirmation dialog. The menu can also accept or cancel every
 * loaded request at once, and updateEmptyState swaps the list and the empty view after each load.
 */
package com.quavetia.gondwana.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.RequestAdapter;
import com.quavetia.gondwana.connect.APIUtils;
import com.quavetia.gondwana.listeners.ItemClickListener;
import com.quavetia.gondwana.models.Requests;
import com.quavetia.gondwana.utils.NetworkCheckingClass;

import app.callbacks.AcceptRequestCompletionListener;
import app.callbacks.MoveRequestCompletionListener;
import app.callbacks.RemoveRequestClickListener;
import app.callbacks.RemoveRequestCompletionListener;
import app.callbacks.RequestDialogDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestActivity extends AppCompatActivity {
    public final String logTag = RequestActivity.class.getSimpleName();
    public RecyclerView requestList;
    public DatabaseReference requestsRef;
    public FirebaseUser currentUser;
    public List<Requests> requests;
    public RequestAdapter mAdapter;
    public ProgressBar pgbr;
    public View emptyView;
    /**
     * Key of the last request taken from the previous page; null means the next load starts from
     * the first key and replaces the list.
     */
    public String lastid;
    public Context context;
    /** True while a page query is unanswered; the scroll listener then asks for no other. */
    public boolean loading;


    /**
     * Queries one page of at most 12 children of requestsRef ordered by key, starting either from
     * the first key or from lastid inclusive, and appends them to requests when the answer
     * arrives; requestsRef and currentUser must already be set.
     */
    public final void loadRequests() {
        pgbr.setVisibility(View.VISIBLE);
        loading = true;
        Query firebaseQ;
        // Each first-page answer starts the list over.
        final boolean firstPage = lastid == null;
        if (lastid == null) {
            this.requests.clear();
            firebaseQ = requestsRef.orderByKey().limitToFirst(12);
        } else {
            // startAt is inclusive, so with lastid k12 this returns k12 and up to 11 later keys;
            // the loop drops k12, leaving at most 11 new rows per later page.
            firebaseQ = requestsRef.orderByKey().startAt(lastid).limitToFirst(12);
        }
        Log.d("looking at", "/requests/" + currentUser.getUid());
        firebaseQ.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                loading = false;
                Log.d(logTag, dataSnapshot.toString());
                // An empty answer adds nothing and leaves lastid unchanged, so reaching the end
                // again repeats the same query.
                if (dataSnapshot.hasChildren()) {
                    Log.d(logTag, dataSnapshot.toString());
                    if (firstPage) {
                        requests.clear();
                        // A null lastid makes the check below add every row of a first page.
                        lastid = null;
                    }
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        Log.d(logTag, data.toString());
                        // Each child value is read as a field map, and its key becomes the request
                        // id, which the accept handlers use as the requester's uid.
                        Requests req = Requests.getInstance((Map<String, Object>) data.getValue());
                        req.setId(data.getKey());
                        // The page starts at the last loaded key, so skip that duplicate entry
                        if (lastid != null && !lastid.equals(data.getKey())) {
                            requests.add(req);
                        } else if (lastid == null) requests.add(req);
                        // Set for every child, so after the loop it holds the last key on this
                        // page, where the next query starts.
                        lastid = data.getKey();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d(logTag, "Request list is empty");
                }
                // Runs for empty and non-empty answers alike, so the empty view matches the list
                // after every load.
                updateEmptyState();
                pgbr.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Clearing loading lets a later scroll retry; lastid is untouched, so the retry
                // asks for the same page.
                loading = false;
                pgbr.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "Error: " + databaseError.getMessage(),
                        Toast.LENGTH_SHORT).show();
                updateEmptyState();
            }
        });

    }

    /**
     * Shows the empty view only when the list exists and holds no items; a null list leaves the
     * RecyclerView shown.
     */
    public final void updateEmptyState() {
        if (requests != null && requests.size() == 0) {
            requestList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            requestList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is bound to the same requests list that loadRequests fills, so rows change once
     * notifyDataSetChanged runs; requestsRef is set before the first loadRequests, which reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        getSupportActionBar().setTitle("Friend Requests");
        context = this;

        pgbr = findViewById(R.id.progress);
        emptyView = findViewById(R.id.no_request);
        requestList = findViewById(R.id.request_list);
        requests = new ArrayList<>();
        mAdapter = new RequestAdapter(requests);
        requestList.setLayoutManager(new LinearLayoutManager(context));
        requestList.setHasFixedSize(true);
        requestList.setAdapter(mAdapter);

        mAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.action_accept:
                        // The request id names both contacts entries: contacts/<me>/<id>, written
                        // here, and contacts/<id>/<me>, passed with the position to the completion
                        // listener.
                        String id = requests.get(position).getId();
                        final DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("contacts")
                                .child(currentUser.getUid()).child(id);
                        final DatabaseReference friend = FirebaseDatabase.getInstance().getReference().
                                child("contacts").child(id).child(currentUser.getUid());
                        final Map<String, Object> userVal = new HashMap<>();
                        userVal.put("uid", id);
                        // ServerValue.TIMESTAMP is replaced by the server's time when the write is
                        // applied.
                        userVal.put("timestamp", ServerValue.TIMESTAMP);
                        user.setValue(userVal, new AcceptRequestCompletionListener(RequestActivity.this, position, userVal, friend, id));
                        break;
                    case R.id.action_reject:
                        // Nothing is removed here; the dialog's positive button decides.
                        removeRequest(requests.get(position).getId(), position);

                        break;
                    default:
                        // Any other clicked view opens the requester's public profile, passing the
                        // request id as the uid extra.
                        Intent profileIntent = new Intent(context, PublicProfile.class);
                        profileIntent.putExtra("uid", requests.get(position).getId());
                        startActivity(profileIntent);
                }
            }
        });

        // getCurrentUser returns null when nobody is signed in, so this screen expects a signed-in
        // user whose uid picks the requests subtree.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        requestsRef = FirebaseDatabase.getInstance().getReference().child("requests").child(currentUser.getUid());
        requestList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // False once the bottom is reached, including when the list is shorter than the
                // screen. This can fire on several scroll events in a row; only one query from
                // lastid runs at a time.
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    loadRequests();
                }
            }
        });
        // lastid starts null, so this loads the first page.
        loadRequests();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                // Clearing and notifying first removes the old rows at once; resetting lastid
                // makes loadRequests query from the first key, even if an earlier query is still
                // pending.
                this.requests.clear();
                this.mAdapter.notifyDataSetChanged();
                this.lastid = null;
                loadRequests();
                break;
            case R.id.action_accept_all:
                if (requests != null && requests.size() > 0) {
                    if (NetworkCheckingClass.isNetworkAvailable(this)) {
                        pgbr.setVisibility(View.VISIBLE);
                        // One setValue per request already paged in; requests beyond lastid are
                        // not included.
                        for (Requests req : requests) {
                            final DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("contacts")
                                    .child(currentUser.getUid());
                            // As in the single accept, the reverse entry is contacts/<requester>/<me>,
                            // so the listener's setValue adds it and keeps the requester's other contacts.
                            final DatabaseReference friend = FirebaseDatabase.getInstance().getReference().child("contacts").child(req.getId()).child(currentUser.getUid());
                            final Map<String, Object> userVal = new HashMap<>();
                            userVal.put("uid", req.getId());
                            userVal.put("timestamp", ServerValue.TIMESTAMP);
                            user.child(req.getId()).setValue(userVal, new MoveRequestCompletionListener(this, req, userVal, friend));
                        }
                        // The writes finish asynchronously, so this runs as soon as they are
                        // issued, not when they complete; the list is not changed here.
                        pgbr.setVisibility(View.INVISIBLE);
                        updateEmptyState();
                    } else {
                        Toast.makeText(this, APIUtils.NO_INTERNET, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Request list is empty", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_cancel_all:
                if (requests != null && requests.size() > 0) {
                    if (NetworkCheckingClass.isNetworkAvailable(this)) {
                        pgbr.setVisibility(View.VISIBLE);
                        for (Requests req : requests) {
                            // Deletes requests/<me>/<id> for each loaded request; each result goes
                            // to the completion listener together with its request.
                            requestsRef.child(req.getId()).removeValue(new RemoveRequestCompletionListener(this, req));
                        }
                        pgbr.setVisibility(View.INVISIBLE);
                        updateEmptyState();
                    } else {
                        Toast.makeText(this, APIUtils.NO_INTERNET, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Request list is empty", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation; the positive button's listener gets the id and position, the negative
     * one only this activity.
     */
    private void removeRequest(String id, int position) {
        new AlertDialog.Builder(context).setTitle("Cancel Request").
                setMessage("Are you sure you want to decline this request?").
                setPositiveButton("Yes, Cancel", new RemoveRequestClickListener(this, id, position)).setNegativeButton("Review", new RequestDialogDismissListener(this)).show();
    }
}
