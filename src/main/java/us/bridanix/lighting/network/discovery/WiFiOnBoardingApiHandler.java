/*
 * HTTP client for a device being onboarded. It builds the Retrofit API for a base URL from the
 * host setting and an http or https scheme. getWifiList and fetchFirmwareVersion run blocking
 * calls and return null on any failure, so callers can retry. sendWifiCredentials is asynchronous
 * and reports its result through WiFiConnectionCallback. initApi can be called again to swap the
 * scheme, which changes every later call.
 */
package us.bridanix.lighting.network.discovery;

import com.google.gson.JsonObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import us.bridanix.lighting.util.LogUtilsKt;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.SecureRetrofitFactory;
import us.bridanix.lighting.model.AccessPointInfo;
import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.Encryption;
import us.bridanix.lighting.model.FwVersionResponse;
import us.bridanix.lighting.model.WiFiListResponse;

public final class WiFiOnBoardingApiHandler {
    private static final String logTag;
    // Setting (system property) that points the device API at another host[:port], e.g. a local stand-in.
    public static final String DEVICE_HOST_SETTING = "bridanix.device.host";
    /**
     * Replaced whenever initApi runs, so every request uses the scheme from the most recent
     * initApi call.
     */
    private WiFiOnBoardingApi connectionApi;

    static {
        logTag = WiFiOnBoardingApiHandler.class.getSimpleName();
    }

    public static final String getLogTag() {
        return logTag;
    }

    /**
     * isHttp false selects https.
     */
    public WiFiOnBoardingApiHandler(boolean isHttp) {
        initApi(isHttp);
    }

    // Maps a comma separated list of encryption names to known Encryption values, skipping unknown ones.
    private final ArrayList<Encryption> parseEncryptionTypes(String encryptionTypes) {
        Iterable encryptionTypeList;
        List encryptionList;
        // A null input gives an empty list.
        if (encryptionTypes == null || (encryptionTypeList = StringsKt.split(encryptionTypes, new String[]{","}, false, 0)) == null) {
            encryptionList = CollectionsKt.emptyList();
        } else {
            Collection matches = new ArrayList();
            for (Object element : encryptionTypeList) {
                Object match;
                String encryptionType = (String) element;
                Encryption[] encryptions = Encryption.values();
                int length = encryptions.length;
                int i = 0;
                while (true) {
                    match = null;
                    if (i >= length) {
                        break;
                    }
                    Encryption candidate = encryptions[i];
                    // Matching is exact and case-sensitive, with no trimming. So a token with
                    // surrounding spaces, or any unknown token, is dropped. Duplicate tokens give
                    // duplicate entries.
                    if (Intrinsics.areEqual(candidate.getEncryption(), encryptionType)) {
                        match = candidate;
                        break;
                    }
                    i++;
                }
                Encryption encryption = (Encryption) match;
                if (encryption != null) {
                    matches.add(encryption);
                }
            }
            encryptionList = (List) matches;
        }
        // Always returns a new, mutable ArrayList, even for null input.
        return new ArrayList<>(encryptionList);
    }

    public final ArrayList<ApInfo> getWifiList() {
        Set set;
        WiFiOnBoardingApi api = this.connectionApi;
        Call call = api.getAccessPoints();
        try {
            // Blocks the calling thread, so this must not run on a thread that cannot wait on
            // network I/O.
            Response response = call.execute();
            String LOG_TAG = getLogTag();
            Logger.debug(LOG_TAG, "fetchWifiList - onResponse() response: " + LogUtilsKt.mask(String.valueOf(response)));
            WiFiListResponse responseBody = (WiFiListResponse) response.body();
            // Non-2xx responses and empty bodies are turned into the same IOException as network
            // errors, so all three end in the null return.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("Failure response");
            }
            Iterable wiFiArrayList = responseBody.getWiFiArrayList();
            if (wiFiArrayList != null) {
                Collection apInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(wiFiArrayList, 10));
                for (Object item : wiFiArrayList) {
                    AccessPointInfo accessPointInfo = (AccessPointInfo) item;
                    String component1 = accessPointInfo.component1();
                    String component3 = accessPointInfo.component3();
                    String component5 = accessPointInfo.component5();
                    // Each entry becomes an ApInfo built from its first, third and fifth
                    // components, with the fifth parsed into encryption types.
                    apInfos.add(new ApInfo(component1, component3, parseEncryptionTypes(component5)));
                }
                set = CollectionsKt.toSet(apInfos);
            } else {
                set = null;
            }
            // toSet removes entries that ApInfo equality treats as equal and keeps first-seen
            // order. A missing list gives an empty list, not null.
            ArrayList result = set != null ? new ArrayList<>(set) : new ArrayList<>();
            Logger.info(getLogTag(), "Filtered WiFi List - size: " + result.size());
            return result;
        } catch (IOException e) {
            Logger.errorWithException(getLogTag(), "Unable to get WiFi List", e);
        }
        // Null means the request failed. fetchWifiList relies on this to retry.
        return null;
    }

    public final FwVersionResponse fetchFirmwareVersion() {
        WiFiOnBoardingApi api = this.connectionApi;
        Call call = api.getFirmwareVersion();
        try {
            Response response = call.execute();
            FwVersionResponse body = (FwVersionResponse) response.body();
            // Null is returned for a non-2xx response, an empty body or an IOException. Only the
            // caught IOException is logged as an error.
            if (response.isSuccessful() && body != null) {
                Logger.info(getLogTag(), "Successful response reading version number. Response is " + body);
                return body;
            }
        } catch (IOException e) {
            Logger.errorWithException(getLogTag(), "Exception checking for version API", e);
        }
        return null;
    }

    public final void sendWifiCredentials(String ssid, String passPhrase, WiFiConnectionListener wiFiConnectionListener) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("ssid", ssid);
        // A null or empty passphrase is left out entirely rather than sent as an empty string.
        if (passPhrase != null && passPhrase.length() > 0) {
            credentials.addProperty("passphrase", passPhrase);
        }
        // "Secure" if a non-empty passphrase was given, otherwise "Open", matching whether the
        // passphrase field is present.
        credentials.addProperty("security", (passPhrase != null ? passPhrase.length() : 0) > 0 ? "Secure" : "Open");
        credentials.addProperty("connect", Boolean.TRUE);
        // Seconds since the epoch, with the fraction dropped. For example, 12345678 ms becomes
        // 12345.
        credentials.addProperty("timestamp", Long.valueOf((long) (((double) new Date().getTime()) / 1000.0d)));
        Logger.debug(getLogTag(), "sendWiFiCredentials - sending");
        WiFiOnBoardingApi api = this.connectionApi;
        Call call = api.configureWifi(credentials);
        // Returns at once. The listener is called later from the callback.
        call.enqueue(new WiFiConnectionCallback(wiFiConnectionListener));
    }

    public final void initApi(boolean isHttp) {
        String prefix = isHttp ? "http" : "https";
        Logger.debug(getLogTag(), Intrinsics.stringPlus("Configuring WiFiOnBoardingApi for: ", String.format("%s://%s/v1.0/", Arrays.copyOf(new Object[]{prefix, System.getProperty(DEVICE_HOST_SETTING, "192.168.10.1")}, 2))));
        // Uses the host from the setting, or the built-in default, then "/v1.0/". The trailing
        // slash is required by Retrofit for a base URL.
        Retrofit retrofit = SecureRetrofitFactory.createRetrofit(SecureRetrofitFactory.CertType.ARTIK_ONLY, String.format("%s://%s/v1.0/", Arrays.copyOf(new Object[]{prefix, System.getProperty(DEVICE_HOST_SETTING, "192.168.10.1")}, 2)));
        Object create = retrofit.create(WiFiOnBoardingApi.class);
        this.connectionApi = (WiFiOnBoardingApi) create;
    }

    public interface WiFiConnectionListener {
        void onFailure(String message);

        void onSuccess();
    }
}
