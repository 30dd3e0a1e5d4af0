/*
 * Services and navigation the dashboard logic asks of its host screen. It hands out shared helpers
 * (preferences, device and scene managers, cloud, token, login and group helpers, cache, broadcast
 * and firmware data) and the fragment manager. It shows and dismisses alerts, starts the login,
 * terms, onboarding, support and user screens, and drives the settings drawer, the cover,
 * permissions and restarts.
 */
package us.bridanix.lighting.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import us.bridanix.lighting.cloud.AppConfigHelper;
import us.bridanix.lighting.cloud2.CloudHelper;
import us.bridanix.lighting.cloud2.EliotGroupHelper;
import us.bridanix.lighting.presenter.ExpRowAdapterPresenter;
import us.bridanix.lighting.presenter.PresenterBinder;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.EliotLoginHelper;
import us.bridanix.lighting.util.EliotTokenHelper;
import us.bridanix.lighting.util.FirmwareVersions;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.ParseCacheHelper;
import us.bridanix.lighting.util.SceneManager;
import us.bridanix.lighting.dialog.SyncAlert;

public interface MainNavigator {

    android.support.v4.app.FragmentManager getActivityFragmentManager();

    AppConfigHelper getAppConfigHelper();

    FirmwareVersions getFirmwareVersions();

    /**
     * Declares PackageManager.NameNotFoundException, so callers must catch or pass it on when the
     * package lookup fails.
     */
    PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException;

    AppPreferences getAppPreferences();

    EliotTokenHelper getEliotTokenHelper();

    LocalBroadcastHelper getLocalBroadcastHelper();

    DeviceManager getDeviceManager();

    ExpRowAdapterPresenter getDashboardAdapter();

    SceneManager getSceneManager();

    ParseCacheHelper getParseCacheHelper();

    CloudHelper getCloudHelper();

    EliotLoginHelper getEliotLoginHelper();

    EliotGroupHelper getEliotGroupHelper();

    /**
     * Returns the user's AlertResult for the given alert, whereas showAlert and
     * showNoInternetAlert return nothing.
     */
    SyncAlert.AlertResult showAlertAndAwait(SyncAlert alert);

    boolean isAlertConfirmed(SyncAlert syncAlert);

    void setCoverVisible(boolean visible);

    void dismissAlert(SyncAlert alert);

    <T> Intent createIntentFor(Class<T> clazz);

    void copyToClipboard(String text);

    void setLoginInProgress(boolean inProgress);

    void finishWithResult(boolean result);

    void restartActivity();

    void refreshSettingsFragment();
    void resetApplicationState();

    void showNetworkState(String isCloudConnectedString, String state);

    void closeSettingsDrawer(boolean quickly);

    void requestPermission(String permission, int code);

    void showLocating();

    void showSupportFragment();

    void startPrimaryLogin();

    void showTerms();

    void handleBackPressed();

    void showOnBoarding();

    void startSecondaryLogin();

    void showUserInfo();

    int getNoResultCode();

    PresenterBinder getPresenterBinder();

    SyncAlert.Companion getSyncAlertCompanion();

    boolean isSettingsDrawerOpen();

    void showAlert();

    void showNoInternetAlert();
}
