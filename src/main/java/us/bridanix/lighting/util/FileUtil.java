/*
 * Makes sure a directory path exists, creating any missing parent directories and logging the
 * outcome.
 */
package us.bridanix.lighting.util;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * <p>
 * Various file methods
 */
public final class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();


    public static final boolean createDirectory(String filePath) {
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        boolean res = true;
        File file = new File(filePath);
        // An existing directory counts as success without touching the file system; a regular file
        // at the path falls through to mkdirs, which then fails.
        if (file.exists() && file.isDirectory()) {
            Logger.debug(TAG, "Directory already exists at " + filePath);
        } else {
            // mkdirs returns false when nothing was created, so that false is both logged as an
            // error and returned to the caller.
            res = file.mkdirs();
            String str;
            if (res) {
                str = TAG;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Directory created at ");
                stringBuilder.append(filePath);
                Logger.debug(str, stringBuilder.toString());
            } else {
                str = TAG;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("Unable to create directory at ");
                stringBuilder2.append(filePath);
                Logger.error(str, stringBuilder2.toString());
            }
        }
        return res;
    }

    private FileUtil() {
    }
}
