package us.bridanix.lighting.data.cloud;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import us.bridanix.lighting.cloud2.JsonApiClient;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.scene.SceneModel;

/**
 * The user's scenes in the scenes service. The calls block the calling thread.
 */
public final class CloudSceneApi extends JsonApiClient<CloudSceneApi.Api> {
    public static final CloudSceneApi instance = new CloudSceneApi();

    public interface Api {
        @GET("scenes")
        Call<List<SceneModel>> getScenes();

        @POST("scenes")
        Call<SceneModel> createScene(@Body SceneModel scene);

        @PUT("scenes/{sceneId}")
        Call<SceneModel> updateScene(@Path("sceneId") String sceneId, @Body SceneModel scene);

        @DELETE("scenes/{sceneId}")
        Call<Void> deleteScene(@Path("sceneId") String sceneId);

        @POST("scenes/resync")
        Call<Boolean> resyncScenes();
    }

    private CloudSceneApi() {
    }

    /**
     * The scenes service stands beside the app config, at CloudClient's base URL.
     */
    @Override
    public String getBaseUrl() {
        return "https://cloud.api.example/pld/api/v1/";
    }

    public ApiResponse<List<SceneModel>> getScenes() {
        return execute(createApi().getScenes());
    }

    /**
     * The data is the scene as stored, with the id the server gave it.
     */
    public ApiResponse<SceneModel> createScene(SceneModel scene) {
        return execute(createApi().createScene(scene));
    }

    public static ApiResponse<SceneModel> updateScene(SceneModel scene) {
        return instance.execute(instance.createApi().updateScene(scene.getId(), scene));
    }

    public static ApiResponse<Void> deleteScene(String sceneId) {
        return instance.execute(instance.createApi().deleteScene(sceneId));
    }

    /**
     * Asks the service to deliver the user's scenes to the devices again.
     */
    public ApiResponse<Boolean> resyncScenes() {
        return execute(createApi().resyncScenes());
    }
}
