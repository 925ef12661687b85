// Stand-in for support-v4's android.support.v4.content.ContextCompat (not in the r7 jar).
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Permission check helper.
 */
public class ContextCompat {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
