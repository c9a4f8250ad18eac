/*
 * Main screen: a toolbar, a navigation drawer wired to a NavController, and toolbar actions for
 * the account, alerts and friend requests. onCreate builds the drawer and navigation, then logs
 * and stores the app signature hash. For a logged-in session it also starts the chat, the database
 * update service and, when permission allows, location updates, and then fills the drawer header.
 * It checks for a stored push token and asks for a new one if none is found. The menu badges read
 * counts from preferences, and onResume rebuilds the menu so those counts stay current.
 */
package com.quavetia.gondwana;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.quavetia.gondwana.activities.RequestActivity;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.backupUtils.AppFileManager;
import com.quavetia.gondwana.fragments.AboutFragment;
import com.quavetia.gondwana.fragments.ContactFragment;
import com.quavetia.gondwana.fragments.HistoryFragment;
import com.quavetia.gondwana.fragments.PeoplesFragment;
import com.quavetia.gondwana.fragments.PromoteFragment;
import com.quavetia.gondwana.fragments.ShareFragment;
import com.quavetia.gondwana.fragments.WelcomeFragment;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.services.FirebaseDatabaseUpdates;
import com.quavetia.gondwana.services.LocationUpdateHelper;
import com.quavetia.gondwana.utils.ToolbarUtil;

import java.security.MessageDigest;

import org.chat21.android.core.authentication.task.RefreshFirebaseInstanceIdTask;
import org.chat21.android.utils.ChatUtils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public final String TAG = MainActivity.class.getSimpleName();
    public Context context;
    /**
     * currentFragment and fragmentClass hold the result of the latest displaySelectedScreen call,
     * and both keep their old values when a call picks nothing new.
     */
    public Fragment currentFragment;
    public Class fragmentClass;
    public AppBarConfiguration appBarConfiguration;
    public SessionManager sessionManager;
    public Toolbar toolbar;
    public NavigationView navigationView;

    /**
     * For each signing certificate of the package, computes a SHA digest, Base64-encodes it, logs
     * it and stores it in hashkey.ext through AppFileManager. Any failure, such as a missing
     * package or algorithm, is logged and ends the loop.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a line terminator, so the stored string ends with a newline.
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("hash", "printHashKey() Hash Key: " + hashKey);
                AppFileManager.getInstance(context).storeDataLocally("hashkey.ext", hashKey);
            }
        } catch (Exception e) {
            Log.e("hash", "printHashKey()", e);
        }
    }

    /**
     * Maps a drawer item id to a fragment class, creates the fragment by reflection and puts it
     * into home_container. An id that is not listed keeps the class from the previous call. On a
     * first call fragmentClass is still null, so the resulting exception is caught and
     * currentFragment keeps its old value.
     */
    public void displaySelectedScreen(int itemId) {
        switch (itemId) {
            case R.id.nav_home:
                fragmentClass = WelcomeFragment.class;
                break;
            case R.id.nav_donate:
                fragmentClass = PromoteFragment.class;
                break;
            case R.id.nav_about:
                fragmentClass = AboutFragment.class;
                break;
            case R.id.nav_members:
                fragmentClass = PeoplesFragment.class;
                break;
            case R.id.nav_gondwana:
                fragmentClass = HistoryFragment.class;
                break;
            case R.id.nav_contact:
                fragmentClass = ContactFragment.class;
                break;
            case R.id.nav_share:
                fragmentClass = ShareFragment.class;
                break;
        }

        try {
            // newInstance needs a public no-argument constructor in each fragment class.
            currentFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.replace(R.id.home_container, currentFragment);
            // commit is asynchronous, so the replacement runs on a later pass of the main thread
            // and not within this call.
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        sessionManager = SessionManager.getInstance(this);

        navigationView = findViewById(R.id.nav_view);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // These seven destinations count as top level, so the toolbar shows the drawer icon on
        // them rather than Up.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_members, R.id.nav_gondwana, R.id.nav_donate,
                R.id.nav_share, R.id.nav_about, R.id.nav_contact)
                .setDrawerLayout(drawer)
                .build();

        final NavController controller = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, controller, appBarConfiguration);
        // From here on, clicks on drawer items are routed to the NavController.
        NavigationUI.setupWithNavController(navigationView, controller);

        // Asks the user to install or update Google Play services if they are missing or out of
        // date.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // Printing Hash key
        printHashKey(this);

        View headerView = navigationView.getHeaderView(0);
        TextView userText = headerView.findViewById(R.id.userText);
        TextView appVersionText = headerView.findViewById(R.id.app_version);
        // The header is filled only for a logged-in session, which also starts the chat and the
        // database watcher. A missing stored name leaves the layout's default text.
        if (SessionManager.getInstance(this).isLoggedIn()) {
            ((Gondwana) getApplication()).initChatSDK();
            startService(FirebaseDatabaseUpdates.getIntent(this));
            // Location updates start too once the location permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationUpdateHelper locationHelper = LocationUpdateHelper.getInstance(getApplicationContext());
                locationHelper.changeStatusAfterGetLastLocation("1", locationHelper.getPendingIntent());
            }
            String userName = PreferenceManager.getInstance(this).getStringValue("name", null);
            if (userName != null) {
                // A stored name X produces the text Welcome, X!
                userText.setText("Welcome, " + userName + "!");
            }
            String version = ChatUtils.getVersionName(this);
            // A null or empty version name shows Beta Version, while version 2.1 shows V:2.1.
            if (version == null || version.isEmpty()) {
                appVersionText.setText("Beta Version");
            } else {
                appVersionText.setText("V:" + version);
            }
        }

        // onCreate already runs on the main thread, so runOnUiThread runs this Runnable at once
        // rather than queueing it.
        this.runOnUiThread(new Runnable() {
            public void run() {
                // 1. get pushToken
                PreferenceManager sharedPreferencesHelper = PreferenceManager.getInstance(context);
                String pushToken = sharedPreferencesHelper.getStringValue("fcm_token", null);
                Log.d(TAG, "-> " + pushToken);
                // 2. if pushToken is null than retrieve again the token
                if (pushToken == null) {
                    // A missing fcm_token in preferences triggers a request for a fresh token.
                    new RefreshFirebaseInstanceIdTask().execute();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The items are looked up on the toolbar's menu, since this activity set the toolbar as
        // its action bar.
        MenuItem alertItem = toolbar.getMenu().findItem(R.id.action_alert);
        MenuItem requestItem = toolbar.getMenu().findItem(R.id.action_request);

        // The badges show the counts that the database watcher stores.
        PreferenceManager preferences = PreferenceManager.getInstance(this);
        // A count that was never stored reads as 0.
        alertItem.setIcon(ToolbarUtil.convertLayoutToImage(this, preferences.getIntValue("push_count", 0), R.drawable.notification));
        requestItem.setIcon(ToolbarUtil.convertLayoutToImage(this, preferences.getIntValue("request_count", 0), R.drawable.add_user));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu, so the badges show the counts stored while this screen was away.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        item.getItemId();
        throw new NullPointerException();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_user) {
            // The account and request screens need a session, and without one the user is sent to
            // AuthActivity instead. Alerts open without that check.
            if (sessionManager.isLoggedIn()) {
                startActivity(new Intent(this, UserAccount.class));
            } else {
                startActivity(new Intent(context, AuthActivity.class));
            }
        } else if (id == R.id.action_alert) {
            startActivity(new Intent(context, Notifications.class));
        } else if (id == R.id.action_request) {
            if (sessionManager.isLoggedIn()) {
                startActivity(new Intent(this, RequestActivity.class));
            } else {
                startActivity(new Intent(context, AuthActivity.class));
            }
        }
        // The superclass result is returned even when an item has already been handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // navigateUp opens the drawer on a top-level destination or pops the navigation back
        // stack; if it does neither, the superclass handles the event.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
