/*
 * Declares the callbacks a step-by-step device setup screen implements. They cover QR scan text,
 * instruction bundles, picker results delivered as result codes with Intents, and permission
 * outcomes, along with start, proceed state and back navigation.
 */
package us.bridanix.lighting.view;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface ActivityResultHandler {

    public static final class Defaults {

        /**
         * Fills in defaults by bit. When bit 2 of mask is set, showAlert becomes false, so mask 2
         * with showAlert true still calls navigateBack(success, false). A non-null handler throws
         * UnsupportedOperationException.
         */
        public static void navigateBack(ActivityResultHandler handlerTarget, boolean success, boolean showAlert, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: navigateBack");
            } else {
                if ((mask & 2) != 0) {
                    showAlert = false;
                }

                handlerTarget.navigateBack(success, showAlert);
            }
        }
    }

    void start();

    void onQrCodeScanned(String text);
    void setProceedState(boolean enabled);

    void onInstructionsResult(Bundle outState);

    void onInstructionsComplete(boolean success, Bundle inState);

    void navigateBack(boolean success, boolean showAlert);

    void onProductTypeResult(int resultCode, Intent data);

    void onDeviceSsidResult(int resultCode, Intent data);

    void onAccessPointResult(int resultCode, Intent data);

    void onDevicesAvailable(List<String> permissions);

    void onPermissionsGranted(String[] grantedPermissions, int[] grantResult);

    void onPermissionsResult(String[] grantedPermissions, int[] grantResult);
}
