package us.bridanix.lighting.cloud2;

import retrofit2.Call;
import retrofit2.http.GET;
import us.bridanix.lighting.model.ApiResponse;

/**
 * Exchanges the sign-in token for the backend's auth token.
 */
public class AuthTokenSource extends JsonApiClient<AuthTokenSource.Api> {
    public static final AuthTokenSource DEFAULT = new AuthTokenSource();

    public interface Api {
        @GET("auth/token")
        Call<String> fetchAuthToken();
    }

    /**
     * Blocks the calling thread; the data is the token.
     */
    public ApiResponse<String> fetchAuthToken() {
        return execute(createApi().fetchAuthToken());
    }
}
