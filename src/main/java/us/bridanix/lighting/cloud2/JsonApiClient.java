package us.bridanix.lighting.cloud2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.util.EliotTokenHelper;
import us.bridanix.lighting.util.Logger;

/**
 * Base of the cloud REST clients: a Retrofit service of the interface T (the type argument of the
 * subclass) over JSON at getBaseUrl(). Every request carries the signed-in user's token as a
 * bearer token. Callbacks of enqueue run on OkHttp's thread, so a caller may block on them.
 */
public abstract class JsonApiClient<T> {
    private static final String TAG = JsonApiClient.class.getSimpleName();

    /**
     * System property that points every cloud host at one server, e.g. "http://127.0.0.1:8089":
     * the scheme and host of each fixed base URL are replaced by it and the path is kept.
     */
    public static final String HOST_SETTING = "bridanix.cloud.host";

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                String token = EliotTokenHelper.INSTANCE.getAuthToken();
                if (token == null) {
                    token = EliotTokenHelper.INSTANCE.getIdToken();
                }
                if (token != null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            })
            .build();

    private T api;

    /**
     * The host of the Eliot catalog services.
     */
    public String getBaseUrl() {
        return "https://cloud-api.example/";
    }

    /**
     * The url with its scheme and host replaced by the HOST_SETTING value when that is set.
     */
    public static String resolveUrl(String url) {
        String host = System.getProperty(HOST_SETTING);
        if (host == null || host.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int path = url.indexOf('/', start);
        return host + (path < 0 ? "/" : url.substring(path));
    }

    @SuppressWarnings("unchecked")
    public synchronized T createApi() {
        if (api == null) {
            Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            api = new Retrofit.Builder()
                    .baseUrl(resolveUrl(getBaseUrl()))
                    .client(client)
                    .callbackExecutor(Runnable::run)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(type);
        }
        return api;
    }

    /**
     * onSuccess receives every HTTP response, error codes included; onError a failure to reach
     * the server or to read its answer.
     */
    public <R> void enqueue(Call<R> call, final Function1<? super Response<R>, Unit> onSuccess, final Function1<? super Throwable, Unit> onError) {
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                onSuccess.invoke(response);
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                onError.invoke(t);
            }
        });
    }

    /**
     * Runs the call on the calling thread. A failure to reach the server gives a null code, which
     * counts as an error.
     */
    public <R> ApiResponse<R> execute(Call<R> call) {
        try {
            Response<R> response = call.execute();
            return new ApiResponse<>(response.code(), response.body());
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "Request failed: " + e);
            return new ApiResponse<>(null, null);
        }
    }
}
