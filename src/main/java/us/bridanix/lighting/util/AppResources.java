/*
 * Static helpers that fetch system services, colors and formatted strings through the
 * application's context or its current activity. Each lookup catches any exception, logs it under
 * TAG and returns null, so callers must handle a null result. Colors and strings come from the
 * current activity rather than from the application context.
 */
package us.bridanix.lighting.util;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.Application;

/**
 * <p>
 * Access to application resources
 */
public final class AppResources {

    public static final AppResources INSTANCE = new AppResources();
    private static final String TAG = AppResources.class.getSimpleName();
    public static final Context getAppContext() {
        return Application.Companion.getContext();
    }

    public static final Object getSystemService(String name) {
        Object systemService;
        // The check runs before the try, so a null name throws instead of being logged and turned
        // into null.
        Intrinsics.checkParameterIsNotNull(name, "name");
        try {
            systemService = getAppContext().getSystemService(name);
        } catch (Exception e) {
            systemService = null;
            Logger.error(TAG, "Failed to get resource. " + e.getMessage());
        }
        return systemService;
    }

    public static final Integer getColor(int textId) {
        Integer color;

        try {
            int curApiVersion = Build.VERSION.SDK_INT;
            // From API 23 the activity's own getColor is used; below that level the call goes
            // through the activity's Resources.
            if (curApiVersion >= Build.VERSION_CODES.M) {

                color = Application.Companion.getCurrentActivity().getColor(textId);

            }else if (curApiVersion < Build.VERSION_CODES.M) {
                color = Application.Companion.getCurrentActivity().getResources().getColor(textId);

            } else {
                return null;
            }
        } catch (Exception e) {
            color = null;
            Logger.error(TAG, "Failed to get Color. " + e.getMessage());
        }
        return color;
    }


    public static final String getString(int textId, String... arguments) {
        String string;
        Intrinsics.checkParameterIsNotNull(arguments, "arguments");
        try {
            // The arguments are copied into a new array and used as format arguments, so a string
            // with one placeholder and the argument "3" comes back with 3 filled in.
            string = Application.Companion.getCurrentActivity().getString(textId, Arrays.copyOf(arguments, arguments.length));
        } catch (Exception e) {
            string = null;
            Logger.error(TAG, "Failed to get resource. " + e.getMessage());
        }
        return string;
    }

    private AppResources() {
    }
}
