package us.bridanix.lighting.view;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface ActivityResultHandler {

    public static final class Defaults {

        public static void onEndActivity(ActivityResultHandler handlerTarget, boolean success, boolean showAlert, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onEndActivity");
            } else {
                if ((mask & 2) != 0) {
                    showAlert = false;
                }

                handlerTarget.onEndActivity(success, showAlert);
            }
        }
    }

    void start();

    void setTitle(String text);
    void setBackEnabled(boolean enabled);

    void onSaveState(Bundle outState);

    void restoreState(boolean success, Bundle inState);

    void onEndActivity(boolean success, boolean showAlert);

    void onActivityResult(int requestCode, Intent data);

    void onActivityOk(int requestCode, Intent data);

    void onActivityCancelled(int requestCode, Intent data);

    void onPermissionsRequested(List<String> permissions);

    void onRequestPermissionsResult(String[] grantedPermissions, int[] grantResult);

    void onPermissionResult(String[] grantedPermissions, int[] grantResult);
}
