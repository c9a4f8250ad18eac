/*
 * Shows a full-screen splash, then either goes straight to MainActivity or asks for four runtime
 * permissions under request code 200 and moves on from the result callback. The runnable queued in
 * onCreate calls hasRequiredPermissions to pick the path. onRequestPermissionsResult reads the
 * four grant results by position, in the same order as the requested array, and either shows the
 * retry dialog from showMessageOKCancel or falls through to openMainActivity. openMainActivity
 * finishes this activity, so the splash does not stay in the back stack.
 */
package com.quavetia.gondwana;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.Manifest.permission.CAMERA;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Splash screen shown for three seconds. It then opens MainActivity directly, or asks for the
 * runtime permissions first and opens it once they are answered, granted or not.
 */
public class Welcome extends AppCompatActivity {
    /**
     * Anchor view for the denial Snackbar in onRequestPermissionsResult; it is set in onCreate
     * before any result can arrive.
     */
    public View logoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        logoView = findViewById(R.id.logo);

        // Normal Launch Code
        new Handler().postDelayed(() -> {
            // A Handler built with no arguments uses the creating thread's looper, here the main
            // thread, so this check runs on the UI thread 3000 ms after onCreate.
            if (hasRequiredPermissions(Welcome.this)) {
                openMainActivity();
            } else {
                // Request code 200 must match the case in onRequestPermissionsResult, and the
                // array order fixes which grantResults index belongs to which permission.
                ActivityCompat.requestPermissions(
                        Welcome.this,
                        new String[]{ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                        200
                );
            }
        }, 3000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        // Only code 200 is inspected; any other code goes straight to openMainActivity at the end.
        switch (requestCode) {
            case 200:
                // An empty result array skips every check and opens the main screen.
                if (grantResults.length > 0) {
                    // Indices follow the request array: 0 location, 1 camera, 2 read storage, 3
                    // write storage.
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    // For example, location granted and camera denied makes the conjunction false:
                    // the Snackbar shows, then the rationale check decides between the dialog and
                    // moving on.
                    if (!(locationAccepted && cameraAccepted && readAccepted && writeAccepted)) {
                        Snackbar.make(logoView, "Permission Denied, Please allow permissions for proper working of this app", Snackbar.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only location is checked for a rationale. If it returns false, no
                            // dialog is shown and no new request is made. While the dialog shows,
                            // the splash stays: Okay asks again, Cancel opens the main screen.
                            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel("You need to allow all the permissions",
                                        (dialog, which) -> {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                                                        200);
                                            }

                                        });
                                // Returning keeps the splash up under the dialog; without it,
                                // openMainActivity would run at once and the dialog's choice would
                                // not matter.
                                return;
                            }
                        }
                    }


                }
        }
        // Reached when all four are granted, when a denial has no rationale to show, below API M,
        // or for an unhandled request code.
        openMainActivity();
    }

    /**
     * Checks each permission against the application context and returns true only when all four
     * are granted, so a single missing one sends the splash down the request path.
     */
    public static boolean hasRequiredPermissions(Welcome context) {
        int fineLocationPermissionResult = ContextCompat.checkSelfPermission(
                context.getApplicationContext(), ACCESS_FINE_LOCATION);

        int cameraPermissionResult = ContextCompat.checkSelfPermission(
                context.getApplicationContext(), CAMERA);

        int readExtStoragePermissionResult = ContextCompat.checkSelfPermission(
                context.getApplicationContext(), READ_EXTERNAL_STORAGE);

        int writeExtStoragePermissionResult = ContextCompat.checkSelfPermission(
                context.getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        return fineLocationPermissionResult == PackageManager.PERMISSION_GRANTED &&
                cameraPermissionResult == PackageManager.PERMISSION_GRANTED &&
                readExtStoragePermissionResult == PackageManager.PERMISSION_GRANTED &&
                writeExtStoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cancel opens the main screen without the permissions; the dialog can't be dismissed
     * otherwise.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Welcome.this)
                .setMessage(message)
                .setPositiveButton("Okay", okListener)
                .setNegativeButton("Cancel", (dialog, which) -> openMainActivity())
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * finish() after startActivity means Back from MainActivity does not return to the splash; the
     * dialog's Cancel button also ends here.
     */
    public final void openMainActivity() {
        startActivity(new Intent(Welcome.this, MainActivity.class));
        finish();
    }

}
