/*
 * Realtime Database listener that loads the people list into the fragment. When data exists, each
 * child's value map becomes one Peoples entry, and the fragment's list is refilled and shown
 * through a new adapter. Every outcome, including no data or a cancelled read, ends by hiding the
 * progress indicator and updating the empty state.
 */
package fragment.callbacks;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.adapters.PeoplesAdapter;
import com.quavetia.gondwana.fragments.PeoplesFragment;
import com.quavetia.gondwana.models.Peoples;

import java.util.ArrayList;
import java.util.Map;

public class PeoplesDataListener implements ValueEventListener {
    public final PeoplesFragment fragment;

    public PeoplesDataListener(PeoplesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // A missing or empty snapshot leaves the current list untouched.
        if (snapshot != null && snapshot.exists()) {
            Log.d(fragment.TAG, snapshot.toString());
            ArrayList<Peoples> peoplesList = new ArrayList<>();
            for (DataSnapshot snap : snapshot.getChildren()) {
                // Each child's value is taken as a raw Map.
                peoplesList.add(Peoples.getInstance((Map) snap.getValue()));
            }

            // Clearing and refilling keeps the same list object, so other holders of
            // fragment.peoples see the new data.
            fragment.peoples.clear();
            fragment.peoples.addAll(peoplesList);

            // Typing may have swapped in an adapter over a filtered copy: show the new list.
            fragment.adapter = PeoplesAdapter.getInstance(fragment.context, fragment.peoples);
            fragment.recyclerView.setAdapter(fragment.adapter);
        }
        // This runs even when no data arrived, so the progress indicator never stays up.
        PeoplesFragment.hideProgress(fragment);
        fragment.updateEmptyState();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        PeoplesFragment.hideProgress(fragment);
        fragment.updateEmptyState();
    }
}
