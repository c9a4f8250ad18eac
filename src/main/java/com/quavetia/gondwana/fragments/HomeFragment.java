/*
 * Hosts four home tabs in a ViewPager whose pages are nested fragments, chosen by matching each
 * entry of the home_tab string array against the home_one to home_four strings. The first and
 * third tabs depend on the login state from SessionManager: logged-in users get WelcomeFragment
 * and EventsFragment, while others get AuthFragment in both places.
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
import com.quavetia.gondwana.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends Fragment {

    public SessionManager sessionManager;
    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Must be set before the pager asks for pages, since getItem reads it.
        sessionManager = SessionManager.getInstance(getContext());
        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        ViewPager viewPager = rootView.findViewById(R.id.home_container);
        viewPager.setAdapter(homePagerAdapter);
        TabLayout tabLayout = rootView.findViewById(R.id.home_tab);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }


    /**
     * Inner class so it can use the outer fragment's getString, getResources and sessionManager.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public int pageCount = 0;
        public String[] tabTitles;
        public Map<String, HomeTabItem> tabItemsByTitle = new HashMap<>();

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            tabItemsByTitle.put(getString(R.string.home_one),
                    new HomeTabItem(getString(R.string.home_one), 1));
            tabItemsByTitle.put(getString(R.string.home_two),
                    new HomeTabItem(getString(R.string.home_two), 1));
            tabItemsByTitle.put(getString(R.string.home_three),
                    new HomeTabItem(getString(R.string.home_three), 1));
            tabItemsByTitle.put(getString(R.string.home_four),
                    new HomeTabItem(getString(R.string.home_four), 1));
            // Page count follows the array length, not the four map entries.
            tabTitles = getResources().getStringArray(R.array.home_tab);
            pageCount = tabTitles.length;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position, so the
         * login state is read once per page; a page created as AuthFragment stays that way until
         * the pager's fragments are recreated.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            String tabTitle = tabTitles[position];

            if (tabTitle.equals(getString(R.string.home_one))) {
                if (sessionManager.isLoggedIn())
                    return WelcomeFragment.getInstance();
                else
                    return AuthFragment.getInstance();
            } else if (tabTitle.equals(getString(R.string.home_two)))
                return NewsFragment.getInstance();
            else if (tabTitle.equals(getString(R.string.home_three))) {
                if (sessionManager.isLoggedIn())
                    return EventsFragment.getInstance();
                else
                    return AuthFragment.getInstance();
            } else if (tabTitle.equals(getString(R.string.home_four)))
                return MusicFragment.getInstance();
            // A title matching none of the four gives WelcomeFragment when logged in and
            // NewsFragment otherwise; for example, an unmatched entry shown to a signed-out user
            // displays news.
            if (sessionManager.isLoggedIn())
                return WelcomeFragment.getInstance();

            return NewsFragment.getInstance();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = tabTitles[position];
            // The array entry must equal one of the four keys put in the constructor; otherwise
            // get returns null.
            HomeTabItem tabItem = tabItemsByTitle.get(tabTitle);
            return tabItem.title;
        }

        /**
         * Pairs a title with an icon value; the constructor gives every tab the same value, 1, and
         * only toString reads it here.
         */
        public class HomeTabItem {
            public String title;
            public int icon;

            public HomeTabItem(String title, int icon) {
                this.title = title;
                this.icon = icon;
            }

            @NonNull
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
