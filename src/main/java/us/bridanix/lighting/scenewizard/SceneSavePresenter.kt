/*
 * Saves a scene from the wizard review step, creating it when it has no module id and syncing it
 * otherwise. saveScene works on a background thread and sets the saving flag and loading state on
 * the UI thread. It then either finishes the activity or resets that state. isReadyToSave combines
 * the inherited sections' checks with the flag.
 */
package us.bridanix.lighting.scenewizard

import android.widget.Toast
import us.bridanix.ambient.R
import us.bridanix.lighting.model.ScheduleType
import us.bridanix.lighting.model.SceneViewModel
import us.bridanix.lighting.device.Scene
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.ui.scenes.ScenesWizardReviewFragment
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.SceneManager
import us.bridanix.lighting.util.ThreadHelper

class SceneSavePresenter(
	private val fragment: ScenesWizardReviewFragment
) : SceneWizardBinder(fragment) {
	private val logTag = javaClass.simpleName!!

	var onComplete: () -> Unit = {}

	private var saving = false

	override fun refreshUi() {
		super.refreshUi()
		finishAction.invoke()
	}

	fun saveScene(scene: SceneViewModel?) {
		scene ?: return

		ThreadHelper.runOnBackgroundThread {
			Logger.debug(logTag, "Attempting to Save Scene: ${scene.name} - (${scene.bindingState}: ${scene.bindingKey})")

			// This is posted to the UI thread, so it may run after the save below has already
			// started.
			ThreadHelper.runOnUiThread {
				fragment.setLoading(true)
				saving = true
				refreshUi()
			}

			scene.updateDisabledSchedule()
			if (saveModel(scene)) {
				Logger.debug(logTag, "Saved your scene: ${scene.name} - (${scene.bindingState}: ${scene.bindingKey})")
				fragment.finishActivity()
			} else {
				ThreadHelper.runOnUiThread {
					saving = false
					refreshUi()
					fragment.setLoading(false)
				}
			}
		}
	}

	private fun saveModel(m: SceneViewModel): Boolean {
		val userProfile = DeviceManager.getUserConfig()
		val location = userProfile?.location

		// A scheduled scene needs a valid user location, while a NO_SCHEDULE scene is saved even
		// when the location is null.
		if (m.scheduleType != ScheduleType.NO_SCHEDULE && (location == null || !location.isValid)) {
			Logger.error(logTag, "Scene update failed - no valid location set")

			ThreadHelper.runOnUiThread {
				fragment.showToast(R.string.amb_error_updating_scene_schedule_location, Toast.LENGTH_LONG)
			}
			return false
		}

		// The create or sync runs on another background thread, so true only means the save was
		// started, not that it succeeded.
		ThreadHelper.runOnBackgroundThread {
			m.apply {
				if (moduleId.isEmpty())
					Scene.companion.createScene(location, this, null, null, DeviceManager, SceneManager.INSTANCE, SyncAlert)
				else
					Scene.companion.syncModel(this, { }, { })
			}
		}

		return true
	}

	fun isReadyToSave(): Boolean {
		val s1Valid = firstSection?.isValid ?: false
		val s2Valid = scheduleSection?.isEnabled() ?: false
		val s3Valid = timingSection?.isValid() ?: false
		val s4Valid = secondTimingSection?.isValid() ?: false
		val s5Valid = daysSection?.canProceed() ?: false
		// A null section counts as not valid, and the saving flag blocks a second save while one
		// is running.
		return s1Valid && s2Valid && s5Valid && s3Valid && s4Valid && !saving
	}
}
