/*
 * Base device model that wraps a DeviceViewModel and sends changes through the cloud service
 * helpers. Each change runs as a Setter through DeviceFactory.runSetter, which counts the device
 * as busy while it runs, can block on a BooleanSyncResult, and then refreshes the registered
 * Refreshable listeners. A rename goes from setNameAndIconsAsync to NameUpdateSetter, then to
 * NameUpdateTask on a background thread, then to setNameAndIcons. That method sends the tags and,
 * on failure, queues a retry alert whose answer flows through UpdateResultHandler. toggleAsync
 * deletes the module through the device helper and then removes it from the DeviceManager.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.cloud2.Tag;
import us.bridanix.lighting.cloud2.UpdateModuleRequest;
import us.bridanix.lighting.device.cloud.Group;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.DeviceTag;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.util.AnalyticsReporter;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceIcons;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.DeviceOperationListener;
import us.bridanix.lighting.view.Refreshable;

abstract public class Device implements us.bridanix.lighting.view.Device {
	/**
	 * Factory and setter runner shared by every device, built in the static block.
	 */
	public static final DeviceFactory COMPANION;
	private static final String TAG;
	
	@Override
	public DeviceViewModel getViewModel() {
		return this.viewModel;
	}

	private final EliotDeviceHelper eliotDeviceHelper;
	private final ServiceCatalogImpl serviceCatalog;
	private final SyncAlert.Companion syncAlert;
	private final DeviceManager itemsHelper;
	private boolean flagged;
	/**
	 * Number of setters now running through runSetter. It is changed under the device's lock and
	 * is volatile so that isBusy can read it without locking.
	 */
	private volatile int activeCount;
	private final DeviceViewModel viewModel;
	/**
	 * Guarded by the device's monitor: add, remove and notifyListeners are all synchronized on
	 * this.
	 */
	private final ArrayList<Refreshable> listeners;
	/**
	 * Returned by getCallback. setNameAndIcons tells it onComplete after a successful update, and
	 * isSynced passes it to the view model.
	 */
	private DeviceOperationListener operationListener;

	public static final class DeviceFactory {
		private DeviceFactory() {
		}

		public DeviceFactory( DefaultConstructorMarker marker ) {
			this();
		}

		/**
		 * Instantiates device models that implm Device interface. Implm class
		 * hasto be added here. Returns null when the view model is missing or
		 * the class is not supported.
		 */
		public final <T> T create( DeviceViewModel viewModel,
				Class<T> classType ) {
			Intrinsics.checkNotNullParameter( classType, "classType" );
			T device = null;

			if ( viewModel != null ) {
				try {
					// Classes are matched exactly, so a subclass or any other type falls to the
					// else branch, whose exception is caught below and leaves the result null.
					if ( Intrinsics.areEqual( classType, DbDevice.class ) ) {
						// 126 sets bits 2 through 64, so DbDevice takes the shared default for all
						// six helpers and keeps only the view model.
						device = (T) new DbDevice( viewModel, null, null, null, null,
								null, null, 126, null );
					} else if ( Intrinsics.areEqual( classType,
							SwitchController.class ) ) {
						device = (T) new SwitchController( viewModel, null, null,
								null, null, null, null, null, 254, null );
					} else if ( Intrinsics.areEqual( classType, Dimmer.class ) ) {
						device = (T) new Dimmer( viewModel, null, null, null, null,
								null, null, null, 254, null );
					} else if ( Intrinsics.areEqual( classType,
							Group.class ) ) {
						device = (T) new Group( viewModel );
					} else if ( Intrinsics.areEqual( classType, Scene.class ) ) {
						device = (T) new Scene( viewModel, null, null, null, null,
								null, null, null, null, 510, null );
					} else {
						throw new Exception( "Device Type not supported: "
								+ classType.getSimpleName() );
					}
				} catch ( Exception error ) {
					// Any failure, including an unsupported class, is logged and swallowed, and
					// the method then returns null.
					Logger.error( Device.getTag(), "Failed to generate device from Json. "
							+ error.getMessage() );
				}
			}

			return device;
		}

		/**
		 * Apply a setter to the Device.
		 *
		 * @return the result of the set operation
		 */
		public final boolean runSetter( Device device1,
				boolean synchronous,
				Device.Setter setter ) {
			Intrinsics.checkNotNullParameter( device1, "device" );
			Intrinsics.checkNotNullParameter( setter, "setter" );
			// Counting up before apply makes isBusy true for the whole run; setActiveCount also
			// refreshes listeners, so they see the busy state.
			synchronized ( device1 ) {
				device1.setActiveCount( device1.getActiveCount() + 1 );
			}
			// A result object exists only in synchronous mode; asynchronous setters get null.
			BooleanSyncResult callback =
					synchronous ? new BooleanSyncResult() : null;
			boolean result = setter.apply( callback );

			if ( callback != null ) {
				// Blocks the calling thread until the setter's result arrives, so the busy count
				// stays raised until then.
				callback.awaitSuccess();
			}

			synchronized ( device1 ) {
				device1.setActiveCount( device1.getActiveCount() - 1 );
			}
			// Listeners are refreshed three times per run: on the increment, on the decrement, and
			// here.
			device1.notifyListeners();
			return result;
		}

		/**
		 * Creates a device of the given class for each view model.
		 */
		public final <T> List<T> createAll(
				List<? extends DeviceViewModel> dataList,
				Class<T> classType ) {
			Intrinsics.checkNotNullParameter( dataList, "dataList" );
			Intrinsics.checkNotNullParameter( classType, "classType" );
			// Presized to the input size. The output keeps input order and has one entry per view
			// model, with null where create failed.
			ArrayList devices = new ArrayList( CollectionsKt.collectionSizeOrDefault( dataList,
					10 ) );
			Iterator iterator = dataList.iterator();

			while ( iterator.hasNext() ) {
				DeviceViewModel viewModel = (DeviceViewModel) iterator.next();
				devices.add( COMPANION.create( viewModel, classType ) );
			}

			return devices;
		}
	}

	static {
		COMPANION = new DeviceFactory( (DefaultConstructorMarker) null );
		String simpleName = Device.class.getSimpleName();
		Intrinsics.checkNotNullExpressionValue( simpleName,
				"Device::class.java.simpleName" );
		TAG = simpleName;
	}

	/**
	 * Synchronized on the device, so listeners cannot be added or removed during the loop; each
	 * refresh runs while that lock is held.
	 */
	public final synchronized void notifyListeners() {
		for ( Refreshable listener : this.listeners ) {
			listener.refresh();
		}
	}

	private final void deleteDevice( String moduleId, final
	BooleanSyncResult result ) {
		// The outcome goes to result only when one is given.
		this.eliotDeviceHelper.deleteDevice( moduleId, new Callback<Boolean>() {
			@Override
			public void onSuccess( Boolean value ) {
				AnalyticsReporter.report( Metric.DeviceDeleted );
				if ( result != null ) {
					result.sendBooleanResult( value );
				}

				// The device is dropped from the DeviceManager only after the server confirms, and
				// only after the result has been sent.
				Device.getItemsHelper( Device.this ).deleteDevice( Device.this );
			}

			@Override
			public void onError( Throwable throwable ) {
				Intrinsics.checkNotNullParameter( throwable, "throwable" );
				AnalyticsReporter.report( Metric.SendCommandFailed );
				if ( result != null ) {
					// On error the device stays in the DeviceManager and a waiting caller gets
					// false.
					result.sendBooleanResult( false );
				}

			}
		} );
	}


	/**
	 * Used by toggleAsync's background task to reach the private deleteDevice.
	 */
	public static final void invokeDelete( Device device, String moduleId,
			BooleanSyncResult result ) {
		device.deleteDevice( moduleId, result );
	}

	/**
	 * Sends the new name and icon tags in one request and returns whether it succeeded. The
	 * service call returns its response directly; NameUpdateTask runs this method on a background
	 * thread, while reload calls it on the caller's thread with silent set. When callback is
	 * given, it gets the same boolean as the return value.
	 */
	final boolean setNameAndIcons( final String name,
			Map<String, String> typedAttributes,
			final BooleanSyncResult callback, boolean silent ) {
		String attributeValue;
		// Each icon falls back to the default light on or off string when the attributes are null
		// or lack that key.
		String iconOn = ( typedAttributes != null
				&& ( attributeValue = typedAttributes.get(
				"deviceIconOn" ) )
				!= null ) ? attributeValue
				: AppResources.getString( R.string.amb_icon_light_on );
		String iconOff = ( typedAttributes != null
				&& ( attributeValue = typedAttributes.get(
				"deviceIconOff" ) )
				!= null ) ? attributeValue
				: AppResources.getString( R.string.amb_icon_light_off );
		DeviceTag deviceTag = this.getViewModel().getDeviceTag();
		List tags;
		// Tags are sent only when both icon strings are non-null; otherwise the request carries an
		// empty tag list along with the name and type.
		if ( iconOn != null && iconOff != null ) {
			String tagValue;
			// An empty string is sent for the device tag when the view model has no tag or its
			// value is null, so the three tags always go together.
			if ( deviceTag == null
					|| ( tagValue = deviceTag.getValue() ) == null ) {
				tagValue = "";
			}
			tags = CollectionsKt.listOf(
					new Tag[] { new Tag( "deviceIconOn",
									DeviceIcons.unicodeToHex( iconOn ) ),
							new Tag( "deviceIconOff",
									DeviceIcons.unicodeToHex( iconOff ) ),
							new Tag( "deviceTag", tagValue ) } );
		} else {
			tags = CollectionsKt.emptyList();
		}

		ApiResponse<Void> updateResponse = this.serviceCatalog.updateModuleTags(
				this.getModuleId(),
				new UpdateModuleRequest( this.getDeviceType(), tags, name ) );
		// The view model is updated only after the server accepts the change, so a failed update
		// leaves the old name and attributes in place locally.
		if ( updateResponse.isSuccess() ) {
			AnalyticsReporter.report( Metric.DeviceUpdate );
			this.getViewModel().setName( name );
			this.getViewModel().setStringAttributes( typedAttributes );
			DeviceOperationListener callback1 = this.getCallback();
			if ( callback1 != null ) {
				callback1.onComplete();
			}
		} else {
			AnalyticsReporter.report( Metric.SendCommandFailed );
			// Unless silent, a retry alert is queued. Its handler carries the same name and
			// attributes, and whether the callback is present decides if the retry runs
			// synchronously.
			if ( !silent ) {
				String message = AppResources.getString(
						R.string.update_item_failure_message, name );
				// Only the title, message and two button ids are given; the rest keep their defaults.
				this.syncAlert.enqueueWithYesCheck(
						new SyncAlert( R.string.uh_oh,
								message != null ? message : "", R.string.retry,
								R.string.amb_cancel ),
						new UpdateResultHandler( this, name, typedAttributes,
								callback ), null );
				this.syncAlert.showFromApplication( Application.Companion );
			}
		}

		// The callback is told the outcome on both paths, after any alert has been queued.
		if ( callback != null ) {
			callback.sendBooleanResult( updateResponse.isSuccess() );
		}

		return updateResponse.isSuccess();
	}

	/**
	 * Deletes the device in the background and reports the result to the
	 * listener.
	 *
	 * @param callback
	 * Receives the result, or null when not run synchronously.
	 * @param synchronous Run
	 * the
	 * operation synchronously
	 */
	@Override
	public void toggleAsync( final Callback<Boolean> callback,
			boolean synchronous ) {
		Intrinsics.checkNotNullParameter( callback, "listener" );
		// The Setter starts the delete on a background thread and, in synchronous mode, waits for
		// it here before calling the listener.
		this.applySetter( synchronous, new Device.Setter() {

			@Override
			public boolean apply( final BooleanSyncResult result ) {
				ThreadHelper.runOnBackgroundThread( new Function0<Unit>() {

					@Override
					public Unit invoke() {
						Device.invokeDelete( Device.this, Device.this.getModuleId(),
								result );
						return Unit.INSTANCE;
					}
				} );
				if ( result != null ) {
					result.awaitSuccess();
				}

				Boolean value;
				if ( result != null ) {
					// In asynchronous mode the listener gets null, and the setter reports true
					// without waiting for the delete.
					value = Boolean.valueOf( result.getResult()
							.booleanValue() );
				} else {
					value = null;
				}

				callback.onSuccess( value );
				return result != null ? result.getResult()
						.booleanValue() : true;
			}
		} );
	}

	/**
	 * The cloud device type id, which is what is sent as the device type in update requests.
	 */
	public final String getDeviceType() {
		return this.getViewModel().getDeviceTypeId();
	}

	/**
	 * Updates the name and icons.
	 */
	@Override
	public boolean setNameAndIconsAsync( String name,
			Map<String, String> stringAttributes,
			boolean synchronous ) {
		Intrinsics.checkNotNullParameter( name, "name" );
		// Only the name is required. stringAttributes may be null, in which case setNameAndIcons
		// uses the default icons.
		return this.applySetter( synchronous, new NameUpdateSetter( this, name,
				stringAttributes ) );
	}

	@Override
	public synchronized void removeListener(
			final Refreshable listener ) {
		Intrinsics.checkNotNullParameter( listener, "listener" );
		this.listeners.remove( listener );
	}

	@Override
	public boolean isBusy() {
		// True while at least one setter is inside runSetter.
		return this.activeCount > 0;
	}

	@Override
	public Map<String, String> getProperties() {
		return this.getViewModel().getStringAttributes();
	}

	@Override
	public synchronized void addListener(
			final Refreshable listener ) {
		Intrinsics.checkNotNullParameter( listener, "listener" );
		this.listeners.add( listener );
	}

	@Override
	public Integer getLevel() {
		return this.getViewModel().getIconId();
	}


	public final void release() {
		this.getViewModel().clearAll();
	}


	public final String getDeviceId() {
		return this.getViewModel().getTitle();
	}

	@Override
	public boolean isOnline() {
		return this.getViewModel().isAvailable();
	}

	public final Date getLastUpdate() {
		return this.getViewModel().getLastUpdated();
	}

	@Override
	public boolean isActive() {
		return this.getViewModel().hasModel();
	}

	public final LocalResourceItem getSchedule() {
		return this.getViewModel().getDeviceState();
	}

	@Override
	public void close() {
		this.getViewModel().close();
	}

	@Override
	public MacAddress getController() {
		return this.getViewModel().getDevice();
	}

	@Override
	public String getModuleId() {
		return this.getViewModel().getModuleId();
	}

	@Override
	public String getName() {
		return this.getViewModel().getName();
	}

	@Override
	public boolean isValid() {
		return this.getViewModel().isActive();
	}

	/**
	 * Tells if device is flagged or not.
	 */
	@Override
	public boolean isFlagged() {
		return this.flagged;
	}

	protected final int getActiveCount() {
		return this.activeCount;
	}

	protected final void setActiveCount( int activeCount ) {
		// Every change to the busy count refreshes the listeners.
		this.activeCount = activeCount;
		this.notifyListeners();
	}

	/**
	 * Copies the other device's view model state into this one and refreshes listeners; a null
	 * device does nothing.
	 */
	public final void linkDevice(
			Device device ) {
		if ( device != null ) {
			this.getViewModel()
					.copyFrom( device.getViewModel() );
			this.notifyListeners();
		}
	}

	@Override
	public boolean isSynced() {
		return this.getViewModel()
				.open( this.getCallback() );
	}

	@Override
	public boolean hasConfig() {
		return this.getViewModel()
				.getDeviceState() != null;
	}

	@Override
	public DeviceOperationListener getCallback() {
		return this.operationListener;
	}

	public final void reload() {
		// Resends the current name and attributes silently on the caller's thread, with no result
		// object and no retry alert on failure.
		this.setNameAndIcons( this.getName(), this.getProperties(),
				( BooleanSyncResult ) null, true );
	}

	public Device( DeviceViewModel viewModel,
			EliotDeviceHelper eliotDeviceHelper,
			PlantHolder webSocketHelper, ServiceCatalogImpl serviceCatalogImpl,
			SyncAlert.Companion syncAlert,
			DeviceManager itemsHelper ) {
		super();
		Intrinsics.checkNotNullParameter( viewModel, "viewModel" );
		Intrinsics.checkNotNullParameter( eliotDeviceHelper,
				"eliotDeviceHelper" );
		Intrinsics.checkNotNullParameter( webSocketHelper, "webSocketHelper" );
		Intrinsics.checkNotNullParameter( serviceCatalogImpl,
				"serviceCatalogImpl" );
		Intrinsics.checkNotNullParameter( syncAlert, "syncAlert" );
		Intrinsics.checkNotNullParameter( itemsHelper, "itemsHelper" );
		this.viewModel = viewModel;
		this.eliotDeviceHelper = eliotDeviceHelper;
		this.serviceCatalog = serviceCatalogImpl;
		this.syncAlert = syncAlert;
		this.itemsHelper = itemsHelper;
		this.listeners = new ArrayList<>();
	}

	/**
	 * Runs the setter while the device counts as busy.
	 *
	 * @param synchronous
	 * Perform
	 * the
	 * operation synchronously
	 */
	public final boolean applySetter( boolean synchronous,
			Device.Setter setter ) {
		Intrinsics.checkNotNullParameter( setter, "setter" );
		// Goes through the shared runner so the busy count and listener refresh wrap the setter.
		return this.COMPANION.runSetter( this, synchronous, setter );
	}


	/**
	 * One change to a device, run by runSetter. apply receives a BooleanSyncResult only in
	 * synchronous mode, and runSetter waits on that object after apply returns.
	 */
	public abstract static class Setter {
		/**
		 * Applies the change; the sync handler, when given, receives the
		 * result.
		 *
		 * @return the result of the set operation
		 */
		public abstract boolean apply(
				BooleanSyncResult syncHandler );
	}

	public void refresh() {
		// Clears the view model's device state without notifying listeners, unlike setState.
		getViewModel().clearDevice();
	}

	public final void setState( LocalResourceItem state ) {
		getViewModel().setDevice( state );
		this.notifyListeners();
	}

	public void setName( String name ) {
		Intrinsics.checkNotNullParameter( name, "name" );
		// Delegates to the interface's default-argument helper; mask 6 sets the bits for its
		// second and third arguments.
		us.bridanix.lighting.view.Device.Defaults.setNameAndIcons$default( this, name, null, false,
				6, null );
	}

	@Override
	public void setFlagged( boolean isFlagged ) {
		this.flagged = isFlagged;
	}

	@Override
	public String toString() {
		return this.getViewModel()
				.toString();
	}

	public final String getModel() {
		return this.getViewModel()
				.getStatusText();
	}

	/**
	 * Static accessor used by the delete callback's anonymous class.
	 */
	public static final DeviceManager getItemsHelper( Device device ) {
		return device.itemsHelper;
	}

	public static String getTag() {
		return TAG;
	}
}
