/*
 * Drives AuthActivity's sign-in outcomes under Robolectric. A button click starts a sign-in screen
 * for result; the test captures that intent and feeds back a hand-built answer through
 * receiveResult. It then waits for MainActivity to be started. The success cases check the
 * session, the stored uid against FirebaseAuth's current user, and the auth_method preference. The
 * cancelled case checks the toast and that no session exists.
 */
package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** Sign-in through AuthActivity: the sign-in services' answers given as activity results. */
@RunWith(AppTestRunner.class)
public class AuthActivityTest {
    /**
     * This is the Robolectric Application of the running test. Its shadow keeps the queue of
     * activities started anywhere in the app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void googleSignInLandsOnMainActivityAndOpensAccount() throws Exception {
        Session.signOut();
        // Sign-out comes first, so the isLoggedIn check below can only pass because of this
        // sign-in. The click then goes to the first child of the google_sign_in group, not to the
        // group itself.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((ViewGroup) auth.findViewById(R.id.google_sign_in)).getChildAt(0).performClick();
        Intent signIn = shadowOf(auth).getNextStartedActivityForResult().intent;
        // Emptying the application-wide queue means the first intent found there afterwards is one
        // started after the answer arrives.
        shadowOf(app).clearNextStartedActivities();

        String token = Session.googleIdToken("auth-google-1", "Gina Google");
        // The sign-in screen's answer as play-services-auth reads it: the account and a status.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "auth-google-1").put("tokenId", token).put("email", "auth-google-1@example.com")
                .put("displayName", "Gina Google").put("expirationTime", String.valueOf(Long.MAX_VALUE / 2))
                .put("obfuscatedIdentifier", "auth-google-1").put("grantedScopes", new JSONArray()).toString());
        Intent answer = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // receiveResult matches the captured intent to its request code and calls AuthActivity's
        // onActivityResult with RESULT_OK and the answer.
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, answer);

        // A one-element array lets the lambda below store the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] home = new Intent[1];
        // Idle.until polls until an activity start appears or the 5000 limit passes. The
        // assignment inside the condition keeps that intent for the checks below.
        assertTrue(Idle.until(() -> (home[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(auth.isFinishing());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, PreferenceManager.getInstance(app).getStringValue("uid", null));
        assertEquals("google_auth", PreferenceManager.getInstance(app).getStringValue("auth_method", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        // The options handler is called directly with a RoboMenuItem, so no menu has to be
        // inflated or shown.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        assertEquals(UserAccount.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginStoresItsProvider() throws Exception {
        Session.signOut();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.facebook_login).performClick();
        Intent login = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();

        shadowOf(auth).receiveResult(login, Activity.RESULT_OK, facebookAnswer(login, "fb-token-auth-1"));

        Intent[] home = new Intent[1];
        assertTrue(Idle.until(() -> (home[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        // After Facebook sign-in, auth_method holds facebook.com, where Google sign-in stored
        // google_auth.
        assertEquals("facebook.com", PreferenceManager.getInstance(app).getStringValue("auth_method", null));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                PreferenceManager.getInstance(app).getStringValue("uid", null));
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void cancelledFacebookLoginSaysSo() {
        Session.signOut();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.facebook_login).performClick();
        Intent login = shadowOf(auth).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data intent, hence the null.
        shadowOf(auth).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login canceled!", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
    }

    /**
     * FacebookActivity's answer to the login intent it was started with, as LoginManager reads it: a
     * LoginClient.Result (package-private class, made through its public CREATOR) holding a real
     * AccessToken and the request.
     */
    static Intent facebookAnswer(Intent login, String accessToken) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request that the login intent carried is read back from its bundle, so the result
        // can hold the same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token string also forms the user id, so fb-token-auth-1 gives user-fb-token-auth-1.
        // The token expires 3,600,000 ms (one hour) after now and was last refreshed now.
        AccessToken token = new AccessToken(accessToken, app.getString(R.string.facebook_app_id), "user-" + accessToken,
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000), new Date(), null);
        Parcel parcel = Parcel.obtain();
        // These writes must follow the order in which the CREATOR reads the fields back. An extra,
        // missing or swapped write shifts every later read.
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(request, 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        // Reads start at the current position, which after the writes is the end, so the parcel is
        // rewound to the start first.
        parcel.setDataPosition(0);
        // The class is package-private, so it is loaded by name and its public static CREATOR is
        // read by reflection; the null receiver is allowed because the field is static. The cast
        // is unchecked.
        Parcelable result = ((Parcelable.Creator<? extends Parcelable>) Class.forName("com.facebook.login.LoginClient$Result")
                .getField("CREATOR").get(null)).createFromParcel(parcel);
        // The parcel goes back to the pool only after createFromParcel has read all it needs from
        // it.
        parcel.recycle();
        return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
    }
}
