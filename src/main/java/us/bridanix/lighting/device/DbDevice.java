/*
 * Cloud database device that adds user profile data on top of the base Device. Rating state, owner
 * email and location are read from its view model, and plant data may be absent. updateLocation
 * sends a new location to the plant through the group helper and copies it into the view model
 * only after the server accepts it, then reports true or false to the caller. Its type id is fixed
 * to the cloud database device type.
 */
package us.bridanix.lighting.device;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.EliotGroupHelper;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.model.PlantData;
import us.bridanix.lighting.model.UserLocation;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.DeviceType;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.UserProfile;

public final class DbDevice extends Device implements UserProfile {
	/**
	 * Holds the shared tag lookup; its single instance is COMPANION, built in the static block.
	 */
	public static final class DbDeviceCompanion {
		private DbDeviceCompanion() {
		}

		public DbDeviceCompanion( DefaultConstructorMarker marker ) {
			this();
		}

		public final String getTag() {
			return DbDevice.getDbDeviceTag();
		}
	}


	private final DeviceViewModel viewModel;
	private static final String TAG;
	/**
	 * Used only for plant location updates; the other helpers are stored by the base class.
	 */
	private final EliotGroupHelper eliotDbDeviceHelper;

	/**
	 * Always the cloud id of WIFI_CLOUD_DATABASE, set in the full constructor; the base class's
	 * getDeviceType reads the view model's type id instead of this field.
	 */
	private final String deviceTypeId;
	public static final DbDevice.DbDeviceCompanion COMPANION;

	@Override
	public DeviceViewModel getViewModel() {
		return this.viewModel;
	}

	@Override
	public String getDeviceTypeId() {
		return this.deviceTypeId;
	}

	@Override
	public Boolean getHasUserRatedApp() {
		PlantData data = this.getViewModel()
				.getPlantData();
		// Yields null rather than false when the view model has no plant data yet.
		return data != null ? data.getHasUserRatedApp() : null;
	}

	@Override
	public UserLocation getLocation() {
		return this.getViewModel()
				.getLocation();
	}

	@Override
	public String getOwnerEmail() {
		return this.getViewModel()
				.getOwnerEmail();
	}

	@Override
	public Integer getRateAppLaterCount() {
		PlantData data = this.getViewModel()
				.getPlantData();
		return data != null ? data.getRateAppLaterCount() : null;
	}

	/**
	 * The location counts as migrated once it is stored with the plant.
	 */
	@Override
	public boolean isLocationMigrated() {
		PlantData data = this.getViewModel()
				.getPlantData();
		// False both when plant data is missing and when it holds no location.
		return data != null && data.getLocation() != null;
	}

	public void saveLocation( UserLocation location ) {
		this.getViewModel()
				.setLocation( location );
	}

	public void updateLocation( UserLocation location,
			Callback<Boolean> listener ) {
		Intrinsics.checkNotNullParameter( location, "location" );
		Intrinsics.checkNotNullParameter( listener, "listener" );
		String moduleId = this.getModuleId();
		// The view model changes only in onSuccess, so a failed request leaves the stored location
		// as it was.
		this.eliotDbDeviceHelper.updatePlant( moduleId, location,
				new Callback<Boolean>() {
					@Override
					public void onSuccess( Boolean value ) {
						Logger.debug( DbDevice.COMPANION.getTag(),
								"DB device update complete" );
						DbDevice.this.saveLocation( location );
						listener.onSuccess( Boolean.valueOf( true ) );
					}

					@Override
					public void onError( Throwable throwable ) {
						Intrinsics.checkNotNullParameter( throwable,
								"throwable" );
						Logger.errorWithThrowable( DbDevice.COMPANION.getTag(),
								"Error updating db device", throwable );
						// A failure reaches the listener through onSuccess with false; the
						// listener's onError is never called here.
						listener.onSuccess( Boolean.valueOf( false ) );
					}
				} );
	}

	static {
		// The companion is built before TAG is set, which works because getTag reads TAG only when
		// it is called.
		COMPANION = new DbDevice.DbDeviceCompanion( (DefaultConstructorMarker) null );
		String simpleName = DbDevice.class.getSimpleName();
		Intrinsics.checkNotNullExpressionValue( simpleName,
				"DbDevice::class.java.simpleName" );
		TAG = simpleName;
	}

	public DbDevice( DeviceViewModel viewModel, EliotGroupHelper eliotDbDeviceHelper,
			EliotDeviceHelper eliotDeviceHelper,
			PlantHolder webSocketHelper,
			ServiceCatalogImpl serviceCatalogImpl,
			SyncAlert.Companion syncAlert,
			DeviceManager itemsHelper, int i, DefaultConstructorMarker marker ) {
		// Each set bit in i picks the shared default object for one helper, and bit 1 (viewModel)
		// has no default. For example, the factory passes 126 = 2+4+8+16+32+64, so all six helpers
		// are the defaults and only the view model comes from the call.
		this( viewModel, (i & 2) != 0 ? EliotGroupHelper.INSTANCE
				: eliotDbDeviceHelper,
				(i & 4) != 0 ? EliotDeviceHelper.INSTANCE
						: eliotDeviceHelper,
				(i & 8) != 0 ? PlantHolder.INSTANCE
						: webSocketHelper,
				(i & 16) != 0 ? ServiceCatalogImpl.instance
						: serviceCatalogImpl,
				(i & 32) != 0 ? SyncAlert.Companion
						: syncAlert,
				(i & 64) != 0 ? DeviceManager.INSTANCE
						: itemsHelper );
	}

	public DbDevice( DeviceViewModel viewModel, EliotGroupHelper eliotDbDeviceHelper,
			EliotDeviceHelper eliotDeviceHelper,
			PlantHolder webSocketHelper, ServiceCatalogImpl serviceCatalogImpl,
			SyncAlert.Companion syncAlert, DeviceManager itemsHelper ) {
		// The base class keeps the view model and every helper except eliotDbDeviceHelper.
		super( viewModel, eliotDeviceHelper, webSocketHelper, serviceCatalogImpl,
				syncAlert, itemsHelper );
		Intrinsics.checkNotNullParameter( viewModel, "viewModel" );
		Intrinsics.checkNotNullParameter( eliotDbDeviceHelper,
				"eliotDbDeviceHelper" );
		Intrinsics.checkNotNullParameter( eliotDeviceHelper,
				"eliotDeviceHelper" );
		Intrinsics.checkNotNullParameter( webSocketHelper, "webSocketHelper" );
		Intrinsics.checkNotNullParameter( serviceCatalogImpl,
				"serviceCatalogImpl" );
		Intrinsics.checkNotNullParameter( syncAlert, "syncAlert" );
		Intrinsics.checkNotNullParameter( itemsHelper, "itemsHelper" );
		this.viewModel = viewModel;
		this.eliotDbDeviceHelper = eliotDbDeviceHelper;
		this.deviceTypeId = DeviceType.WIFI_CLOUD_DATABASE.getCloudId();
	}


	public static final String getDbDeviceTag() {
		return TAG;
	}
}
