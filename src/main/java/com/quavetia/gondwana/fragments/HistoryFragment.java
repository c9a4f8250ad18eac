/*
 * Hosts three history tabs in a ViewPager whose pages are nested fragments. Tab order comes from
 * the history_tab string array, and each entry is matched against the h_one, h_two and h_three
 * strings to pick the page fragment and its title. The adapter reads those strings in its
 * constructor, so it must be built while the fragment is attached, as it is inside onCreateView.
 */
package com.quavetia.gondwana.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.history.AncestorFragment;
import com.quavetia.gondwana.history.AncientFragment;
import com.quavetia.gondwana.history.FactorFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for history of Gondwana
 *
 */
public class HistoryFragment extends Fragment {

    public HistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // The child fragment manager ties the tab pages to this fragment rather than to the
        // activity.
        HistoryPagerAdapter historyPagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = rootView.findViewById(R.id.history_container);
        viewPager.setAdapter(historyPagerAdapter);
        TabLayout tabLayout = rootView.findViewById(R.id.history_tab);
        // Tab labels come from the adapter's getPageTitle once the pager is linked.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter{

        public int pageCount = 0;
        public String[] tabTitles;
        /**
         * Keyed by the localized title, so getPageTitle can look up an array entry directly by the
         * same string.
         */
        public Map<String, HistoryTabItem> tabItemsByTitle = new HashMap<>();

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            tabItemsByTitle.put(getString(R.string.h_one),
                    new HistoryTabItem(getString(R.string.h_one), 1));
            tabItemsByTitle.put(getString(R.string.h_two),
                    new HistoryTabItem(getString(R.string.h_two), 1));
            tabItemsByTitle.put(getString(R.string.h_three),
                    new HistoryTabItem(getString(R.string.h_three), 1));
            tabTitles = getResources().getStringArray(R.array.history_tab);
            // The tab count is the array length, not the number of map entries.
            pageCount = tabTitles.length;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Matches by text, not by position: with an array ordered h_two, h_one, h_three, the first
         * tab shows AncestorFragment. A title that matches none of the three falls back to
         * AncientFragment.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            String tabTitle = tabTitles[position];

            if (tabTitle.equals(getString(R.string.h_one)))
                return AncientFragment.getInstance();
            else if (tabTitle.equals(getString(R.string.h_two)))
                return AncestorFragment.getInstance();
            else if (tabTitle.equals(getString(R.string.h_three)))
                return FactorFragment.getInstance();

            return AncientFragment.getInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = tabTitles[position];
            // Each array entry must equal one of the three map keys; otherwise get returns null.
            HistoryTabItem tabItem = tabItemsByTitle.get(tabTitle);
            return tabItem.title;
        }

        public class HistoryTabItem {
            public String title;
            public int icon;
            public HistoryTabItem(String title, int icon) {
                this.title = title;
                this.icon = icon;
            }

            @Override
            public String toString() {
                return "Item{" +
                        "title='" + title + '\'' +
                        ", icon='" + icon + '\'' +
                        '}';
            }
        }
    }
}
