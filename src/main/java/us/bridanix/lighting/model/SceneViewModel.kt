/*
 * Presents one stored scene (a SceneModel) to the UI, turning its payload's name, icon, devices,
 * level and schedule into typed properties. Schedule data sits in one of two payload slots:
 * `schedule` while it is enabled and `disabledSchedule` while it is disabled. `scheduleModel`
 * reads whichever slot `disableSchedule` selects, and `updateDisabledSchedule` moves data between
 * the slots whenever the type or the flag changes. Days, trigger time and offset are stored as
 * strings and parsed again on every read. `update` sends the model through SceneManager on a
 * background thread, and on success it swaps in the model that was sent.
 */
package us.bridanix.lighting.model

import com.google.gson.Gson
import us.bridanix.lighting.device.Scene
import us.bridanix.lighting.callback.Callback
import us.bridanix.lighting.scene.SceneModel
import us.bridanix.lighting.scene.ScheduleModel
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.DeviceType
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.Metric
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.ReviewTapCounter
import us.bridanix.lighting.util.SceneManager
import us.bridanix.lighting.util.StopWatch
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.view.DeviceInfo
import java.util.Calendar
import kotlin.math.abs

/**
 * Used to show the current state in the UI.
 */
open class SceneViewModel(
        sceneModel: SceneModel,
) : DeviceInfo {
    private val TAG = javaClass.simpleName
    /**
     * Every property reads through this reference, so replacing it (after a successful `update` or
     * through `updateModel`) changes what every getter reports at once.
     */
    var sceneModel: SceneModel = sceneModel
        private set
    override fun getDeviceTypeId(): String = DeviceType.WIFI_SCENE.cloudId

    /**
     * The primary constructor and the `init` block run before this body, so
     * `updateDisabledSchedule` has already run against the blank model before the binding state is
     * set.
     */
    constructor(bindingState: BindingState = BindingState.START) : this(SceneModel()) {
        sceneModel.payload.bindingState = bindingState
    }

    // region Data Model Variables

    var location: UserLocation? = null
        set(location) = run {
            // A null location is stored, but it leaves the schedule's location and timezone
            // untouched.
            field = location
            location?.let {
                // Written only into the active schedule slot as "lat, long", e.g. "40.7, -74.0"; a
                // missing timezone id becomes "".
                scheduleModel?.location = "${it.latitude}, ${it.longitude}"
                scheduleModel?.timezone = it.timezoneId ?: ""
            }
        }

    /**
     * Construction throws if neither the model nor the user config supplies a plant id.
     */
    init {
        location = DeviceManager.getUserConfig()?.location
        sceneModel.payload.plantId = if (sceneModel.payload.plantId.isEmpty()) {
            DeviceManager.getUserConfig()?.moduleId
                ?: throw Exception("can't create a sceneViewModel without a valid PlantId")
        } else {
            sceneModel.payload.plantId
        }
        // Reads the user config again only if the first assignment left the location null.
        location = location ?: DeviceManager.getUserConfig()?.location
        updateDisabledSchedule()
    }

    /**
     * Falls back to the disabled slot when the enabled slot is empty, which is how
     * `updateDisabledSchedule` moves a disabled schedule back into `schedule`.
     */
    private var enabledSchedule: ScheduleModel
        get() = sceneModel.payload.schedule ?: disabledSchedule
        set(value) = run { sceneModel.payload.schedule = value }

    open var disabledSchedule: ScheduleModel
        get() {
            // When the slot is empty, reading it creates a new ScheduleModel and stores it through
            // the setter, so reading has the side effect of filling `payload.disabledSchedule`.
            return (sceneModel.payload.disabledSchedule ?: ScheduleModel())
                .also { disabledSchedule = it }
        }
        set(value) = run { sceneModel.payload.disabledSchedule = value }

    private val scheduleModel: ScheduleModel? get() = if (disableSchedule) disabledSchedule else enabledSchedule

    // endregion Data Model Variables

    // region Computed Variables

    private val calendar get() = Calendar.getInstance()
    private val currentHour: Int get() = calendar.get(Calendar.HOUR_OF_DAY)
    private val currentMinute: Int get() = calendar.get(Calendar.MINUTE)
    /**
     * For item states [true, false], only `areSceneDevicesCustom` is true; an empty or null list
     * makes all three false.
     */
    private val areSceneDevicesOff: Boolean get() =  sceneItems?.let { it.isNotEmpty() && it.all { !it.state } } ?: false
    private val areSceneDevicesOn: Boolean get() = sceneItems?.let { it.isNotEmpty() && it.all { it.state } } ?: false
    private val areSceneDevicesCustom: Boolean get() =
        sceneItems?.let { it.any { it.state } && it.any { !it.state } } ?: false
    /**
     * Matched on the description string; an unknown or missing value reads as null.
     */
    var action: Action?
        get() = Action.values().find { it.description == scheduleModel?.action }
        set(value) = run { scheduleModel?.action = value?.description }
    val artikId get() = sceneModel.id ?: ""
    open var bindingKey: String?
        get() = sceneModel.payload.bindingKey
        set(value) = run { sceneModel.payload.bindingKey = value }
    open var bindingState: BindingState?
        get() = sceneModel.payload.bindingState
        set(value) = run { sceneModel.payload.bindingState = value }
    /**
     * Serialises the whole SceneModel, including both schedule slots, with Gson.
     */
    val comparisonString get()  = Gson().toJson(sceneModel)
    /**
     * Builds a new view model, so its `init` runs again: it can throw without a plant id, and it
     * normalises the schedule slots of the copy.
     */
    val copy get() = SceneViewModel(sceneModel.copy())
    var days: HashSet<SceneDay>
        get() {
            return HashSet<SceneDay>().apply {
                // Tokens "0" to "6" map to Sunday to Saturday and unknown tokens are dropped, e.g.
                // "1,3,x" gives {MONDAY, WEDNESDAY}; the setter writes the tags in HashSet order,
                // and an empty set becomes "".
                scheduleModel?.days?.split(Regex(","))?.map {  day ->
                    when (day) {
                        "0" -> SceneDay.SUNDAY
                        "1" -> SceneDay.MONDAY
                        "2" -> SceneDay.TUESDAY
                        "3" -> SceneDay.WEDNESDAY
                        "4" -> SceneDay.THURSDAY
                        "5" -> SceneDay.FRIDAY
                        "6" -> SceneDay.SATURDAY
                        else -> null
                    }.also { sceneDay -> sceneDay?.let { this.add(it) } }
                } }
        }
        set(value) = run { scheduleModel?.days = value.joinToString(",") { it.tag }  }
    open var deviceIds: List<String>
        get() = sceneModel.payload.deviceIds
        set(value) = run { sceneModel.payload.deviceIds = value }
    open var disableSchedule: Boolean
        get() = sceneModel.payload.disableSchedule
        set(value) = run {
            // Runs before the flag is stored, so `updateDisabledSchedule` still sees the old flag
            // when it resolves `scheduleType` through `scheduleModel`.
            updateDisabledSchedule(value)
            sceneModel.payload.disableSchedule = value
        }
    open var icon: SceneIcon?
        get() = sceneModel.payload.icon
        set(value) = run { sceneModel.payload.icon = value }
    open val iconId: Int?
        get() {
            val mode = ReviewTapCounter.INSTANCE.getCurrentMode()
            // In SHADOW_REVIEW mode the icon follows `toggleBindingState` (START shows iconOn,
            // anything else iconOff); in every other mode it is always iconOn.
            return if (mode == ReviewMode.SHADOW_REVIEW) {
                when (toggleBindingState) {
                    BindingState.START -> icon?.iconOn
                    else -> icon?.iconOff
                }
            } else {
                icon?.iconOn
            }
        }
    var level: Int?
        get() = scheduleModel?.level
        set(value) = run {
            // Clamps to MIN_LEVEL..MAX_LEVEL, e.g. 150 becomes 100 and -5 becomes 0; null passes
            // through unchanged.
            val validValue = when {
                value == null -> value
                value < MIN_LEVEL -> MIN_LEVEL
                value > MAX_LEVEL -> MAX_LEVEL
                else -> value
            }

            scheduleModel?.level = validValue
            // Turns every item on at the new level; assigning `sceneItems` also runs
            // `updateSceneDeviceStates` and refreshes `deviceIds`.
            sceneItems = sceneItems?.map {
                it.level = validValue
                it.state = true
                it
            }
        }
    override fun getModuleId(): String = sceneModel.id ?: ""
    override fun getName(): String = sceneModel.payload.name
    override fun setName(value: String) = run { sceneModel.payload.name = value }
    /** Offset is represented as min (i.e. -60min is sunset 1 hour before sunset */
    var offset: Int?
        get()  {
            return try {
                // Parses the first "[-]H:MM" match, e.g. "-01:30" gives -(1*60+30) = -90. A
                // missing or unmatched value gives 0, so this getter never returns null.
                scheduleModel?.triggerOffset?.let {
                    Regex("""(-)?([0-9]+):([0-9]+)""").find(it)?.let {
                        val values = it.groupValues
                        val multiplier = if (values[1] == "-") -1 else +1

                        multiplier * (values[2].toInt() * 60 + values[3].toInt())
                    }
                } ?: 0
            } catch (ex: Exception) {
                Logger.error(TAG, "Failed to get offset. ${ex.message}")
                0
            }
        }
        set(value) = run {
            when {
                value == null -> scheduleModel?.triggerOffset = null
                else -> {
                    // Zero-pads hours and minutes, e.g. -90 becomes "-01:30" and 125 becomes
                    // "02:05".
                    val direction = if (value < 0) "-" else ""
                    val minutes = abs(value) % 60
                    val hours = abs(value) / 60
                    scheduleModel?.triggerOffset = "$direction${"%02d".format(hours)}:${"%02d".format(minutes)}"
                }
            }
        }
    var plantId: String
        get() = sceneModel.payload.plantId
        set(value) = run { sceneModel.payload.plantId = value }
    open var sceneItems: List<SceneDeviceViewModel>?
        get() = sceneModel.payload.sceneDevices?.map { SceneDeviceViewModel(it) }
        set(value) {
            // Order matters here: the devices are stored first, then `updateSceneDeviceStates` may
            // replace them with a list sorted by moduleId, while `deviceIds` keeps the order of
            // `value`; a null value gives an empty id list.
            sceneModel.payload.sceneDevices = value?.map { it.sceneDeviceModel }
            updateSceneDeviceStates(value)
            deviceIds = value?.map { it.moduleId } ?: listOf()
        }
    var scheduleType: ScheduleType
        get() = (scheduleModel?.type ?: ScheduleType.NO_SCHEDULE)
        set(value) = run {
            // Writes the type into the active slot, then normalises. Example: setting NO_SCHEDULE
            // while enabled makes the flag disagree, so `disableSchedule` becomes true and the
            // schedule moves into `disabledSchedule`.
            scheduleModel?.type = value
            updateDisabledSchedule()
        }
    open val scheduleSupportString: String get() {
        val daysString = days.joinToString(", ") { it.supportString }
        val startHourOfDay = startHourOfDay
        val startMinute = startMinute
        val string =
            when {
                startHourOfDay != null && startMinute != null -> {
                    val am = startHourOfDay < 12
                    val hour = when (am) {
                        // Converts to a 12-hour clock: hour 0 gives 12 AM, 12 gives 12 PM, 13
                        // gives 1 PM; minute 5 prints as "05".
                        true -> if (startHourOfDay == 0) 12 else startHourOfDay
                        false -> if (startHourOfDay == 12) 12 else startHourOfDay - 12
                    }
                    val minutes = if (startMinute >= 10) startMinute else "0${startMinute}"
                    val ampm = if (am) "AM" else "PM"
                    val offset = offset
                    val timing = when {
                        offset == null -> "null"
                        offset < 0 -> "before"
                        else -> "after"
                    }

                    when (scheduleType) {
                        ScheduleType.TIME,
                        ScheduleType.NO_SCHEDULE -> "$hour:$minutes $ampm"
                        ScheduleType.SUNRISE,
                        ScheduleType.SUNSET -> "${Math.abs(offset ?: 0)} min $timing ${scheduleType.supportString}"
                    }
                } else -> {
                    "Not Specified"
                }
            }

        return "\t-Trigger Time: $string\n\t-Days: $daysString"
    }
    var startHourOfDay: Int?
        get() {
            val schedule = scheduleModel
            val triggerTime = schedule?.triggerTime
            val matchResult = when (triggerTime) {
                null -> null
                else -> Regex("""([0-9]+):([0-9]+)""").find(triggerTime)
            }

            return when {
                // Without a parsable "H:M" trigger time, this reports the current hour from a
                // fresh Calendar.
                schedule == null || triggerTime == null || matchResult == null -> currentHour
                else -> matchResult.groupValues[1].toInt()
            }
        }
        set(value) = run { scheduleModel?.triggerTime = "$value:$startMinute" }
    var startMinute: Int?
        get() {
            val schedule = scheduleModel
            val triggerTime = schedule?.triggerTime
            val matchResult = when (triggerTime) {
                null -> null
                else -> Regex("""([0-9]+):([0-9]+)""").find(triggerTime)
            }

            return when {
                schedule == null || triggerTime == null || matchResult == null -> currentMinute
                else -> matchResult.groupValues[2].toInt()
            }
        }
        set(value) = run { scheduleModel?.triggerTime  = "$startHourOfDay:$value" }
    private var mToggleBindingState: BindingState? = null
    open var toggleBindingState: BindingState?
        get() {
            // Computed once and cached: START if this scene's devices already match their targets,
            // otherwise END. Setting null makes the next read recompute it.
            if (mToggleBindingState == null) {
                mToggleBindingState = when {
                    isStartState -> BindingState.START
                    isEndState -> BindingState.END
                    else -> BindingState.END
                }
            }
            return mToggleBindingState ?: BindingState.START
        }
        set(value) {
            mToggleBindingState = value
        }
    /**
     * Checks the scene that `Scene.companion.findBoundScene` returns for this one; it is false
     * when there is none.
     */
    val isEndState get() = isSceneState(Scene.companion.findBoundScene(this)?.viewModel?.sceneViewModel)
    val isStartState get() = isSceneState(this)
    open val isScheduled get() = scheduleType != ScheduleType.NO_SCHEDULE &&
        (sceneModel.payload.schedule?.days?.let { it.isNotEmpty() } ?: false)
    /**
     * Uses days parsed from the active slot, so a days string such as "x" parses to an empty set
     * and makes a timed schedule invalid.
     */
    val isScheduleValid get() = scheduleType == ScheduleType.NO_SCHEDULE || days.isNotEmpty()
    val isValid: Boolean get() {
        // A valid scene needs a name of 2 to 50 characters, at least MIN_NUM_DEVICES items and a
        // valid schedule.
        val isNameValid = name.length in 2..50
        val hasDevices = (sceneItems?.size ?: 0) >= MIN_NUM_DEVICES
        val scheduleValid = isScheduleValid
        return isNameValid && hasDevices && scheduleValid
    }

    // endregion Computed Variables

    // region Public methods

    fun update(
        sceneModel: SceneModel = this.sceneModel,
        onSuccess: (SceneModel?) -> Unit = { },
        onFailure: (Throwable) -> Unit = { }
    ) {
        val updateTimer = StopWatch("Update Scene", Metric.NetworkTimer)
        // After the background call starts, the caller waits on `awaitSuccess`, which the
        // callbacks release through `sendBooleanResult`.
        val sync = BooleanSyncResult()
        ThreadHelper.runOnBackgroundThread {
            SceneManager.INSTANCE.updateScene(
                sceneModel,
                object: Callback<SceneModel> {
                    override fun onError(throwable: Throwable) {
                        ThreadHelper.runOnBackgroundThread {
                            // The failure metric, with the network status under the NETWORK key,
                            // is recorded on another background thread so it does not delay
                            // `onFailure`.
                            val timeData = mapOf(NETWORK to NetworkHelper.describeStatus())
                            updateTimer.mark(message = "Failure", metric = Metric.NetworkFailure, properties = timeData)
                        }
                        sync.sendBooleanResult(false)
                        onFailure(throwable)
                    }

                    override fun onSuccess(value: SceneModel?) {
                        // Writes the name into the current model just before it is replaced by the
                        // model that was sent. The returned value only decides the sync result,
                        // which is true only when it is non-null.
                        name = sceneModel.payload.name
                        this@SceneViewModel.sceneModel = sceneModel
                        Logger.debug(Scene.getTag(), "Scene updated successfully")
                        updateTimer.finish(message = "Success")
                        sync.sendBooleanResult(value != null)
                        onSuccess(value)
                    }
                }
            )
        }
        sync.awaitSuccess()
    }

    // endregion Public methods

    // region Private and Protected methods

    private fun isSceneState(sceneViewModel: SceneViewModel?): Boolean {
        // An item matches when its known device's power equals the item's state; a device that is
        // missing or unavailable also counts as matching. The list must be non-empty and every
        // item must match, and a null scene or item list gives false.
        return sceneViewModel?.sceneItems?.map {
            val device = DeviceManager.getDeviceTypes().find { candidate -> candidate.moduleId == it.moduleId }
            val viewModel = device?.viewModel
            (viewModel != null && it.state == viewModel.isPowerOn) || (viewModel?.isAvailable?.not() ?: true)
        }.let { (it?.let { it.isNotEmpty() && it.all { it } } ?: false) }
    }
    fun updateDisabledSchedule(disableSchedule: Boolean = this.disableSchedule) {
        // True when the type is NO_SCHEDULE, which is the flag value this method enforces.
        val isSchedule = scheduleType == ScheduleType.NO_SCHEDULE
        when {
            // Re-enters through the `disableSchedule` setter with the flag the type implies; the
            // nested call then finds the two agree and moves the data.
            disableSchedule != isSchedule -> this.disableSchedule = isSchedule
            else ->  {
                val disabledSchedule = sceneModel.payload.disabledSchedule
                val schedule = sceneModel.payload.schedule
                when {
                    disableSchedule && schedule != null -> {
                        // Disabling copies the enabled schedule into the disabled slot and clears
                        // the enabled one.
                        sceneModel.payload.disabledSchedule = schedule.copy()
                        sceneModel.payload.schedule = null
                    }
                    !disableSchedule && disabledSchedule != null -> {
                        // Enabling keeps an existing enabled schedule or, through the
                        // `enabledSchedule` fallback, moves the disabled one, then clears the
                        // disabled slot.
                        sceneModel.payload.schedule = enabledSchedule
                        sceneModel.payload.disabledSchedule = null
                    }
                }
            }
        }
    }

    fun updateModel(sceneModel: SceneModel) {
        // Swaps the model without a network call and without normalising the schedule slots.
        this.sceneModel = sceneModel
    }

    // Expects level to be set
    protected fun updateSceneDeviceStates(sceneDevices: List<SceneDeviceViewModel>? = sceneItems, action: Action? = this.action) {
        sceneDevices?.let {
            // CUSTOM leaves the devices unchanged; any other action, including null, re-stores
            // them sorted by moduleId.
            if (action != Action.CUSTOM) {
                sceneModel.payload.sceneDevices = it.sortedBy { it.moduleId }.map { sceneDevice ->
                    sceneDevice.apply {
                        // Takes the action's state when there is an action, otherwise the item
                        // keeps its own; only ON overwrites each item's level with the scene
                        // level.
                        state = action?.state ?: state
                        level = when (action) {
                            Action.ON -> this@SceneViewModel.level
                            else -> sceneDevice.level
                        }
                    }.sceneDeviceModel
                }
            }
        }
    }

    // endregion Private and Protected methods

    companion object {
        /**
         * MIN_LEVEL and MAX_LEVEL bound the `level` setter, and MIN_NUM_DEVICES is the item count
         * `isValid` requires.
         */
        private const val MAX_LEVEL = 100
        private const val NETWORK = "User's Network"
        private const val MIN_LEVEL = 0
        private const val MIN_NUM_DEVICES = 1
    }
}
