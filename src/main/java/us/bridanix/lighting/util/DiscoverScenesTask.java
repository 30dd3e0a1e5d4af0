/*
 * A no-argument Function0 that SceneManager.discoverScenes hands to a background thread. When run,
 * it passes its six captured values unchanged to SceneManager.runDiscoverScenes, which starts the
 * retrying discovery. Its only job is to carry those values across the thread switch, so the
 * caller can block on the same BooleanSyncResult that the discovery later completes.
 */
package us.bridanix.lighting.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.presenter.ItemsList;

final class DiscoverScenesTask extends Lambda implements Function0 {
    final BooleanSyncResult syncResult;
    final ItemsList cloudItems;
    final StopWatch stopWatch;
    final CloudSceneApi cloudApi;
    final ParseCacheHelper cacheHelper;
    final Function1 scenesReceived;

    DiscoverScenesTask(BooleanSyncResult syncResult, ItemsList cloudItems, StopWatch stopWatch, CloudSceneApi cloudApi, ParseCacheHelper cacheHelper, Function1 scenesReceived) {
        super(0);
        this.syncResult = syncResult;
        this.cloudItems = cloudItems;
        this.stopWatch = stopWatch;
        this.cloudApi = cloudApi;
        this.cacheHelper = cacheHelper;
        this.scenesReceived = scenesReceived;
    }

    public Object invoke() {
        this.runTask();
        return Unit.INSTANCE;
    }

    public final void runTask() {
        SceneManager.runDiscoverScenes(SceneManager.INSTANCE, this.syncResult, this.cloudItems, this.stopWatch, this.cloudApi, this.cacheHelper, this.scenesReceived);
    }
}
