/*
 * Screen with swipeable tabs built from the tag_array resource and shown through a ViewPager
 * linked to a TabLayout, each tag mapped to a chat, story or people fragment. It passes its launch
 * intent to the chat UI so a remote notification can be handled. It connects the chat presence
 * handler on each resume and disposes of it when the screen is destroyed.
 */
package com.quavetia.gondwana;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavetia.gondwana.user.ChatFragment;
import com.quavetia.gondwana.user.FriendsFragment;
import com.quavetia.gondwana.user.StoryFragment;

import java.util.HashMap;
import java.util.Map;

import org.chat21.android.core.ChatManager;
import org.chat21.android.ui.ChatUI;

public class UserActivity extends AppCompatActivity {
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = findViewById(R.id.userToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        Gondwana.getInstance();
        // Lets the chat UI act on a notification that may have launched this screen.
        ChatUI.getInstance().processRemoteNotification(getIntent());
    }

    @Override
    public void onDestroy() {
        ChatManager.getInstance().getMyPresenceHandler().dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Presence is connected on every resume but disposed of only in onDestroy.
        ChatManager.getInstance().getMyPresenceHandler().connect();
        super.onResume();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public String[] tabTags;
        public int count = 0;
        /**
         * Keyed by the localized tab string, and each TabItem's title equals its key.
         */
        public Map<String, TabItem> tabItems;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            tabItems = new HashMap<>();
            tabItems.put(getString(R.string.tab_chat), new TabItem(getString(R.string.tab_chat), 1));
            tabItems.put(getString(R.string.tab_story), new TabItem(getString(R.string.tab_story), 1));
            tabItems.put(getString(R.string.tab_people), new TabItem(getString(R.string.tab_people), 1));

            tabTags = getResources().getStringArray(R.array.tag_array);
            // There is one page for each entry of tag_array.
            count = tabTags.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Tags are compared with the same string resources that serve as tabItems keys, and
            // any other tag falls back to a chat fragment.
            String tag = tabTags[position];
            if (tag.equals(getString(R.string.tab_chat))) {
                return ChatFragment.newInstance();
            } else if (tag.equals(getString(R.string.tab_story))) {
                return StoryFragment.newInstance();
            } else if (tag.equals(getString(R.string.tab_people))) {
                return FriendsFragment.newInstance();
            }
            return ChatFragment.newInstance();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tag = tabTags[position];
            TabItem tabItem = tabItems.get(tag);
            return tabItem.title;
        }

        public class TabItem {
            public String title;
            public int icon;

            public TabItem(String title, int icon) {
                this.title = title;
                this.icon = icon;
            }

            @Override
            public String toString() {
                // For title T and icon 1 this returns Item{title='T', icon='1'}.
                return "Item{title='" + title + '\'' + ", icon='" + icon + '\'' + '}';
            }
        }
    }

}
