/*
 * Wraps one action behind a set of runtime permissions. requestPermission runs the action at once
 * when every permission is held; otherwise it asks for the whole set under requestCode and
 * returns. The activity's permission result handler must then call granted or denied on the same
 * object.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/** An action that needs runtime permissions: it runs at once when they are held, else they are asked for. */
public class PermissionRequest {
    private final String[] permissions;
    private final Runnable action;
    private final int requestCode;

    public PermissionRequest(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void requestPermission(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to ask again for the whole array; requestCode
                // lets the result be matched back to this request.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        action.run();
    }

    public void granted(Activity activity) {
        // Runs the action without checking the permissions again, so only call it for a granted
        // result.
        action.run();
    }

    public void denied(Activity activity) {
        Toast.makeText(activity, "This needs the storage permission.", Toast.LENGTH_LONG).show();
    }
}
