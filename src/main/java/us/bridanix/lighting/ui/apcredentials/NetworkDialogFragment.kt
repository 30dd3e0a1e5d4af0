/*
 * Shows a full-screen dialog for typing a network name and choosing open or WPA2 security, backed
 * by a NetworkSelectionPresenter. Each view getter looks itself up in the dialog field on every
 * access, so all of them return null until onCreateDialog has built the dialog. Listeners pass
 * user changes to the presenter, and the presenter writes state back through the setters.
 * onCreateDialog builds the dialog before the toolbar and listeners, because both need the
 * dialog's views. It restores state before binding listeners, so restored radio states are not
 * reported back.
 */
package us.bridanix.lighting.ui.apcredentials

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.Window
import android.widget.EditText
import android.widget.RadioButton
import us.bridanix.ambient.R
import us.bridanix.lighting.accesspoint.credentials.NetworkSelectionPresenter
import us.bridanix.lighting.model.Encryption
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.ui.widgets.FontIconButton
import us.bridanix.lighting.dialog.SyncAlert

class NetworkDialogFragment : DialogFragment() {

    val presenter = NetworkSelectionPresenter(this)
    /**
     * Assigned inside createDialog; every view getter reads through it.
     */
    private var dialog: Dialog? = null

    private val ssidEditText: EditText?
        get() = dialog?.findViewById(R.id.networkDialog_ssid_editText)

    /**
     * Open wins if both radios are checked; null when neither is checked or there is no dialog
     * yet.
     */
    val encryption: Encryption?
        get() = when {
            isOpenSecuritySelected() == true -> Encryption.OPEN
            isWpa2Selected() == true -> Encryption.WPA2
            else -> null
        }

    private val noButton: FontIconButton?
        get() = dialog?.findViewById(R.id.networkDialog_no_fontIconButton)

    private val openSecurityRadio: RadioButton?
        get() = dialog?.findViewById(R.id.networkDialog_security_none_radioButton)

    private val wpa2Radio: RadioButton?
        get() = dialog?.findViewById(R.id.networkDialog_security_wpa2_radioButton)

    private val toolbar: CustomToolbar?
        get() = dialog?.findViewById(R.id.networkDialog_toolbar_customToolbar)

    private val yesButton: FontIconButton?
        get() = dialog?.findViewById(R.id.networkDialog_yes_fontIconButton)

    /**
     * With no dialog or field, the safe call yields null and toString() turns it into the text
     * "null", not an empty string.
     */
    fun getSsid(): String = ssidEditText?.text.toString()

    fun isOpenSecuritySelected(): Boolean? = openSecurityRadio?.isChecked

    fun isWpa2Selected(): Boolean? = wpa2Radio?.isChecked

    fun focusSsid() {
        ssidEditText?.requestFocus()
    }

    private fun createDialog(): Dialog {
        val activity = this.activity as Context
        // android.R.style.Theme gives a full-window dialog; Back tells the presenter first and
        // then cancels.
        return object : Dialog(activity, android.R.style.Theme) {
            override fun onBackPressed() {
                presenter.onBack()
                dialog?.cancel()
            }
        }.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.amb_wifi_network_dialog)
            // Must run before setupToolbar and bindListeners, whose getters would otherwise find
            // nothing.
            dialog = this
        }
    }

    private fun bindListeners() {

        // Checked-change listeners fire for programmatic changes too, so later setter calls also
        // reach the presenter.
        openSecurityRadio?.setOnCheckedChangeListener { _, isChecked -> presenter.onOpenNetworkSelected(isChecked) }
        wpa2Radio?.setOnCheckedChangeListener { _, isChecked -> presenter.onSecureSelected(isChecked) }

        yesButton?.setOnClickListener { presenter.onSave() }
        noButton?.setOnClickListener { presenter.onBackPressed() }
        // Only onTextChanged is used; the presenter receives the full current text on each edit.
        ssidEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onTextChanged(charSequence)
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    private fun setupToolbar() {
        toolbar?.setTitle(R.string.amb_other_network_title)
        // The cast throws if the host is not an AppCompatActivity.
        val activity = this.activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
    }

    /**
     * The presenter decides; it can fall back to default handling through handleMenuItem.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return presenter.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Saved under "encryption" in the same bundle onCreateDialog later passes to restoreState.
        savedInstanceState.putString("encryption", presenter.getEncryption())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needed so toolbar menu selections reach onOptionsItemSelected.
        setHasOptionsMenu(true)
        val dialog = createDialog()
        setupToolbar()
        presenter.restoreState(savedInstanceState)
        bindListeners()
        return dialog
    }

    /**
     * Calls super directly, so the presenter can request default handling without looping back
     * into itself.
     */
    fun handleMenuItem(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null value leaves the radio unchanged, as do the other two setters.
     */
    fun setOpenSecurityChecked(value: Boolean?) {
        if (value != null) {
            openSecurityRadio?.isChecked = value
        }
    }

    fun setWpa2Checked(value: Boolean?) {
        if (value != null) {
            wpa2Radio?.isChecked = value
        }
    }

    fun setYesEnabled(value: Boolean?) {
        if (value != null) {
            yesButton?.isEnabled = value
        }
    }

    fun dismissDialog() {
        dialog?.let {
            dialog?.cancel()
        }
    }

    /**
     * Delegates to syncAlert.isConfirmed with the host activity.
     */
    fun isShownIn(syncAlert: SyncAlert): Boolean = syncAlert.isConfirmed(activity)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
