/*
 * Produces the user's plant list, preferring the cached copy from ParseCacheHelper and otherwise
 * fetching it from ServiceCatalogImpl. Each plant is then passed to CloudHelper.applyDeviceData
 * together with the supplied ItemsList. With no usable cache, the fetch runs on the caller's
 * thread and its result is returned. With a cache, the fetch runs on a background thread only to
 * refresh the stored copy, while the cached list is applied and returned at once. The caller's
 * callback gets true once plants are applied, or false when none could be obtained.
 */
package us.bridanix.lighting.util;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import us.bridanix.lighting.cloud2.CloudHelper;
import us.bridanix.lighting.cloud2.Plant;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.PlantData;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.device.DeviceViewModel;

/**
 * Discover plants on Eliot cloud.
 *
 * Cached plants used if available.  Cached data is automatically refreshed from backend.
 *
 * Calls CloudHelper.applyDeviceData() on already discovered plants and caches.
 *
 */
public final class PlantDiscoveryHelper {

    private final static String TAG = PlantDiscoveryHelper.class.getSimpleName();

    public static final PlantDiscoveryHelper INSTANCE = new PlantDiscoveryHelper();

    private PlantDiscoveryHelper() {
    }

    /**
     * Calls getAllPlants and returns null on an error or null data, leaving the cache untouched in
     * those cases. Any successful list, even an empty one, is cached before it is returned.
     */
    private List<Plant> processPlantsResponse(
            AppPreferences cacheHelper, ParseCacheHelper parseCacheHelper,
            ServiceCatalogImpl serviceCatalog
    ) {
        if (cacheHelper == null) cacheHelper = AppPreferences.instance;
        if (parseCacheHelper == null) parseCacheHelper = ParseCacheHelper.INSTANCE;
        if (serviceCatalog == null) serviceCatalog = ServiceCatalogImpl.instance;

        ApiResponse<List<Plant>> result = serviceCatalog.getAllPlants();

        List<Plant> plants = null;
        if (result.isError()) {
            Logger.error(TAG, "discoverEliotPlants: onError");
        } else if (result.getData() == null) {
            Logger.error(TAG, "discoverEliotPlants() - onSuccess() returned null plants.  " +
                    "Unable to discoverCloudDevices with null plants");
        } else {
            plants = result.getData();
            if (plants.isEmpty()) {
                Logger.warn(TAG, "discoverEliotPlants() - onSuccess() - no plants detected");
            } else if (plants.size() == 1) {
                Logger.debug(TAG, "discoverEliotPlants() - onSuccess() - one plant detected");
            } else if (plants.size() > 1) {
                Logger.error(TAG, "discoverEliotPlants() - ERROR multiple plants detected " +
                        "- size: " + plants.size());
                Logger.debug(TAG, "removing duplicate plants");
                // When several plants come back, the list returned by removeExcessPlants replaces
                // the original, and only that list is cached and returned.
                plants = ServiceCatalogImpl.removeExcessPlants(plants);
            }
            // Cache plants
            parseCacheHelper.cachePlants(plants, cacheHelper);
        }

        return plants;

        // Calling code will call CloudHelper.applyDeviceData() on already discovered plants
    }

    /*
    Discover Plants API
     */

    /**
     * @return Return (a possibly empty) list of discovered plants.
     * @return Null when there is a network or API error.
     *
     * Returns cached plants if available.
     *
     * Caches plants.
     *
     * Calls CloudHelper.applyDeviceData() on cached plants.
     */
    public List<Plant> discoverPlants(
        ItemsList gatewayListModel,
        StopWatch stopWatch,
        AppPreferences cacheHelper,
        ParseCacheHelper parseCacheHelper,
        ServiceCatalogImpl serviceCatalog,
        final Function1<? super Boolean, Unit> callback
    ) {

        if (cacheHelper == null) cacheHelper = AppPreferences.instance;
        if (parseCacheHelper == null) parseCacheHelper = ParseCacheHelper.INSTANCE;
        if (serviceCatalog == null) serviceCatalog = ServiceCatalogImpl.instance;

        // Final copies are needed because the anonymous Function0 and Function1 below capture
        // these references.
        final AppPreferences finalCacheHelper = cacheHelper;
        final ParseCacheHelper finalParseCacheHelper = parseCacheHelper;
        final ServiceCatalogImpl finalServiceCatalog = serviceCatalog;

        // Load/discover plants list
        List<Plant> plants = finalParseCacheHelper.loadCachedPlants();
        // Shared completion step. A null list reports false and returns null without finishing the
        // stopwatch. Otherwise every plant is wrapped in a DeviceViewModel and applied to
        // gatewayListModel, then the callback gets true and the stopwatch is finished.
        final Function1<List<Plant>, List<Plant>> listCallback = new Function1<List<Plant>, List<Plant>>() {
            @Override
            public List<Plant> invoke(List<Plant> plants) {
                if (plants == null) {
                    if (callback != null) {
                        callback.invoke(false);
                    }
                    return null;
                }

                // Build more complete list model with UI aware data

                for (Plant plant : plants) {
                    DeviceViewModel viewModel = new DeviceViewModel(new PlantData(plant), null, null, null);
                    CloudHelper.instance.applyDeviceData(viewModel, gatewayListModel);
                }

                if (callback != null) {
                    callback.invoke(true);
                }
                if (stopWatch != null) {
                    stopWatch.finish("discoverEliotPlants");
                }

                return plants;
            }
        };

        // An empty cached list is treated like a missing one and triggers a blocking fetch. If
        // that fetch returns an empty list, the callback still gets true and the empty list is
        // returned.
        if (plants == null || plants.isEmpty()) {
            plants = listCallback.invoke(processPlantsResponse(finalCacheHelper, finalParseCacheHelper,
                    finalServiceCatalog));
        }
        else {
            // Load plants in the background
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The fetched list is discarded apart from being cached, so fresher plants are
                    // applied only on a later call to discoverPlants.
                    PlantDiscoveryHelper.this.processPlantsResponse(finalCacheHelper, finalParseCacheHelper,
                            finalServiceCatalog);
                    return Unit.INSTANCE;
                }
            });

            // Cached plants are applied immediately. This can overlap with the background refresh,
            // and the callback may fire before that refresh finishes.
            plants = listCallback.invoke(plants);
        }

        return plants;
    }


    /*
    End Discover Plants API
    */
}
