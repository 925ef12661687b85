// Stand-in for support-v4's android.support.v4.app.ActivityCompat. It replaces the r7 jar's class
// of the same name, so it keeps startActivities, which r7's TaskStackBuilder calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity helpers, delegating to the framework.
 */
public class ActivityCompat {

    /**
     * Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Always goes to the framework; the library answers by itself below API 23.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Starts the intents as one task stack; always possible on the framework, so returns true.
     */
    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }
}
