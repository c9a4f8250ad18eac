/*
 * Shows the comments of one feed entry live from Firestore and lets the signed-in user add one.
 * onCreate reads the feed id and title from the launching intent, binds the comments list to the
 * adapter, and registers a snapshot listener on Feeds/{feedId}/Comments, ordered by timestamp. The
 * post button writes a new document to that same collection. The new comment reaches the list
 * through the listener as an ADDED change, not through a direct local insert.
 */
package com.quavetia.gondwana.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.CommentsAdapter;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.models.Comments;
import com.quavetia.gondwana.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsActivity extends AppCompatActivity {
    /**
     * Taken from the "feed_id" extra; it names the Firestore document that both the listener and
     * the post button use.
     */
    public String feedId;
    public String userId;

    public EditText commentField;
    public FirebaseFirestore firestore;

    /**
     * Shared with the adapter and appended to only by the snapshot listener.
     */
    public List<Comments> comments;
    public CommentsAdapter adapter;
    /** The comments listener, removed when the screen is destroyed. */
    public ListenerRegistration commentsRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        Toolbar commentToolbar = findViewById(R.id.comment_toolbar);
        setSupportActionBar(commentToolbar);
        getSupportActionBar().setTitle("\u0932\u094b\u0917\u094b \u0915\u0947 \u0935\u093f\u091a\u093e\u0930...");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_light_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FirebaseAuth auth = FirebaseAuth.getInstance();


        firestore = FirebaseFirestore.getInstance();

        // Requires a signed-in user; the uid is stored with each posted comment.
        userId = auth.getCurrentUser().getUid();
        String feedTitle = null;
        // A failure reading the extras or setting the label is printed and setup carries on.
        try {
            feedId = getIntent().getStringExtra("feed_id");
            feedTitle = getIntent().getStringExtra("feed_text");
            TextView textView = findViewById(R.id.comment_label);
            textView.setText(feedTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        commentField = findViewById(R.id.comment_field);
        ImageView commentPostButton = findViewById(R.id.comment_post_btn);
        RecyclerView commentsRecyclerView = findViewById(R.id.comment_list);

        // RecyclerView Firebase List
        comments = new ArrayList<>();
        adapter = new CommentsAdapter(comments);

        commentsRecyclerView.setHasFixedSize(true);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(CommentsActivity.this));
        commentsRecyclerView.setAdapter(adapter);

        // Load all comments, oldest first
        commentsRegistration = firestore.collection("Feeds").document(feedId)
                .collection("Comments").orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener((queryDocumentSnapshots, e) -> {

                    // A null snapshot (listener error) or an empty one changes nothing.
                    if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {

                        // The first snapshot reports every existing document as ADDED, so the
                        // initial load and later posts take the same path. With 3 stored comments,
                        // the first call appends 3 in timestamp order, and a later post appends
                        // one more; MODIFIED and REMOVED changes are ignored.
                        for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                            if (doc.getType() == DocumentChange.Type.ADDED) {
                                Comments comment = Comments.getInstance(doc);
                                comments.add(comment);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

        commentPostButton.setOnClickListener(view -> {
            commentField.clearFocus();
            String commentText = commentField.getText().toString();
            // Built on every click but shown only when the text is valid, and dismissed when the
            // write completes.
            AlertDialog alertDialog = new AlertDialog.Builder(CommentsActivity.this)
                    .setMessage("Please wait...").create();
            if (Validator.isValidInput(commentText)) {
                alertDialog.show();
                // Map to hold data
                Map<String, Object> commentsMap = new HashMap<>();
                commentsMap.put("comment", commentText);
                commentsMap.put("uid", userId);
                // The server assigns the timestamp, and that value sets the ascending order the
                // listener reads.
                commentsMap.put("timestamp", FieldValue.serverTimestamp());
                // Falls back to "Someone!" when no name is stored in preferences.
                commentsMap.put("name", PreferenceManager
                        .getInstance(getApplicationContext())
                        .getStringValue("name", "Someone!"));
                firestore.collection("Feeds").document(feedId)
                        .collection("Comments").add(commentsMap)
                        .addOnCompleteListener(task -> {
                            // Dismissed on success and on failure alike, so the wait dialog never
                            // outlives the write.
                            alertDialog.dismiss();
                            if (!task.isSuccessful()) {

                                String errorMsg = "Error Posting Comment : "
                                        + task.getException().getMessage();

                                Toast.makeText(CommentsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            } else {
                                // The field is cleared only on success, so text from a failed post
                                // stays there to be sent again.
                                commentField.setText("");
                            }
                        });
            } else {
                Toast.makeText(getApplicationContext(), "Please write text", Toast.LENGTH_SHORT).show();
                commentField.requestFocus();
            }

        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Removing the registration stops snapshot callbacks from reaching the list and adapter
        // after the screen is gone.
        commentsRegistration.remove();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The close item finishes directly, while the up arrow goes through onBackPressed.
        if (item.getItemId() == R.id.action_close) {
            this.finish();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else return super.onOptionsItemSelected(item);
        return true;
    }
}
