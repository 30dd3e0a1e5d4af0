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

    android.support.v4.app.l getFragmentManager();

    AppConfigHelper getAppConfigHelper();

    FirmwareVersions getFirmwareVersions();

    PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException;

    AppPreferences getPreferences();

    EliotTokenHelper getEliotTokenHelper();

    LocalBroadcastHelper getLocalBroadcastHelper();

    DeviceManager getDeviceManager();

    ExpRowAdapterPresenter getRowAdapterPresenter();

    SceneManager getSceneManager();

    ParseCacheHelper getParseCacheHelper();

    CloudHelper getCloudHelper();

    EliotLoginHelper getEliotLoginHelper();

    EliotGroupHelper getEliotGroupHelper();

    SyncAlert.AlertResult awaitAlertResult(SyncAlert alert);

    boolean shouldShowAlert(SyncAlert syncAlert);

    void setLoading(boolean loading);

    void showSyncAlert(SyncAlert alert);

    <T> Intent createIntent(Class<T> clazz);

    void navigateTo(String text);

    void setRefreshing(boolean isLoading);

    void setBusy(boolean busy);

    void recreate();

    void onSync();
    void onLogout();

    void setPlantName(String itemId, String text);

    void setDashboardVisible(boolean active);

    void showMessage(String message, int length);

    void showSettings();

    void showAbout();

    void showLogin();

    void showTerms();

    void onBackPressed();

    void restart();

    void finish();

    void onBackToDashboard();

    int getSelectedTab();

    PresenterBinder getPresenterBinder();

    SyncAlert.Companion getAlertCompanion();

    boolean isLoggedIn();

    void openSettings();

    void clearNavigation();
}
