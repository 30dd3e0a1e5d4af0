/*
 * Reads the signed-in user's plants and modules from the catalog service and updates module tags,
 * each call blocking in JsonApiClient's execute, which gives an ApiResponse with a null code when
 * the server cannot be reached. The one shared instance builds its Retrofit service from the Api
 * interface on first use. updateLocation chains a blocking plant read with EliotGroupHelper's
 * asynchronous plant tag update. After that update succeeds, it pushes the located plant into the
 * device repository and only then answers the callback.
 */
package us.bridanix.lighting.cloud2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.data.cloud.ServiceCatalog;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.PlantData;
import us.bridanix.lighting.model.UserLocation;
import us.bridanix.lighting.util.DeviceManager;

/**
 * Plants and modules of the signed-in user. The calls block the calling thread.
 */
public final class ServiceCatalogImpl extends JsonApiClient<ServiceCatalogImpl.Api> implements ServiceCatalog {
    /**
     * The private constructor leaves this as the only instance, so the cached Retrofit service is
     * built once.
     */
    public static final ServiceCatalogImpl instance = new ServiceCatalogImpl();

    public interface Api {
        @GET("plants")
        Call<List<Plant>> getAllPlants();

        @GET("plants/{plantId}/modules")
        Call<List<Module>> getModulesForPlant(@Path("plantId") String plantId);

        @GET("modules/{moduleId}")
        Call<Module> getModule(@Path("moduleId") String moduleId);

        @PUT("modules/{moduleId}")
        Call<Void> updateModule(@Path("moduleId") String moduleId, @Body UpdateModuleRequest request);
    }

    private ServiceCatalogImpl() {
    }

    public ApiResponse<List<Plant>> getAllPlants() {
        return execute(createApi().getAllPlants());
    }

    /**
     * A user has one plant: of several, only the first is kept.
     */
    public static List<Plant> removeExcessPlants(List<Plant> plants) {
        // Math.min keeps an empty list empty; three plants give a new list holding only the first,
        // a copy rather than a view of the input.
        return new ArrayList<>(plants.subList(0, Math.min(1, plants.size())));
    }

    public ApiResponse<List<Module>> getModulesForPlant(String plantId) {
        return execute(createApi().getModulesForPlant(plantId));
    }

    public ApiResponse<Module> getModule(String moduleId) {
        return execute(createApi().getModule(moduleId));
    }

    public ApiResponse<Void> updateModuleTags(String moduleId, UpdateModuleRequest request) {
        return execute(createApi().updateModule(moduleId, request));
    }

    /**
     * Stores the location on the user's first plant. Once the cloud has it, that plant joins the
     * items with the location, as a plant in the items keeps the location it stores.
     */
    @Override
    public void updateLocation(UserLocation location, Callback<Boolean> callback) {
        ApiResponse<List<Plant>> plants = getAllPlants();
        List<Plant> data = plants.getData();
        // An error code, a missing body or an empty plant list all end here, before any tag update
        // is sent.
        if (plants.isError() || data == null || data.isEmpty()) {
            callback.onError(new Throwable("No plant to store the location in"));
            return;
        }
        // This callback runs on OkHttp's thread, because the Retrofit callback executor runs it
        // inline.
        EliotGroupHelper.INSTANCE.updatePlant(data.get(0).getId(), location, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean item) {
                // This is built only after the cloud accepted the tags, so the repository gets the
                // same location the plant stores.
                DeviceViewModel plant = new DeviceViewModel(new PlantData(data.get(0)), null, null, null);
                plant.setLocation(location);
                CloudHelper.instance.applyDeviceData(plant, DeviceManager.instance.getRepository());
                callback.onSuccess(item);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }
}
