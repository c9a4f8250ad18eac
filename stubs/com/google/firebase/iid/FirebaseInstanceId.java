// Stand-in for Firebase Instance ID: one registration token per install, kept in private prefs.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

/**
 * Gives the install's token, made on first use; a new token is handed to the app's messaging
 * service by starting it, as the push service would.
 */
public class FirebaseInstanceId {
    static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    static final String PREFS = "com.google.firebase.iid";
    static final String KEY_TOKEN = "token";

    final SecureRandom random = new SecureRandom();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = FirebaseInitProvider.context;
        String token;
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // The token is made locally from random bytes rather than issued by the server,
                // and the returned Task is already complete, whereas the real call finishes later.
                token = random(8) + ":APA91b" + random(100);
                prefs.edit().putString(KEY_TOKEN, token).commit();
                deliver(context, token);
            }
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }

    /** Drops the token; the next getInstanceId makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        // Only the stored preference is removed; the real call also revokes the token with the
        // server and must not run on the main thread.
        FirebaseInitProvider.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(KEY_TOKEN).commit();
    }

    String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Starts this package's messaging service with the new token. */
    static void deliver(Context context, String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return;
        intent.setClassName(context, services.get(0).serviceInfo.name);
        intent.putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(intent);
    }
}
