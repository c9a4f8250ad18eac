/*
 * Lets the user edit the text of an existing feed post: the editor is prefilled from the feed_text
 * intent extra, and the post menu item writes the new text and a server timestamp to the Firestore
 * document Feeds/<feed_id>. Network and input checks run first, and the write's outcome goes to a
 * completion listener given this activity.
 */
package com.quavetia.gondwana.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.connect.APIUtils;
import com.quavetia.gondwana.utils.NetworkCheckingClass;
import com.quavetia.gondwana.utils.Validator;

import app.callbacks.PostUpdateCompletionListener;

import java.util.HashMap;
import java.util.Map;

public class UpdatePostActivity extends AppCompatActivity {
    public EditText postText;
    public ProgressBar progressBar;
    public String feedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_post);
        postText = findViewById(R.id.new_post_desc);
        progressBar = findViewById(R.id.new_post_progress);
        // A missing extra reads as null, and a null feed_text leaves the editor empty; any
        // exception here is only printed, so the screen still opens.
        try {
            feedId = getIntent().getStringExtra("feed_id");
            String feed = getIntent().getStringExtra("feed_text");
            postText.setText(feed);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_post) {
            if (NetworkCheckingClass.isNetworkAvailable(getApplicationContext())) {
                // Text must pass Validator and be at least five characters long: "hello" is
                // accepted, while "hey!" with four is rejected.
                if (Validator.isValidInput(this.postText.getText().toString()) && this.postText.getText().toString().length() > 4) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    // update changes only the listed fields and fails if the document does not
                    // exist; serverTimestamp is filled in by the server.
                    DocumentReference feedRef = FirebaseFirestore.getInstance().collection("Feeds").document(feedId);
                    Map<String, Object> feed = new HashMap<>();
                    feed.put("feed_text", this.postText.getText().toString());
                    feed.put("timestamp", FieldValue.serverTimestamp());
                    feedRef.update(feed).addOnCompleteListener(new PostUpdateCompletionListener(UpdatePostActivity.this));
                } else {
                    Toast.makeText(getApplicationContext(), "Please write valid text", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), APIUtils.NO_INTERNET, Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the item handled whichever check failed.
            return true;
        }
        else if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
