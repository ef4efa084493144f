/*
 * A React Native module that, on Android 11 (R) and later, asks the user for all-files access by
 * opening the system settings page for this app. It makes the request when the module initializes
 * and on every host resume. isPermissionRequested allows one attempt, until the settings screen
 * returns without access granted; that clears the flag and asks again. The module registers for
 * activity results and lifecycle events on initialize and unregisters on destroy.
 */
package com.garlaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.io.File;

public class PermissionManager extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {

    /**
     * Holds the context passed to the constructor; requestPermissions uses it for the package URI
     * and to start the settings screen.
     */
    @SuppressLint("StaticFieldLeak")
    private static ReactApplicationContext reactContext;
     /**
      * Request code given to startActivityForResult and checked in onActivityResult.
      */
     static final int ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION_REQUEST_CODE = 0;
    /**
     * Stays true after one attempt, even on older Android where nothing is shown, so later resumes
     * do nothing until onActivityResult clears it.
     */
    private boolean isPermissionRequested = false;


    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "PermissionManager";
    }

    PermissionManager(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }
    @Override
    public void initialize() {
        super.initialize();
        // Runs before the listeners are added; if no activity is attached yet it returns early and
        // onHostResume retries.
        requestPermissions();
        getReactApplicationContext().addActivityEventListener(this);
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        getReactApplicationContext().removeActivityEventListener(this);
        getReactApplicationContext().removeLifecycleEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("PermDebug", "permission granted storage"+requestCode+"yolo0BOLO"+Build.VERSION.SDK_INT+"current version"+Build.VERSION_CODES.R);
        // Every request code arrives here. On Android 11+, any result other than code 0 with
        // access granted (for example the user backing out of settings) resets the flag and opens
        // settings again at once. Below Android 11 results are ignored.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            if (requestCode == ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION_REQUEST_CODE && Environment.isExternalStorageManager()) {
                Log.d("PermDebug", "permission granted storage");
            } else {
                Log.d("PermDebug", "permission not granted storage");
                isPermissionRequested = false;
                requestPermissions();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHostResume() {
        // Does nothing while isPermissionRequested is true.
        requestPermissions();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    private void requestPermissions() {
        Log.d("PermDebug", "Build.VERSION.SDK_INT  " + Build.VERSION.SDK_INT + "  and  " + Build.VERSION_CODES.R);
        if (isPermissionRequested) {
            return;
        }
        // Settings opens from the current activity. Before one is attached, onHostResume asks again.
        if (getCurrentActivity() == null) {
            return;
        }
        // Set before the version check, so below Android 11 it is set without any request being
        // made.
        isPermissionRequested = true;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            if (Environment.isExternalStorageManager()) {
               Log.d("PermDebug", "permission granted storage");
            } else {
                Log.d("PermDebug", "permission not granted storage first time");
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package",reactContext.getPackageName(),null);
                intent.setData(uri);
                // The outcome arrives in onActivityResult under request code 0.
                reactContext.startActivityForResult(intent, ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION_REQUEST_CODE,null);
            }
        }


    }

    private boolean fileExists(String filepath) {
        return  new File(filepath).exists();
    }

    
}
