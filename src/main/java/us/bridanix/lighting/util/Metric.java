package us.bridanix.lighting.util;

/**
 * This enum represents the different metrics available in this app for app center analytics.
 */
public enum Metric {
    /**
     * Event: fired when the on boarding service has succeeded in its mission.
     * Properties: NONE.
     */
    OnBoardingSuccess,

    /**
     * Event: fired when on boarding in its entirety has failed.
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailure,

    /**
     * Event: Fired when on boarding has failed due to QR-Code.
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureQRCode,

    /**
     * Event: fired when on boarding by use of artik and/or QR-Code has failed.
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureDeviceWifi,

    /**
     * Event: fired when on boarding by use of artik and/or QR-Code has failed.
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureArtikOnly,

    /**
     * Event: fired when on boarding's Wi-Fi state (required to log onto the device's network) has been canceled by the
     * user.
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureWifiCancel,

    /**
     * Event: Fired when on boarding has failed due by use of Wi-Fi (required to log onto the device's network).
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureWifi,

    /**
     * Event: Fired when on boarding has failed due to use of OCF discovery.
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureOCFDiscovery,

    /**
     * Event: fired when on boarding has failed to provision a device to your account after discovering and
     * authenticating one over Wi-Fi (artik device only feature).
     * Properties:
     *  Error Type: Specific Exception thrown while erring.
     *  Error Code: Code mapped to the on boarding failure state.
     *  Reason: Message mapped to the on boarding failure state.
     */
    OnBoardingFailureProvisioning,

    /**
     * Timer: Records the length of time it takes for a specific task to succeed per device when a specific device fails
     * (only detects on boarding attempts that failed due to using shadow on/off devices).
     */
    DeviceTimer,

    /**
     * Timer: Records the length of time that it takes for a specific task to succeed per api call when a specific
     * request fails (only detects api calls that failed due to network issues - no responses).
     */
    NetworkTimer,

    /**
     * Timer: Records the length of time that it takes for the specific task end regardless if the task succeeded of
     * failed.
     */
    Timer,

    /**
     * Timer: Records the length of time that it takes for the app to launch from beginning to end, both fresh installs
     * and non-fresh installs.
     */
    AppLaunchTime,

    /**
     * Timer: Records the length of time that it takes for the app to launch from beginning to end, fresh installs
     * only!  Note: The difference between the AppLaunchTime and FreshInstallAppLaunchTime metrics is that
     * FreshInstallAppLaunchTime is only sent when a fresh home launch happens, whereas AppLaunchTime is sent on every
     * launch.
     */
    FreshInstallAppLaunchTime,

    /**
     * Timer: Records the length of time that it takes for the app to set the cached data to the cached json file.
     */
    SetCachedDataTime,

    /**
     * Timer: Records the length of time that it takes for the app to load the cached data to the view layer
     */
    LoadCachedDataTime,

    /**
     * Timer: Records the length of time that it takes for the app to retrieve and load data from cloud
     */
    RetrieveCloudDataTime,

    /**
     * Event: fired when something goes wrong with the network connection and attempts to retry have not succeeded or
     * been tried.
     * Properties:
     *  Service: The request that failed from the attempt.
     *  Failure Reason: Description from the request remote error.
     */
    NetworkFailure,

    /**
     * Event: Fired when a device has been updated.
     * Properties: NONE.
     */
    DeviceUpdate,

    /**
     * Event: Fired when a device's tag is updated.
     * Properties:
     * Previous tag - the device's old tag.
     * New tag - the device's new tag.
     */
    DeviceTagUpdate,

    /**
     * Event: Fired when a device has been deleted.
     * Properties:
     * Device Name - name of the device.
     * Failure Reason - reason the device wasn't deleted.
     */
    DeviceDeleted,

    /**
     * Event: Fired when sending a request to the device has failed, most likely the device is either offline or
     * unreachable.
     * Properties:
     * Failure Reason: The remote error from CompositeDisposable.
     */
    SendCommandFailed,

    /**
     * Event: Fired when the OCF switch has been toggled.
     * Properties: None
     */
    OCFSwitchToggled,

    /**
     * Event: Fired when the OCF dimmer has been toggled.
     * Properties: None
     */
    OCFDimmerToggled,

    /**
     * Event: Fired when a device has been discovered from the local subnet
     * Properties: Device name.
     */
    LocalDeviceDiscovered,

    /**
     * Event: Fired when a device is created by the OCF server because device is free of conflicting updates (cloud/OCF).
     * Properties: Device Name.
     */
    DeviceCreated,

    /**
     * Event: Fired when the cloud modules have been updated from api.
     * Properties: Device, switch, dimmer and group counts, split by online and local state.
     */
    ModulesUpdated,

    /**
     * Event: Fired when the OCF dimmer level is adjusted.
     * Properties:  None
     */
    OCFDimmerLevelAdjusted,

    /**
     * Event: Fired when cloud dimmer level is adjusted.
     * Properties: None.
     */
    CloudDimmerLevelAdjusted,

    /**
     * Event: Fired when the cloud dimmer has been toggled.
     * Properties: None.
     */
    CloudDimmerToggled,

    /**
     * Event: Fired when a the min trim level has been adjusted.
     * Properties:  None.
     */
    MinTrimLevelAdjusted,

    /**
     * Event: Fired when a the max trim level has been adjusted.
     * Properties: None.
     */
    MaxTrimLevelAdjusted,

    /**
     * Event: Fired when a the cloud dimmer phase has been changed.
     * Properties: None.
     */
    DimmerPhaseChanged,

    /**
     * Event: Fired when cloud switch has been toggled.
     * Properties: None.
     */
    CloudSwitchToggled,

    /**
     * Event: Fired when cloud group has been created.
     * Properties: None.
     */
    GroupCreated,

    /**
     * Event: Fired when cloud group has been deleted successfully.
     * Properties: Group name.
     */
    GroupDeleted,

    /**
     * Event: Fired when cloud group has been updated.
     * Properties: None.
     */
    GroupUpdated,

    /**
     * Event: Fired when cloud group has been turned on.
     * Properties: Group name.
     */
    GroupTurnedOn,

    /**
     * Event: Fired when cloud group has been turned off.
     * Properties: Group name.
     */
    GroupTurnedOff,

    /**
     * Event: Fired when cloud scenes have been retrieved successfully.
     * Properties: None.
     */
    ScenesRetrieved,

    /**
     * Event Fired when a request to retrieve cloud scenes has failed.
     * Properties: None.
     */
    GetScenesFailed,

    /**
     * Event: Fired when a cloud scene has been created.
     * Properties: Scene name.
     */
    SceneCreated,

    /**
     * Event: Fired when a cloud scene creation has failed.
     * Properties: Exception.
     */
    SceneCreationFailed,

    /**
     * Event: Fired when a cloud scene has been deleted.
     * Properties: Scene name.
     */
    SceneDeleted,

    /**
     * Event: Fired when a cloud scene deletion has failed.
     * Properties: Exception as a string.
     *
     */
    SceneDeletionFailed,

    /**
     * Event: Fired when the cloud scene has been updated.
     * Properties: Scene name.
     */
    SceneUpdated,

    /**
     * Event: Fired when a cloud scene update has failed.
     * Properties: Exception as a string.
     */
    SceneUpdateFailed,

    /**
     * Event: Fired when a cloud scene has been executed.
     * Properties: Scene name.
     */
    SceneExecuted,

    /**
     * Event: Fired when a cloud device has been added to user's favorites.
     * Properties: None
     */
    DeviceFavorited,

    /**
     * Event: Fired when cloud device has been removed from user's favorites.
     * Properties: None.
     */
    DeviceUnfavorited,

    /**
     * Event: Fired when a cloud group has been added to user's favorites.
     * Properties: None.
     */
    GroupFavorited,

    /**
     * Event: Fired when cloud group has been removed from user's favorites.
     * Properties: None.
     */
    GroupUnfavorited,

    /**
     * Event: Fired when a cloud scene has been added to user's favorites.
     * Properties: None.
     */
    SceneFavorited,

    /**
     * Event: Fired when cloud scene has been removed from user's favorites.
     * Properties: None.
     */
    SceneUnfavorited,

    /**
     * Event: Fired when user logs in only by clicking the log in button.
     * Properties: None.
     */
    UserLoggedInManually,

    /**
     * Event: Fired when cloud manual login has failed.
     * Properties: Exception.
     */
    UserManualLoginFailure,

    /**
     * Event: Fired when user has automatically logged in.
     * Properties: None
     */
    UserLoggedInAutomatically,

    /**
     * Event: Fired when user automatically logged failed failed.
     * Properties: Exception.
     */
    UserAutomaticLogInFailure,

    /**
     * Event: Fired when user has logged out whether intentional or unintentional.
     * Properties: None.
     */
    UserLoggedOut,

    /**
     * Event: Fired when user views favorites screen.
     * Properties: None.
     */
    FavoritesScreenDisplayed,

    /**
     * Event: Fired when user views devices screen.
     * Properties: None.
     */
    DeviceListScreenDisplayed,

    /**
     * Event: Fired when user views groups screen.
     * Properties: None.
     */
    GroupListScreenDisplayed,

    /**
     * Event: Fired when user views scenes screen.
     * Properties: None.
     */
    SceneListScreenDisplayed,

    /**
     * Event: Fired when user views settings screen.
     * Properties: None.
     */
    SettingsScreenDisplayed,

    /**
     * Event: Fired when location has been update.
     * Properties: Whether location was disabled during update or not.
     */
    LocationUpdated,

    /**
     * Event: Fired either by system or user that re-synced scenes.
     * Properties: Reason as a string.
     */
    ReSyncedScenes,

    /**
     * Event: Fired when scenes could not be re-synced due to numerous reasons.
     * Properties: Exception as a string.
     */
    ReSyncScenesFailed,

    /**
     * Event: Fired when the user agreement is viewed either on app load or from settings.
     * Properties: Whether the user agreement is viewed for the first time.
     */
    ViewedUserAgreement,

    /**
     * Event: Fired when the user has killed the app process.
     */
    HasKilledProcess,

    /**
     * AnalyticsReporter sends each constant's name() verbatim as the App Center event name and
     * never reads the ordinal. Renaming a constant therefore renames the reported event, while
     * reordering constants changes nothing there. For metrics passed to
     * reportWithSecondsProperties, renaming also changes the companion event. For example,
     * AppLaunchTime also yields an event named "AppLaunchTimeToSeconds".
     */
    BrokenState


}
