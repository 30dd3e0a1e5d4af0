/*
 * Runs a full-screen Wi-Fi credentials dialog with a network name, a password field, a
 * show-password icon, remember and default-network checkboxes and a confirm button. User actions
 * are forwarded to ApCredentialsPresenter, which drives the form back through this fragment's
 * public setters and getters. onCreateDialog must build the dialog first, because every view
 * accessor looks its view up in the current dialog and yields null before then. After that it
 * installs the toolbar, resets the presenter and only then attaches listeners. As a result, any
 * text the presenter writes during reset is not reported back through onTextChanged.
 */
package us.bridanix.lighting.ui.apcredentials

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.accesspoint.credentials.ApCredentialsPresenter
import us.bridanix.lighting.ui.CoroutineDialogFragment
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.ui.widgets.FontIcon

class CredentialsDialogFragment : CoroutineDialogFragment() {
    val presenter = ApCredentialsPresenter(this)

    private var dialog: Dialog? = null
    private var showPasswordIcon: FontIcon? = null

    private fun createDialog(): Dialog {
        val activity = activity as Context
        // Clears the cached icon so it is looked up again in the new dialog rather than reused
        // from an earlier one.
        showPasswordIcon = null
        dialog = object : Dialog(activity, android.R.style.Theme) {
            // On back, the presenter is notified before the dialog is cancelled.
            override fun onBackPressed() {
                presenter.onBack()
                dialog?.cancel()
            }
        }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.amb_wifi_credentials_dialog)
        return dialog!!
    }

    override fun onCreateDialog(savedInstanceBundle: Bundle?): Dialog {
        // Enables menu callbacks so the toolbar's up arrow reaches onOptionsItemSelected and,
        // through it, the presenter.
        setHasOptionsMenu(true)
        val dialog = createDialog()
        setupToolbar()
        presenter.reset()
        setupListeners()
        return dialog
    }

    /**
     * Installs the dialog's toolbar as the activity's support action bar; home-as-up shows the
     * back arrow that produces the menu item handled below.
     */
    private fun setupToolbar() {
        toolbar?.setTitle(R.string.amb_connect_title)
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        val actionBar = activity.supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupListeners() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onTextChanged(s)
            }

            override fun afterTextChanged(s: Editable) {}
        }
        addPasswordWatcher(watcher)
        setShowPasswordListener { v ->
            val showPwd = (v as FontIcon).text == getString(R.string.amb_icon_eye_active)
            presenter.setPasswordVisible(showPwd)
        }
        setYesListener { presenter.onSave() }
        setRememberListener { _, b -> presenter.setShowPassword(b) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return presenter.onOptionsItemSelected(item)
    }

    /**
     * Gives the presenter access to the fragment's default menu handling.
     */
    fun handleMenuItemSuper(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each access searches the current dialog again; no view reference is kept.
     */
    private val rememberNetworkCheckBox: CheckBox?
        get() = dialog?.findViewById(R.id.credentialsDialog_rememberNetwork_checkBox)

    private val defaultNetworkCheckBox: CheckBox?
        get() = dialog?.findViewById(R.id.credentialsDialog_defaultNetwork_checkBox)

    private val passwordField: EditText?
        get() = dialog?.findViewById(R.id.credentialsDialog_password_editText)

    private val networkNameView: TextView?
        get() = dialog?.findViewById(R.id.credentialsDialog_networkName_textView)

    private fun findShowPasswordIcon(): FontIcon? {
        return dialog?.findViewById(R.id.credentialsDialog_showPassword_fontIcon)
    }

    private val yesButton: Button?
        get() = dialog?.findViewById(R.id.credentialsDialog_yes_button)

    private val toolbar: CustomToolbar?
        get() = dialog?.findViewById(R.id.credentialsDialog_toolbar_customToolbar)

    /** Returns the cached show-password icon, looking it up in the dialog when not cached yet. */
    private fun getShowPasswordIcon(): FontIcon? {
        val icon = showPasswordIcon ?: findShowPasswordIcon()
        if (showPasswordIcon != icon)
            showPasswordIcon = icon
        return icon
    }

    /**
     * As in most setters here, a null argument does nothing; setRememberNetwork and
     * setDefaultNetwork instead treat null as false.
     */
    fun setShowPasswordIconRes(res: Int?) {
        if (res != null)
            getShowPasswordIcon()?.setText(res)
    }

    fun setShowPasswordListener(listener: View.OnClickListener?) {
        findShowPasswordIcon()?.setOnClickListener(listener)
    }

    fun setDefaultNetworkChecked(on: Boolean?) {
        if (on != null)
            defaultNetworkCheckBox?.isChecked = on
    }

    fun setDefaultNetworkEnabled(on: Boolean?) {
        if (on != null)
            defaultNetworkCheckBox?.isEnabled = on
    }

    fun setPassword(password: String?) {
        passwordField?.setText(password)
    }

    fun setNetworkName(name: String?) {
        networkNameView?.text = name
    }

    /** Public wrapper  */
    fun setRememberListener(listener: CompoundButton.OnCheckedChangeListener?) {
        rememberNetworkCheckBox?.setOnCheckedChangeListener(listener)
    }

    /** Public wrapper.  */
    fun addPasswordWatcher(watcher: TextWatcher?) {
        passwordField?.addTextChangedListener(watcher)
    }

    /** Public wrapper.  */
    fun setRememberNetwork(remember: Boolean?) {
        rememberNetworkCheckBox?.isChecked = remember ?: false
    }

    fun setYesListener(listener: View.OnClickListener?) {
        yesButton?.setOnClickListener(listener)
    }

    /**
     * focusPassword sets the focus in the password box
     */
    fun focusPassword() {
        passwordField?.requestFocus()
    }

    fun setYesEnabled(enabled: Boolean?) {
        if (enabled != null)
            yesButton?.isEnabled = enabled
    }

    /**
     * Changing the input type can move the cursor, so the selection is placed after the last
     * character, e.g. position 3 for "abc".
     */
    fun setPasswordInputType(type: Int?) {
        if (type != null) {
            passwordField?.inputType = type
            passwordField?.setSelection(passwordField?.text?.length ?: 0)
        }
    }

    fun dismissDialog() {
        // Uses cancel rather than dismiss, so the dialog's cancel handling runs as it does for the
        // back key.
        dialog?.cancel()
    }

    fun getDefaultNetwork(): Boolean? {
        return defaultNetworkCheckBox?.isChecked
    }

    fun getPassword(): String? {
        return passwordField?.text.toString()
    }

    val isRememberNetwork: Boolean?
        get() = rememberNetworkCheckBox?.isChecked

    fun setDefaultNetwork(on: Boolean?) {
        defaultNetworkCheckBox?.isChecked = on ?: false
    }

    /**
     * A null mode leaves the window's soft-input behavior unchanged.
     */
    fun setSoftInputMode(softInputMode: Int?) {
        if (softInputMode != null)
            dialog?.window?.setSoftInputMode(softInputMode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResumeTasks() {
        // No cached views to clear.
    }
}
