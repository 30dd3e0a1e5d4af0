/*
 * Singleton Retrofit client for the cloud API that supplies its base URL to JsonApiClient and
 * sends the app-config request, with both callbacks, through the inherited enqueue.
 */
package us.bridanix.lighting.cloud;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

import us.bridanix.lighting.cloud2.JsonApiClient;
import us.bridanix.lighting.model.AppConfig;
import us.bridanix.lighting.util.Logger;

public final class CloudClient extends JsonApiClient<CloudApi> {
    private static final String TAG2;
    public static final CloudClient instance;

    static {
        instance = new CloudClient();
        // Assigned after instance is built, so it is still null while the constructor runs.
        TAG2 = CloudClient.class.getSimpleName();
    }

    private CloudClient() {
        super();
    }

    @Override
    public String getBaseUrl() {
        // Ends in a slash, as Retrofit requires for the relative path to be appended.
        return "https://cloud.api.example/pld/api/v1/";
    }

    public final void fetchAppConfig(Function1<? super Response<AppConfig>, Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        Logger.debug(CloudClient.TAG2, "Getting App Config from the BLC");
        this.enqueue(((CloudApi)this.createApi()).getAppConfig(), onSuccess, onError);
    }
}
