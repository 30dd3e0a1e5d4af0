/*
 * Retrofit callback for the WiFi configuration request. It turns the HTTP outcome into exactly one
 * call on the WiFiConnectionListener it was built with. Non-2xx responses and transport errors
 * both report the same localized failure message.
 */
package us.bridanix.lighting.network.discovery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.bridanix.ambient.R;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.model.GenericResponse;

public final class WiFiConnectionCallback implements Callback<GenericResponse> {
    final WiFiOnBoardingApiHandler.WiFiConnectionListener wiFiConnectionListener;

    WiFiConnectionCallback(WiFiOnBoardingApiHandler.WiFiConnectionListener wiFiConnectionListener) {
        this.wiFiConnectionListener = wiFiConnectionListener;
    }

    @Override
    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
        // A response that arrives but carries a non-2xx code still counts as failure, and its code
        // is logged.
        if (!response.isSuccessful()) {
            Logger.debug(WiFiOnBoardingApiHandler.getLogTag(), "sendWiFiCredentials() - Unable to configure WiFi, HTTP " + response.code());
            this.wiFiConnectionListener.onFailure(AppResources.getString(R.string.amb_wifi_failed));
            return;
        }
        Logger.debug(WiFiOnBoardingApiHandler.getLogTag(), "sendWiFiCredentials() - WiFi configured successfully");
        this.wiFiConnectionListener.onSuccess();
    }

    @Override
    public void onFailure(Call<GenericResponse> call, Throwable error) {
        Logger.errorWithThrowable(WiFiOnBoardingApiHandler.getLogTag(), "Unable to configure WiFi", error);
        this.wiFiConnectionListener.onFailure(AppResources.getString(R.string.amb_wifi_failed));
    }
}
