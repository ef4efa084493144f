/*
 * Tests that the PermissionManager native module asks for all-files access. When initialize()
 * finds the app op denied, the module opens the system settings page for this package through the
 * current activity, and opens it again after each result until access is allowed. With no current
 * activity, it waits until the host resumes. The app op mode is set through Robolectric's
 * AppOpsManager shadow before the module starts.
 */
package com.garlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReactApplicationContext reactContext;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("/sdcard");
        reactContext = new ReactApplicationContext(app);
        activity = Robolectric.setupActivity(Activity.class);
        // Makes this activity the current one, so the module has something to start the settings
        // page from.
        reactContext.onHostResume(activity);
    }

    private void allFilesAccess(int mode) {
        // Sets the all-files app op for this app's uid and package: MODE_ERRORED counts as not
        // held, MODE_ALLOWED as held.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    private NativeModule startModule() {
        List<NativeModule> modules = new PermissionManagerPackage().createNativeModules(reactContext);
        // The package provides only the module and no view managers.
        assertEquals(0, new PermissionManagerPackage().createViewManagers(reactContext).size());
        // The access check and any settings request happen here, not when the module is created.
        modules.get(0).initialize();
        return modules.get(0);
    }

    @Test
    public void settingsPageOpensUntilAccessIsHeld() {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        assertEquals("PermissionManager", startModule().getName());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A cancelled result while access is still denied opens the settings page again.
        reactContext.onActivityResult(activity, 0, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, the next result opens nothing more.
        reactContext.onActivityResult(activity, 0, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void settingsPageWaitsForAnActivity() {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        // A fresh context with no resumed activity, so initialize() cannot open the page yet; it
        // goes out only when onHostResume supplies the activity.
        reactContext = new ReactApplicationContext(app);
        startModule();
        reactContext.onHostResume(activity);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void accessAlreadyHeldOpensNothing() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        startModule();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
