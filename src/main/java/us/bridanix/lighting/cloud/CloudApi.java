/*
 * Retrofit service declaring the GET request that returns the app configuration.
 */
package us.bridanix.lighting.cloud;

import retrofit2.Call;
import retrofit2.http.GET;

import us.bridanix.lighting.model.AppConfig;

public interface CloudApi {
    @GET("scenes/AppConfig")
    Call<AppConfig> getAppConfig();
}
