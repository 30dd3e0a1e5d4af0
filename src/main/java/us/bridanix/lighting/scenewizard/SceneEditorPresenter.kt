/*
 * Drives the scene name-and-icon step. The name, icon, review mode and a value compared against
 * scene binding keys come from injectable supplier lambdas, and edits go out through consumer
 * lambdas, so the presenter holds no scene data itself. Each change ends in refreshView, which
 * rereads the suppliers, reruns validation into the shared errors set and pushes text, icon, error
 * title and mode-dependent visibility to the fragment. Suppliers should be set before refreshView
 * or bindActions, because the defaults return null and the default consumers discard what they
 * receive.
 */
package us.bridanix.lighting.scenewizard

import us.bridanix.lighting.model.ReviewMode
import us.bridanix.lighting.model.SceneIcon
import us.bridanix.lighting.model.SceneWizardPage
import us.bridanix.lighting.ui.scenes.SceneNameFragment
import us.bridanix.lighting.util.DeviceManager

class SceneEditorPresenter(private val fragment: SceneNameFragment) {
    /**
     * Holds the current validation messages; each validator removes its own stale message and adds
     * the current one, so messages from other checks survive between runs.
     */
    private val errors = HashSet<String>()
    var nameSupplier: () -> String? = NullTitleSupplier
    var iconSupplier: () -> SceneIcon? = NullIconSupplier
    var defaultNameSupplier: () -> String? = NullNameSupplier
    var modeSupplier: () -> ReviewMode? = NullModeSupplier
    var nameConsumer: (String) -> Unit = NameConsumer
    var iconConsumer: (SceneIcon) -> Unit = IconConsumer
    var pageConsumer: (SceneWizardPage) -> Unit = PageConsumer

    private fun generateDefaultName(): String {
        // The check is case-insensitive: with scenes "scene 1" and "Scene 2" the loop returns
        // "Scene 3", and with no scenes it returns "Scene 1".
        val initialNames = DeviceManager.getScenes().map {
            it.name.lowercase()
        }
        var i = 0
        var name = ""
        var needsGeneration = true
        while (needsGeneration) {
            name = "Scene ${++i}"

            needsGeneration = name.lowercase() in initialNames
        }
        return name
    }

    private fun getSelectedIcon(): SceneIcon? = iconSupplier()

    private val errorText: String
        get() {
            // All three checks run, unlike in isValid, so every failing message is present; the
            // messages join in HashSet order, and the result is empty when the name is valid.
            validateLength()
            validateUniqueName()
            validateCharacters()
            return errors.joinToString("\n")
        }

    private var name: String?
        get() = nameSupplier()
        set(name) {
            // A null name is written as an empty string before the view refresh.
            nameConsumer(name ?: "")
            refreshView()
        }

    private val reviewMode: ReviewMode?
        get() = modeSupplier()

    private fun validateMinLength(): Boolean {
        // Valid lengths run from 2 through 50, with a null name counted as 0, so "A" fails here
        // and a 51-character name fails the maximum check.
        val validLength = (name?.length ?: 0) >= 2
        when {
            validLength  -> errors.remove("Scene Name must be at lest 2 characters long.")
            !validLength -> errors.add("Scene Name must be at lest 2 characters long.")
        }
        return validLength
    }

    private fun validateMaxLength(): Boolean {
        val validLength = (name?.length ?: 0) <= 50
        when {
            validLength  -> errors.remove("Scene Name is limited to 50 characters long.")
            !validLength -> errors.add("Scene Name is limited to 50 characters long.")
        }
        return validLength
    }

    private fun validateLength(): Boolean {
        validateMinLength()
        validateMaxLength()
        // The calls above record both messages; these calls repeat them to produce the combined
        // result.
        return validateMinLength()&&validateMaxLength()
    }

    private fun validateCharacters(): Boolean {
        val regex = "[a-zA-Z0-9 '-]*".toRegex()
        // True when the whole name uses only letters, digits, spaces, apostrophes and hyphens; an
        // empty name matches, leaving it to the length check.
        val hasInvalidCharacters = regex.matches(name ?: "")
        val hasInvalidCharactersError = "Scene Name '${name}' can contain only letters, numbers, spaces, and '- characters."
        errors.removeAll { it.endsWith("' can contain only letters, numbers, spaces, and '- characters.") } // an earlier name's message
        when {
            hasInvalidCharacters  -> errors.remove(hasInvalidCharactersError)
            !hasInvalidCharacters -> errors.add(hasInvalidCharactersError)
        }
        return hasInvalidCharacters
    }

    private fun validateUniqueName(): Boolean {
        val initialScenes = DeviceManager.getScenes()
        val matchingScenes = initialScenes.find {
            // Names compare case-sensitively, and a scene whose bindingKey equals
            // defaultNameSupplier's value is not counted as a conflict.
            it.name == name && it.bindingKey != defaultNameSupplier()
        }
        val isUnique = matchingScenes == null
        val nameConflicter = "Scene Name '${name}' is already used.  Please enter a unique name."
        errors.removeAll { it.endsWith("' is already used.  Please enter a unique name.") } // an earlier name's message
        when {
            isUnique  -> errors.remove(nameConflicter)
            !isUnique -> errors.add(nameConflicter)
        }
        return isUnique
    }

    private fun selectIcon(iconSelection: SceneIcon?) {
        when {
            // A null selection changes nothing and skips the refresh.
            iconSelection != null -> {
                iconConsumer(iconSelection)
                refreshView()
            }
        }
    }

    fun refreshView() {
        // Writes the name field only when its text differs from the supplied name.
        if (fragment.getName() != this.name) {
            fragment.setNameText(this.name)
        }

        val selectedIcon = getSelectedIcon()
        fragment.setIconBackground(selectedIcon?.iconOn)
        fragment.setHintText(this.name)

        // isValid and errorText each run validation, so the errors set is rebuilt twice per
        // refresh.
        fragment.setDefaultIconVisible(isValid)
        fragment.setTitle(errorText)

        val tmp = this.reviewMode
        // A null mode leaves every visibility setting as it was.
        when (tmp) {
            ReviewMode.EDIT -> {
                fragment.setContentHidden(false)
                fragment.setAvatarHidden(false)
                fragment.setNameInputHidden(false)
                fragment.setFontIconHidden(false)
                fragment.setDescriptionText("Scene Name and Icon")
                fragment.setDescriptionPadding(true)
                fragment.setDescriptionVisible(false)
                fragment.setIconLabelVisible(false)
                fragment.setAddIconVisible(false)
                fragment.setSecondaryIconVisible(false)
            }
            ReviewMode.REVIEW -> {
                fragment.setContentHidden(true)
                fragment.setAvatarHidden(true)
                fragment.setNameInputHidden(true)
                fragment.setFontIconHidden(true)
                fragment.setDescriptionText("SCENE NAME AND ICON")
                fragment.setDescriptionPadding(true)
                fragment.setDescriptionVisible(true)
                fragment.setIconLabelVisible(true)
                fragment.setAddIconVisible(true)
                fragment.setSecondaryIconVisible(true)
            }
            ReviewMode.SHADOW_REVIEW -> {
                fragment.setContentHidden(false)
                fragment.setAvatarHidden(false)
                fragment.setNameInputHidden(false)
                fragment.setFontIconHidden(false)
                fragment.setDescriptionText("Scene Name and Icon")
                fragment.setDescriptionPadding(false)
                fragment.setDescriptionVisible(false)
                fragment.setIconLabelVisible(false)
                fragment.setAddIconVisible(false)
                fragment.setSecondaryIconVisible(false)
            }
            null -> {
            }
        }
    }

    val isValid: Boolean
        get() {
            // && stops at the first failure, so the later checks do not update their messages
            // here; errorText reruns all three.
            return validateLength()&&validateUniqueName()&&validateCharacters()
        }

    fun bindActions() {
        when (reviewMode) {
            // Only EDIT wires the icon picker, which may arrive as null.
            ReviewMode.EDIT -> fragment.showIconPicker { picker ->
                picker?.setIconSupplier { getSelectedIcon() }
                // Each pick is applied and refreshed before the picker's clear action runs.
                picker?.setIconListener {
                    selectIcon(it)
                    picker?.runClearAction()
                }
            }
            ReviewMode.SHADOW_REVIEW -> {
            }
            ReviewMode.REVIEW -> {
            }
            null -> {
            }
        }
    }

    fun onNameChanged(s: CharSequence?) {
        name = s.toString()
        refreshView()
    }

    fun applyDefaultNameIfEmpty() {
        when {
            // Only a null or empty name is replaced by the generated name.
            name.isNullOrEmpty() -> name = generateDefaultName()
        }
        refreshView()
    }

    fun clearName() {
        // If the supplier then returns the empty name, the minimum-length message appears in the
        // title.
        name = ""
        refreshView()
    }

    /**
     * These are null-object defaults: the suppliers return null and the consumers discard their
     * argument until they are replaced.
     */
    private object NullNameSupplier : () -> String? {
        override fun invoke() = null
    }

    private object IconConsumer : (SceneIcon) -> Unit {
        override fun invoke(it: SceneIcon) {
        }
    }

    private object NullIconSupplier : () -> SceneIcon? {
        override fun invoke() = null
    }

    private object NameConsumer : (String) -> Unit {
        override fun invoke(it: String) {
        }
    }

    private object PageConsumer : (SceneWizardPage) -> Unit {
        override fun invoke(it: SceneWizardPage) {
        }
    }

    private object NullTitleSupplier : () -> String? {
        override fun invoke() = null
    }

    private object NullModeSupplier : () -> ReviewMode? {
        override fun invoke() = null
    }
}
