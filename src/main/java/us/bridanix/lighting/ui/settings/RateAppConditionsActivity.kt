/*
 * Shows one checkbox for each Prerequisite value and each Trigger value, each ticked when
 * OnboardingController.INSTANCE already holds that entry. Ticking or unticking a box adds or
 * removes the entry on the controller right away. Nothing is saved or applied when the screen
 * closes.
 */
package us.bridanix.lighting.ui.settings

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.CheckBox
import android.widget.LinearLayout
import us.bridanix.ambient.R
import us.bridanix.lighting.model.Prerequisite
import us.bridanix.lighting.model.Trigger
import us.bridanix.lighting.util.OnboardingController

class RateAppConditionsActivity : AppCompatActivity() {


    /**
     * Maps a checkbox state to add (checked) or remove (unchecked) on the shared controller.
     */
    private fun applyPrerequisite(isChecked: Boolean, prerequisite: Prerequisite) {
        if (isChecked) {
            OnboardingController.INSTANCE.addPrerequisite(prerequisite)
        } else {
            OnboardingController.INSTANCE.removePrerequisite(prerequisite)
        }
    }

    /**
     * Same mapping as applyPrerequisite, applied to triggers.
     */
    private fun applyTrigger(isChecked: Boolean, trigger: Trigger) {
        if (isChecked) {
            OnboardingController.INSTANCE.addTrigger(trigger)
        } else {
            OnboardingController.INSTANCE.removeTrigger(trigger)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_app_conditions)
        val llRateAppConditionsPrerequisites = findViewById<LinearLayout>(R.id.llRateAppConditionsPrerequisites)!!
        val llRateAppConditionsTriggers = findViewById<LinearLayout>(R.id.llRateAppConditionsTriggers)!!

        // Rows appear in enum declaration order, each inflated from the same checkbox layout.
        Prerequisite.values().forEach { prerequisite ->
            val row: CheckBox = layoutInflater.inflate(R.layout.checkbox_rate_app, llRateAppConditionsPrerequisites, false) as CheckBox
            row.text = prerequisite.label
            // The initial state is set before the listener is attached, so showing the screen does
            // not call back into the controller.
            row.isChecked = OnboardingController.INSTANCE.hasPrerequisite(prerequisite)
            row.setOnCheckedChangeListener { _, isChecked ->
                applyPrerequisite(isChecked, prerequisite)
            }
            llRateAppConditionsPrerequisites.addView(row)
        }

        Trigger.values().forEach { trigger ->
            val row: CheckBox = layoutInflater.inflate(R.layout.checkbox_rate_app, llRateAppConditionsTriggers, false) as CheckBox
            row.text = trigger.label
            // As with prerequisites, the current state is read before the listener exists, so only
            // user taps change the controller.
            row.isChecked = OnboardingController.INSTANCE.hasTrigger(trigger)
            row.setOnCheckedChangeListener { _, isChecked ->
                applyTrigger(isChecked, trigger)
            }
            llRateAppConditionsTriggers.addView(row)
        }
    }
}
