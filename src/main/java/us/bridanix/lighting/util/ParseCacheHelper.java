/*
 * Stores the plant list and the items list as JSON strings in AppPreferences and reads them back.
 * The stored data is valid only while the saved version and base markers match VERSION and
 * ELIOT_BASE. Each cache method writes both markers after storing data. Each load method checks
 * them first and clears its entry on a mismatch, so loads give null until a cache call has run
 * with the current values. discoverCachedDevices builds on loadCachedItems to tell a callback
 * whether usable cached devices exist.
 */
package us.bridanix.lighting.util;

import com.google.gson.Gson;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import us.bridanix.lighting.cloud2.Plant;
import us.bridanix.lighting.cloud2.UserPlants;
import us.bridanix.lighting.presenter.ItemsList;

public final class ParseCacheHelper {

    private static final String TAG = ParseCacheHelper.class.getSimpleName();

    public static final ParseCacheHelper INSTANCE = new ParseCacheHelper();

    /**
     * Written next to every cache write; any change to this or ELIOT_BASE invalidates all existing
     * cached data on the next load.
     */
    private static final String VERSION = "2.7.2.0";
    private static final String ELIOT_BASE = "https://cloud-api.example";

    private ParseCacheHelper() {
    }

    private boolean isCacheOutdated(AppPreferences cacheHelper) {
        // A marker that was never stored reads as a mismatch, since equals against null is false,
        // so a fresh install always counts as outdated.
        return !VERSION.equals(cacheHelper.getVersion()) || !ELIOT_BASE.equals(cacheHelper.getCachedEliotBase());
    }

    // Plants
    public List<Plant> loadCachedPlants() {
        // Unlike loadCachedItems, this always uses the shared AppPreferences.instance and ignores
        // any other preferences object.
        if (isCacheOutdated(AppPreferences.instance)) {
            AppPreferences.instance.setPlants(null);
            return null;
        }
        try {
            String data = AppPreferences.instance.getPlants();
            // Gson returns null for a null string, so a missing entry makes getPlants() throw; the
            // catch turns that, and any malformed JSON, into a null result.
            return new Gson().fromJson(data, UserPlants.class).getPlants();
        } catch (Exception e) {
            Logger.error(TAG, "Failed to parse plants");
            return null;
        }
    }

    public boolean cachePlants(List<Plant> plants, AppPreferences cacheHelper) {
        String json;
        // A null list is stored as null, which clears the entry but still stamps the markers and
        // returns true.
        if (plants != null) {
            try {
                json = new Gson().toJson(new UserPlants(plants));
            } catch (Exception e) {
                Logger.error(TAG, "Failed to generate json from plants data");
                return false;
            }
        } else {
            json = null;
        }
        cacheHelper.setPlants(json);
        cacheHelper.setVersion(VERSION);
        cacheHelper.setCachedEliotBase(ELIOT_BASE);
        return true;
    }

    // End Plants

    // ItemsList
    public ItemsList loadCachedItems(AppPreferences cacheHelper) {
        if (isCacheOutdated(cacheHelper)) {
            cacheHelper.setCachedItemsList(null);
            return null;
        }
        StopWatch stopWatch = new StopWatch(null, Metric.LoadCachedDataTime);
        String data = cacheHelper.getCachedItemsList();
        // Cached JSON containing an "ocfData" key is treated as unusable: it is cleared and null
        // is returned without parsing.
        if (data != null && data.contains("\"ocfData\":")) {
            cacheHelper.setCachedItemsList(null);
            return null;
        }
        ItemsList itemsList = ItemsList.Companion.parse(data, DeviceManager.INSTANCE);
        stopWatch.finish();
        return itemsList;
    }

    public static boolean cacheItemsList(ItemsList itemsList, AppPreferences cacheHelper) {
        StopWatch stopWatch = new StopWatch(null, Metric.SetCachedDataTime);
        String json = ItemsList.Companion.serialize(itemsList);
        // When serialization gives null, the previously cached string stays in place and false is
        // returned, but the markers below are still updated.
        if (json != null) {
            cacheHelper.setCachedItemsList(json);
        }
        stopWatch.finish();
        cacheHelper.setVersion(VERSION);
        cacheHelper.setCachedEliotBase(ELIOT_BASE);
        return json != null;
    }

    // End Items List

    public void clearCache() {
        // Only the data entries are cleared; the version and base markers remain, so the next
        // cache write needs no special handling.
        AppPreferences cacheHelper = AppPreferences.instance;
        cacheHelper.setPlants(null);
        cacheHelper.setCachedItemsList(null);
    }

    public void discoverCachedDevices(Function1<? super Boolean, Unit> callback) {
        long start = System.currentTimeMillis();
        ItemsList itemsList = loadCachedItems(AppPreferences.instance);
        // The duration is measured from before loadCachedItems, so it includes the version check
        // and the parse.
        Logger.debug(TAG, "discoverCachedDevices(): end with duration " + StopWatch.Companion.formatSeconds(start));
        AnalyticsReporter.reportWithProperties(Metric.DeviceTimer,
                MapsKt.mapOf(TuplesKt.to("Discover Cached Devices", StopWatch.Companion.formatSecondsWithUnit(start))));

        // True only when the cache loaded and holds both a gateway and at least one device item.
        // The callback runs synchronously on the calling thread.
        boolean hasDevices = itemsList != null && itemsList.getGateway() != null
                && itemsList.getDeviceItems().length != 0;
        if (callback != null) {
            callback.invoke(hasDevices);
        }
    }
}
