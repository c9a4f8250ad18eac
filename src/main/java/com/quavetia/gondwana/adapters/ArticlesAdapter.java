/*
 * Feeds a RecyclerView with a news list that mixes banner ads among articles. getItemViewType
 * picks the row kind from the position alone, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then either moves the stored AdView into the row's container, or fills an
 * article row with its formatted date, title and a Picasso-loaded cover. Tapping an article row
 * opens NewsActivity with its position, title and description as extras, and the share icon hands
 * the title and cover image to ShareUtil.
 */
package com.quavetia.gondwana.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.NewsActivity;
import com.quavetia.gondwana.classes.AdViewHolder;
import com.quavetia.gondwana.fragments.NewsFragment;
import com.quavetia.gondwana.models.Articles;
import com.quavetia.gondwana.utils.ShareUtil;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds AdView objects at ad positions and Articles everywhere else. getItemViewType looks
     * only at the position, so the entries must line up with it or the casts in onBindViewHolder
     * fail.
     */
    public List<Object> articleList;
    public Context context;

    public ArticlesAdapter() {
    }

    public ArticlesAdapter(List<Object> articleList, Context context ) {
        this.articleList = articleList;
        this.context = context;
   }

    public List<Object> getArticleList() {
        return articleList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return articleList == null ? 0 : articleList.size();
    }

   /**
    * Position 0 is an ad too, since 0 % N is 0: with N as ITEMS_PER_AD, positions 0, N, 2N and so
    * on get type 1 and every other position gets type 0.
    */
   @Override
   public int getItemViewType(int position) {
        //every 12th position holds an ad
        return (position % NewsFragment.ITEMS_PER_AD == 0) ? 1 : 0;
   }

   @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

       int viewType = getItemViewType(pos);

       if (viewType != 0){
           AdViewHolder adViewHolder = (AdViewHolder) holder;
           AdView adView = (AdView) articleList.get(pos);
           ViewGroup adContainer = (ViewGroup) adViewHolder.itemView;

           // A recycled container may still hold an ad from an earlier bind; clearing it keeps
           // exactly one ad per row.
           if (adContainer.getChildCount() > 0)
               adContainer.removeAllViews();

           // A View can have only one parent, and addView throws if the ad is still attached to a
           // row it was bound into before, so it is detached first.
           if (adView.getParent() != null)
               ((ViewGroup) adView.getParent()).removeView(adView);

           adContainer.addView(adView);
       }else {
           ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
           final Articles article = (Articles) articleList.get(pos);

           try {
               String pubDate = article.getPubDate();
               // The input pattern expects a timestamp with milliseconds and a numeric zone
               // offset, read with the English locale. The date is then shown in the device locale
               // as day-month-year with 12-hour time. If parsing fails, the date view keeps its
               // current text and the rest of the row is still bound.
               SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
               Date date = format.parse(pubDate);
               SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault());
               String formattedDate = displayFormat.format(date);
               articleHolder.dateView.setText(formattedDate);

           } catch (ParseException e) {
               e.printStackTrace();
           }
           articleHolder.titleView.setText(article.getTitle());
           Picasso.get()
                   .load(article.getCover())
                   .placeholder(R.drawable.image_placeholder)
                   .into(articleHolder.imageView);
           StringBuilder category = new StringBuilder();
           for (int i = 0; i < article.getCategory().size(); i++) {
               if (i == article.getCategory().size() - 1){
                   category.append(article.getCategory().get(i));
               }else {
                   category.append(article.getCategory().get(i));
                   category.append(", ");
               }
           }

           articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
               @SuppressLint("SetJavaScriptEnabled")
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(context, NewsActivity.class);
                   // getAdapterPosition is read when the click happens, so it gives the row's
                   // current place in the list rather than the pos it was bound with.
                   intent.putExtra("position", articleHolder.getAdapterPosition());
                   intent.putExtra("headline", article.getTitle());
                   intent.putExtra("article", article.getDescription());
                   context.startActivity(intent);
               }
           });
           articleHolder.shareView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // The shared text is a fixed prefix followed by the title, and ShareUtil also
                  // receives the row's ImageView showing the cover.
                  String newsText = "गोंडवाना समाचार: " + article.getTitle();
                  ShareUtil.getInstance(context).share(newsText, articleHolder.imageView);
               }
           });
       }
   }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = null;

        // Type 1 from getItemViewType gets the ad container layout wrapped in AdViewHolder; type 0
        // gets the article row layout.
        if (viewType  != 0)
        {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_ad_container, viewGroup, false);
            return new AdViewHolder(view);
        }else
        {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_news, viewGroup, false);
            return new ArticleViewHolder(view);
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only has to set their
     * content.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        //views
        public TextView titleView, dateView;
        public ImageView imageView, shareView;

        public ArticleViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
            dateView = v.findViewById(R.id.pubDate);
            imageView = v.findViewById(R.id.image);
            shareView = v.findViewById(R.id.news_share);
        }
    }
}
