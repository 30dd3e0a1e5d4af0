/*
 * Classifies a runtime permission as GRANTED, DENIED, NEED or NEVER. It combines the platform
 * grant check, the rationale flag of the Activity found behind a Context, and a per-permission
 * boolean in the "app_permissions_prefs" SharedPreferences file. That boolean starts as true,
 * meaning pending, and is set to false the first time checkPermission reports NEED. A later call
 * with no rationale then falls through to NEVER. Below API 23, every permission counts as granted.
 */
package us.bridanix.lighting.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import us.bridanix.lighting.view.MainNavigator;

public final class PermissionHelper {
    private final static String TAG = PermissionHelper.class.getName();

    public static final PermissionHelper INSTANCE = new PermissionHelper();

    private PermissionHelper() {
    }

    public enum PermissionStatus {
        GRANTED, DENIED, NEED, NEVER
    }

    /**
     * Example with an Activity context: granted gives GRANTED; not granted with a rationale gives
     * DENIED; not granted, no rationale and still pending gives NEED and clears the flag; a repeat
     * of that last case gives NEVER. A context with no Activity in its wrapper chain returns NEVER
     * before anything is checked.
     */
    public PermissionStatus checkPermission(Context context, String permission) {
        Activity activity = findActivity(context);
        if (activity == null) {
            Logger.wtf(TAG, "ERROR - bad context variable");
            return PermissionStatus.NEVER;
        }

        if (!isPermissionMissing(context, permission)) {
            return PermissionStatus.GRANTED;
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return PermissionStatus.DENIED;
        }
        else if (context != null) {
            if (isPermissionPending(context, permission)) {
                saveDeniedPermission(context, permission);
                return PermissionStatus.NEED;
            }
        }
        return PermissionStatus.NEVER;
    }

    public PermissionStatus checkPermissionForView(MainNavigator view, String permission) {
        // The cast requires the MainNavigator implementation to be a Context; any other
        // implementation throws ClassCastException.
        return checkPermission((Context) view, permission);
    }

    /**
     * Recurses through getBaseContext until it reaches an Activity. A null context, or a chain
     * ending in a plain non-wrapper Context, gives null.
     */
    public Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof ContextWrapper) {
            Activity returnedActivity = null;
            if (context instanceof Activity) {
                returnedActivity = (Activity) context;
            }
            if (returnedActivity == null) {
                Context base = ((ContextWrapper) context).getBaseContext();
                returnedActivity = findActivity(base);
            }
            return returnedActivity;
        }
        return null;
    }

    // Marks the permission as no longer pending, so NEED is reported only once
    private void saveDeniedPermission(Context context, String deniedPermission) {
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode that isPermissionPending reads.
        SharedPreferences preferences = context.getSharedPreferences("app_permissions_prefs", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updatedEditor = editor.putBoolean(deniedPermission, false);
                if (updatedEditor != null) {
                    updatedEditor.apply();
                }
            }
        }
    }

    public boolean isPermissionPending(Context context, String permission) {
        // A key never written defaults to true, so each permission is pending until
        // saveDeniedPermission stores false for it.
        return context.getSharedPreferences("app_permissions_prefs", 0)
                .getBoolean(permission, true);
    }

    /**
     * @param permissions
     *              Manifest.permission strings for the permissions you would like to verify
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first ungranted permission. A pre-M device, a null context or an
        // empty argument list all return true.
        if (isMarshmallowOrLater() && context != null) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED !=
                        ContextCompat.checkSelfPermission(context, permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isPermissionMissing(Context context, String permission) {
        // A null context or permission, or a pre-M device, counts as not missing, which makes
        // checkPermission report GRANTED.
        return isMarshmallowOrLater() && context != null && permission != null &&
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission);
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
