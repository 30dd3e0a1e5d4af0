package us.bridanix.lighting.cloud;

import i.Call;
import i.q.f_2;

import us.bridanix.lighting.model.AppConfig;

public interface CloudApi {
    /**
     * Path is relative to CloudClient's base URL; the body is read as AppConfig.
     */
    @f_2("scenes/AppConfig")
    Call<AppConfig> getAppConfig();
}
