/*
 * Retrofit endpoints of the onboarding device, resolved against the base URL set in
 * WiFiOnBoardingApiHandler.initApi: a JSON credentials POST, a firmware-version GET and an
 * access-point list GET.
 */
package us.bridanix.lighting.network.discovery;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import us.bridanix.lighting.model.FwVersionResponse;
import us.bridanix.lighting.model.GenericResponse;
import us.bridanix.lighting.model.WiFiListResponse;

public interface WiFiOnBoardingApi {
    @POST("wifi/config")
    Call<GenericResponse> configureWifi(@Body JsonObject credentials);

    @GET("wifi/fwversion")
    Call<FwVersionResponse> getFirmwareVersion();

    @GET("wifi/accesspoints")
    Call<WiFiListResponse> getAccessPoints();
}
