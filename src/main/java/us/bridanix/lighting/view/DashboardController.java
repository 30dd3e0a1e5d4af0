/*
 * Contract for the dashboard's controller. It receives the host's lifecycle calls (onCreate,
 * onStart, onStop, onAppClosed), activity and permission results, and user commands such as
 * logout, refresh, token copy and setup toggling. It also reports the online state, onboarding and
 * locating flags, counts, names and the row adapter presenter.
 */
package us.bridanix.lighting.view;

import android.content.Intent;

import us.bridanix.lighting.presenter.ExpRowAdapterPresenter;

public interface DashboardController {

    boolean syncScenesWithRetry();
    boolean isOnline();

    boolean ensureUserLoaded();

    void userTermsAccepted(boolean accepted);

    void collapseMenu();
    void setOnboardingShowing(boolean showing);

    void setLocatingShowing(boolean showing);

    void onCreate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void copyRefreshToken();

    void logoutRequested();

    void refreshRequested();

    void onStop();

    void onAppClosed();

    void toggleSetup();

    void onLocationSelected();

    String getTimezoneName();
    String getVersionName();
    ExpRowAdapterPresenter getExpRowAdapterPresenter();
    String getOwnerEmail();
    boolean isOnboardingShowing();
    int getDeviceCount();
    boolean isLocatingShowing();
    int getSelectedTab();

    Intent addLocationExtra(Intent intent);

    void setLoadingState(boolean showLogo, boolean showProgress);

    void onRequestPermissionsResult(int requestCode, int[] grantResults);

    public static final class Defaults {
        /**
         * Bit 2 of mask resets showProgress to false, so mask 2 shows or hides only the logo. A
         * non-null handler throws UnsupportedOperationException.
         */
        public static void setLoadingState(DashboardController controller, boolean showLogo, boolean showProgress, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setLoadingState");
            } else {
                if ((mask & 2) != 0) {
                    showProgress = false;
                }

                controller.setLoadingState(showLogo, showProgress);
            }
        }
    }
}
