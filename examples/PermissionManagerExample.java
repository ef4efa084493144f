/*
 * Sets the all-files-access app-op to errored and builds a ReactApplicationContext whose current
 * activity is a Robolectric activity. It then creates the package's single module and initializes
 * it. Next it delivers a cancelled activity result while access is still refused, switches the op
 * to allowed, and delivers an OK result. After each step, print reports the activity, if any, that
 * the module started for a result.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.garlaro.PermissionManagerPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Does React Native's part: a context with a current activity, the module from its package, initialize. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerExample {

    @Test
    public void askForAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("/sdcard");
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With MODE_ERRORED, a check of this op reports that all-files access is missing when the
        // module initializes.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // onHostResume makes activity the context's current activity, which a module reaches
        // through getCurrentActivity.
        reactContext.onHostResume(activity);

        // Index 0 is taken because the package returns a singleton list.
        NativeModule module = new PermissionManagerPackage().createNativeModules(reactContext).get(0);
        module.initialize();
        print("initialize", activity);
        // Request code 0 and null data are passed; the result goes to the activity-event listeners
        // registered on the context.
        reactContext.onActivityResult(activity, 0, Activity.RESULT_CANCELED, null);
        print("result, access still missing", activity);
        // The op is switched to allowed before the second result, so the module sees access
        // granted on that result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        reactContext.onActivityResult(activity, 0, Activity.RESULT_OK, null);
        print("result, access granted", activity);
    }

    private static void print(String step, Activity activity) {
        // getNextStartedActivityForResult removes the entry it returns, so each step prints only
        // what was started since the previous print.
        var started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started == null ? null : started.intent;
        System.out.println(step + ": " + (intent == null ? "nothing started" : "started " + intent.getAction() + " " + intent.getDataString()));
    }
}
