/*
 * Feeds a RecyclerView with a mixed list in which positions picked by EventsFragment.ITEMS_PER_AD
 * hold prebuilt AdView banners and every other position holds an Events. Binding an event fills
 * its text and Picasso images, then opens Firestore snapshot listeners on the event's Likes and
 * Coming subcollections for live counts. When a user id is known, it also listens on that user's
 * own document in each subcollection to colour the like and going icons. Tapping those icons reads
 * the user's document once and then writes or deletes it, and the open listeners carry the change
 * back into the row. Listener registrations live on each ViewHolder and are removed on rebind and
 * on detach.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.classes.AdViewHolder;
import com.quavetia.gondwana.fragments.EventsFragment;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.models.Events;
import com.quavetia.gondwana.utils.ShareUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Holds the shared item list, the Firestore handle and the signed-in user, which is looked up only
 * in the constructor and then used by every bind.
 */
public class EventsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Each index for which getItemViewType returns a nonzero type must hold an AdView, and every
     * other index must hold an Events, because onBindViewHolder casts by view type and a mismatch
     * throws ClassCastException.
     */
    public List<Object> items;
    public FirebaseFirestore firestore;
    public FirebaseUser currentUser;
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created.
     * Bind code and listeners use it for drawables, preferences and sharing.
     */
    public Context context;
    public EventsRecyclerAdapter(List<Object> items)
    {
        this.items = items;

        firestore = FirebaseFirestore.getInstance();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public int getItemCount() {
        // Ads and events are counted together, since both take positions.
        return items.size();
    }

    // every third position holds a banner ad
    @Override
    public int getItemViewType(int position) {
        // Type 1 is an ad and type 0 an event. Position 0 is always an ad, since 0 % n is 0 for
        // any nonzero n.
        return position % EventsFragment.ITEMS_PER_AD == 0 ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {   this.context = parent.getContext();

            // Any nonzero type gets the bare banner container. The AdView itself is attached later
            // in onBindViewHolder.
            if (viewType != 0) {
                View adContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container,parent,false);
                return new AdViewHolder(adContainer);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events_layout,parent,false);
            return new ViewHolder(view);
        }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {

            if (getItemViewType(position) != 0) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                AdView adView = (AdView) items.get(position);
                ViewGroup adContainer = (ViewGroup) adViewHolder.itemView;
                // Drops whatever ad this container showed before, so it holds only the ad for its
                // current position.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                // an ad view can only be attached to one parent at a time
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.addView(adView);
                return;
            }

            final ViewHolder viewHolder = (ViewHolder) holder;
            // Each bind registers Firestore snapshot listeners on the holder; a new bind of the
            // holder, or its removal from the list, removes them. Keeping holders out of the
            // recycle pool stops a reused holder from getting counts and icons from an earlier event.
            viewHolder.setIsRecyclable(false);
            viewHolder.removeListeners();
             final Events event = (Events) items.get(position);

             final String eventId =    event.getEventId();
            String des   = event.getEventDesc();
            String imageUrl  = event.getImageUrl();
            String imageThumb = event.getImageThumb();


            // Views are looked up on every bind. eventImage is kept on the holder because the
            // share button hands it to ShareUtil.
            TextView eventDesc = viewHolder.rootView.findViewById(R.id.event_desc);
            viewHolder.eventImage = viewHolder.rootView.findViewById(R.id.event_image);
            ImageView eventThumb = viewHolder.rootView.findViewById(R.id.event_thumb);
            eventDesc.setText(des);
            // With a null URL nothing is loaded and visibility is not changed, so the image keeps
            // the visibility it already has.
            if (imageUrl != null){
                Picasso.get().load(imageUrl).placeholder(R.drawable.image_placeholder).into(viewHolder.eventImage);
                viewHolder.eventImage.setVisibility(View.VISIBLE);
            }
            if (imageThumb != null){
                Picasso.get().load(imageThumb).placeholder(R.drawable.ic_event_note_black_24dp).into(eventThumb);
            }

            String eventName = event.getEventName();
                TextView eventNameView = viewHolder.rootView.findViewById(R.id.event_name);
                // A missing name shows the fixed fallback title. Place and time are set as given,
                // including null.
                eventNameView.setText(eventName == null ? "Gondwana Event":eventName);


             String   place  = event.getEventPlace();
             String time   = event.getEventTime();

                TextView eventPlaceView = viewHolder.rootView.findViewById(R.id.event_place);
                 eventPlaceView.setText(place);

               TextView eventTimeView = viewHolder.rootView.findViewById(R.id.event_time);
                eventTimeView.setText(time);


            // Stays null when no user was signed in at construction. The listeners on the user's
            // own documents and the like and going tap handlers are set up only when both this and
            // eventId are non-null.
            String resolvedUid = null;
              if (currentUser != null)
              {
                  try
                  {
                      resolvedUid = currentUser.getUid();
                  }
                  catch (NullPointerException e)
                  {
                      e.printStackTrace();
                      // Reached only if getUid throws; the uid stored under the "uid" preference
                      // key is used instead, and it can itself be null.
                      resolvedUid = PreferenceManager.getInstance(context).getStringValue("uid",null);
                  }
              }

              // Counts every document in Likes and fires again on each change, so likes from any
              // user update the row live. On error the snapshot is null and the count shows 0.
              viewHolder.registrations.add(firestore.collection("Events/" + eventId + "/Likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
                  @Override
                  public void onEvent(QuerySnapshot value, FirebaseFirestoreException e)
                  {
                   if (value != null) {
                    int like = value.size();
                    viewHolder.updateLikeCount(like);
                   }else{
                       viewHolder.updateLikeCount(0);
                   }
                  }


              }));

            // Same pattern for Coming: the row shows how many documents the subcollection holds,
            // or 0 on error.
            viewHolder.registrations.add(firestore.collection("Events/" + eventId + "/Coming").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot value, FirebaseFirestoreException e)
                {
                    if (value != null) {
                        int coming = value.size();
                        viewHolder.updateGoingCount(coming);
                    }else{
                        viewHolder.updateGoingCount(0);
                    }
                }
            }));
            if (resolvedUid != null && eventId != null)
            {

            viewHolder.registrations.add(firestore.collection("Events/" + eventId + "/Coming").document(resolvedUid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot value, FirebaseFirestoreException e)
                {
                    // The user's own Coming document existing means they are going, which shows
                    // the green icon. A missing document and an error both show black.
                    if (value != null && value.exists())
                    {
                        viewHolder.goingCountView.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_going_green),null,null,null);
                    }
                    else
                    {
                        viewHolder.goingCountView.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_going_black),null,null,null);
                    }

                }
            }));

            // Mirrors the going state: the accent icon when the user's Likes document exists, and
            // gray otherwise.
            viewHolder.registrations.add(firestore.collection("Events/" + eventId + "/Likes").document(resolvedUid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot value, FirebaseFirestoreException e) {
                    if (value != null && value.exists()) {
                        viewHolder.likeButton.setImageDrawable(context.getDrawable(R.mipmap.action_like_accent));
                    } else {
                        viewHolder.likeButton.setImageDrawable(context.getDrawable(R.mipmap.action_like_gray));
                    }
                }
            }));

            // An effectively final copy, so the anonymous click listeners can capture it. It is
            // non-null here because of the enclosing check.
            final String uid = resolvedUid;

            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Toggles the like by reading the user's Likes document once, then creating it
                    // if absent or deleting it if present. The write fires the snapshot listeners
                    // above, which update the count and icon; this handler never touches the
                    // views.
                    firestore.collection("Events/" + eventId + "/Likes").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // A failed read (offline, refused) changes nothing. A null result
                            // throws NullPointerException here instead of being treated as absent.
                            if (!task.isSuccessful()) return;
                            if (!Objects.requireNonNull(task.getResult()).exists())
                            {
                                HashMap<String,Object> map = new HashMap<>();
                                // Firestore fills serverTimestamp in on the server, so the stored
                                // time does not depend on the device clock.
                                map.put("timestamp", FieldValue.serverTimestamp());
                                firestore.collection("Events/" + eventId + "/Likes").document(uid).set(map);
                            }
                            else
                            {

                                firestore.collection("Events/" + eventId + "/Likes").document(uid).delete();
                            }
                        }
                    });

                }
            });

            viewHolder.goingCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // Same read-then-toggle for the user's Coming document.
                    firestore.collection("Events/" + eventId + "/Coming").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task)
                        {
                            // A failed read (offline, refused) changes nothing.
                            if (!task.isSuccessful()) return;
                            DocumentSnapshot snapshot = task.getResult();
                            // Unlike the like handler, a null result does not throw here. It falls
                            // to the else branch and deletes the document.
                            if (snapshot != null && !snapshot.exists())
                            {
                                HashMap<String,Object> map = new HashMap<>();
                                map.put("timestamp", FieldValue.serverTimestamp());
                                firestore.collection("Events/" + eventId + "/Coming").document(uid).set(map);
                            }
                            else
                            {

                                firestore.collection("Events/" + eventId + "/Coming").document(uid).delete();
                            }
                        }
                    });
                }
            });
            }

            // Set on every bind, signed in or not. It passes the event name and the ImageView with
            // whatever it currently shows.
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.getInstance(context).share(event.getEventName(),viewHolder.eventImage);
                }
            });
        }




    // A row leaving the list (scrolled off, or dropped by a data change) stops its listeners.
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Ad holders carry no listeners and are skipped.
        if (holder instanceof ViewHolder) ((ViewHolder) holder).removeListeners();
    }

    public static class ViewHolder extends   RecyclerView.ViewHolder
    {
            public View rootView;
        public ImageView likeButton;
        public ImageView eventImage;
        public TextView   shareButton;
        public TextView   goingCountView;
        /** The snapshot listeners of the event bound here. */
        public List<ListenerRegistration> registrations = new ArrayList<>();

            public ViewHolder(View view){
                super(view);
                rootView = view;

                likeButton = view.findViewById(R.id.event_like_btn);
                shareButton = rootView.findViewById(R.id.event_share_btn);
                goingCountView = rootView.findViewById(R.id.event_going_count);

            }

            /**
             * Removing stops each listener's callbacks. Clearing afterwards makes a second call a
             * no-op and leaves the list empty for the next bind to refill.
             */
            public void removeListeners() {
                for (ListenerRegistration registration : registrations) registration.remove();
                registrations.clear();
            }

            /**
             * Writes into the added_time view. onBindViewHolder here never calls it.
             */
            public void  setAddedTime(String time){

                TextView addedTime = rootView.findViewById(R.id.added_time);
                addedTime.setText(time);
            }
            /**
             * Singular wording up to 1 and plural above: 0 gives "0 People going", 1 gives "1
             * People going", and 4 gives "4 Peoples Going".
             */
            public void updateGoingCount(int count){
                if (count > 1) {
                    goingCountView.setText(count + " Peoples Going");
                }
                else{
                    goingCountView.setText(count+" People going");
                }

            }
            /**
             * Always plural: 0 gives "0 Likes" and 1 gives "1 Likes". The count view is looked up
             * on each call.
             */
            public void updateLikeCount(int count){
                TextView likeCount  = rootView.findViewById(R.id.event_like_count);
                likeCount.setText(count+" Likes");

            }
        }

}
