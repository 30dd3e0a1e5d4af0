package us.bridanix.lighting.view;

import android.content.Intent;

import us.bridanix.lighting.presenter.ExpRowAdapterPresenter;

public interface DashboardController {

    boolean isActive();
    boolean canGoBack();

    boolean getEditing();

    void setEditing(boolean editing);

    void hideLoading();
    void setLoading(boolean loading);

    void setShowing(boolean isShowing);

    void onCreate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onResume();

    void onPause();

    void refresh();

    void onStop();

    void onDestroy();

    void clearState();

    void onDetach();

    String getDisplayName();
    String getTag();
    ExpRowAdapterPresenter getAdapterPresenter();
    String getPlantId();
    boolean isLoaded();
    int getPosition();
    boolean isRefreshing();
    int getCurrentTab();

    Intent prepareIntent(Intent intent);

    void hideDashboard(boolean isBackButton, boolean setDashboardVisible);

    void onRequestPermissionsResult(int requestCode, int[] grantResults);

    public static final class Defaults {
        public static void hideDashboard(DashboardController controller, boolean isBackButton, boolean setDashboardVisible, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hideDashboard");
            } else {
                if ((mask & 2) != 0) {
                    setDashboardVisible = false;
                }

                controller.hideDashboard(isBackButton, setDashboardVisible);
            }
        }
    }
}
