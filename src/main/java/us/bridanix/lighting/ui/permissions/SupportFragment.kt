/*
 * Shows a support dialog with six rows: FAQ, call, email, live chat, user guide and developer
 * email. Each row's icon and header share a touch listener that highlights both while pressed and
 * runs the row's action on release. Web and phone rows hand off to other apps through implicit
 * intents. The two email rows store a recipient and check storage read permission, then either
 * send at once or request the permission; the result callback resumes the send or offers a
 * settings shortcut. The email packs app, OS, hardware, device, scene and network details into a
 * formatted body and attaches each listed log file through FileProvider content URIs.
 */
package us.bridanix.lighting.ui.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.content.FileProvider
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.IconFont
import us.bridanix.lighting.util.LogFileHelper
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.PermissionHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * A DialogFragment whose dialog is built by hand in onCreateDialog; callers create it through
 * newInstance.
 */
class SupportFragment : DialogFragment() {

    /**
     * Address picked by the most recent email-row tap. It is set before the permission check
     * because the permission result arrives in a separate callback that reads it back, and a later
     * tap on the other email row overwrites it.
     */
    private var recipient: String? = null
    /**
     * Assigned in onCreateDialog, where the view fields below are also looked up, so reading any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mDialog: Dialog
    private lateinit var faqIconTv: TextView
    private lateinit var faqHeaderTv: TextView
    private lateinit var callIconTv: TextView
    private lateinit var callHeaderTv: TextView
    private lateinit var emailIconTv: TextView
    private lateinit var emailHeaderTv: TextView
    private lateinit var liveChatIconTv: TextView
    private lateinit var liveChatHeaderTv: TextView
    private lateinit var userGuideIconTv: TextView
    private lateinit var userGuideHeaderTv: TextView
    private lateinit var devEmailIconTv: TextView
    private lateinit var devEmailHeaderTv: TextView

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The context is cast to non-null, so building the dialog before the fragment is attached
        // would throw.
        val builder = Dialog(context as Context)

        mDialog = builder
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.support_dialog)

        val titleTv: TextView = mDialog.findViewById(R.id.support_dialog_title_tv)!!

        // The icon is a glyph drawn in the icon font, so the on and off strings passed to
        // IconTouchListener only change which glyph is shown.
        faqIconTv = mDialog.findViewById(R.id.support_faq_icon_tv)!!
        IconFont.applyIconFont(faqIconTv)
        faqHeaderTv = mDialog.findViewById(R.id.support_faq_header_tv)!!

        // Icon and header each get their own listener with identical arguments, so pressing either
        // one highlights both and fires the same action.
        faqIconTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_faq_on, R.string.amb_icon_faq_off, faqIconTv, faqHeaderTv, View.OnClickListener { view ->
                    val url = resources.getString(R.string.contact_support_faq_url)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    // When the fragment is detached, activity is null and the click throws instead
                    // of quietly doing nothing.
                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    // resolveActivity returns null when no installed app can handle the intent;
                    // checking first avoids ActivityNotFoundException from startActivity and logs
                    // the miss instead.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        faqHeaderTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_faq_on, R.string.amb_icon_faq_off, faqIconTv, faqHeaderTv, View.OnClickListener { view ->
                    val url = resources.getString(R.string.contact_support_faq_url)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        callIconTv = mDialog.findViewById(R.id.support_dialog_call_icon_tv)!!
        IconFont.applyIconFont(callIconTv)
        callHeaderTv = mDialog.findViewById(R.id.support_dialog_call_header_tv)!!
        val callSubheaderTv: TextView = mDialog.findViewById(R.id.support_dialog_call_subheader_tv)!!

        callIconTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_phone_on, R.string.amb_icon_phone_off, callIconTv, callHeaderTv, View.OnClickListener { view ->
                    val number = resources.getString(R.string.contact_support_call_number)
                    // ACTION_DIAL only fills the dialer with the number and the user still places
                    // the call, so no call permission is involved.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        callHeaderTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_phone_on, R.string.amb_icon_phone_off, callIconTv, callHeaderTv, View.OnClickListener { view ->
                    val number = resources.getString(R.string.contact_support_call_number)
                    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        emailIconTv = mDialog.findViewById(R.id.support_dialog_email_icon_tv)!!
        IconFont.applyIconFont(emailIconTv)
        emailHeaderTv = mDialog.findViewById(R.id.support_dialog_email_header_tv)!!

        emailIconTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_email_on, R.string.amb_icon_email_off, emailIconTv, emailHeaderTv, View.OnClickListener {
                    // No intent is built here: the recipient is stored and the send is left to
                    // checkPermission, which may finish at once or after the system permission
                    // dialog.
                    recipient = resources.getString(R.string.contact_support_email_address)
                    checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                })
        )

        emailHeaderTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_email_on, R.string.amb_icon_email_off, emailIconTv, emailHeaderTv, View.OnClickListener {
                    recipient = resources.getString(R.string.contact_support_email_address)
                    checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                })
        )

        liveChatIconTv = mDialog.findViewById(R.id.support_dialog_live_chat_icon_tv)!!
        IconFont.applyIconFont(liveChatIconTv)
        liveChatHeaderTv = mDialog.findViewById(R.id.support_dialog_live_chat_header_tv)!!

        liveChatIconTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_chat_on, R.string.amb_icon_chat_off, liveChatIconTv, liveChatHeaderTv, View.OnClickListener { view ->
                    val url = resources.getString(R.string.contact_support_live_chat_url)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        liveChatHeaderTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_chat_on, R.string.amb_icon_chat_off, liveChatIconTv, liveChatHeaderTv, View.OnClickListener { view ->
                    val url = resources.getString(R.string.contact_support_live_chat_url)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        userGuideIconTv = mDialog.findViewById(R.id.support_dialog_user_guide_icon_tv)!!
        IconFont.applyIconFont(userGuideIconTv)
        userGuideHeaderTv = mDialog.findViewById(R.id.support_dialog_user_guide_header_tv)!!

        userGuideIconTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_note_on, R.string.amb_icon_note_off, userGuideIconTv, userGuideHeaderTv, View.OnClickListener { view ->
                    val url = resources.getString(R.string.contact_support_user_guide_url)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        userGuideHeaderTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_note_on, R.string.amb_icon_note_off, userGuideIconTv, userGuideHeaderTv, View.OnClickListener { view ->
                    val url = resources.getString(R.string.contact_support_user_guide_url)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    val packageManager = activity?.packageManager ?: throw Exception("Package Manager cannot be null")

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                })
        )

        devEmailIconTv = mDialog.findViewById(R.id.support_dialog_dev_email_icon_tv)!!
        IconFont.applyIconFont(devEmailIconTv)
        devEmailHeaderTv = mDialog.findViewById(R.id.support_dialog_dev_email_header_tv)!!

        devEmailIconTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_email_on, R.string.amb_icon_email_off, devEmailIconTv, devEmailHeaderTv, View.OnClickListener {
                    // Same flow as the support email rows but with the developer address; the
                    // body, subject and attachments are identical.
                    recipient = resources.getString(R.string.contact_support_dev_email_address)
                    checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                })
        )

        devEmailHeaderTv.setOnTouchListener(
                IconTouchListener(R.string.amb_icon_email_on, R.string.amb_icon_email_off, devEmailIconTv, devEmailHeaderTv, View.OnClickListener {
                    recipient = resources.getString(R.string.contact_support_dev_email_address)
                    checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                })
        )

        return mDialog
    }

    /**
     * Maps the helper's status to an action. GRANTED sends right away. NEVER, DENIED and NEED all
     * ask the system, whose answer comes back in onRequestPermissionsResult under REQUEST_CODE. A
     * null status does nothing, so the tap has no visible effect.
     */
    private fun checkPermission(activity: Activity?, permission: String) {
        val status = PermissionHelper.INSTANCE.checkPermission(activity, permission)
        if (status != null) {
            when (status) {
                PermissionHelper.PermissionStatus.GRANTED -> {
                    sendSupportEmail(recipient)
                }
                PermissionHelper.PermissionStatus.NEVER,
                PermissionHelper.PermissionStatus.DENIED,
                PermissionHelper.PermissionStatus.NEED -> {
                    requestPermissions(arrayOf(permission), REQUEST_CODE)
                }
            }
        }
    }

    private fun sendSupportEmail(address: String?) {
        // Returns without sending when detached, since package info, the FileProvider URIs and
        // starting the intent all need the activity.
        val activity = activity ?: return

        val logFiles = LogFileHelper.listLogFiles()
        val packageName = activity.packageName
        // Missing package info is tolerated: versionCode falls back to 0 and versionName to empty
        // text, and the email is still sent.
        val packageInfo = try {
            activity.packageManager?.getPackageInfo(activity.packageName, 0)
        } catch (exception: PackageManager.NameNotFoundException) {
            null
        }
        val versionCode = packageInfo?.versionCode ?: 0
        val versionName = packageInfo?.versionName ?: ""
        val osVersion = Build.VERSION.RELEASE
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The date is the last-modified time of the first entry in the log list, or the current
        // time when there are no logs. Example: with two logs, logDate is the first file's time as
        // Date.toString(), whatever the second file's time is.
        val logDate = if (logFiles.isNotEmpty()) Date(logFiles[0].lastModified()).toString() else Calendar.getInstance().time.toString()
        val deviceListInfo = buildDeviceInfo()
        val moduleListInfo = buildModuleSummary()
        val networkHelper = NetworkHelper
        // Example: when connected this yields "Connected to <ssid>, via <type name> ", and when
        // not it yields "Not Connected ". Both end with a space.
        val connectionState = "${if (networkHelper.isConnected()) "Connected to ${NetworkHelper.currentSsid}, via ${networkHelper.networkTypeName(networkHelper.currentNetworkType())}" else "Not Connected"} "
        // The ten values fill the body template's format arguments in this order, so the
        // placeholders in the resource string must follow the same order.
        val text = getString(R.string.contact_support_dev_email_body, packageName, versionCode, versionName, osVersion, manufacturer, model, logDate, deviceListInfo, moduleListInfo, connectionState)
        // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets the receiving app attach any number
        // of logs, including none.
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_support_dev_email_subject))
        intent.putExtra(Intent.EXTRA_TEXT, text)

        // Reset the StrictMode VM policy
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        // An empty builder produces a policy with no detections or penalties, so this replaces
        // whatever VM policy was active for the whole process, not just for this send.
        StrictMode.setVmPolicy(builder.build())

        // Add in App Logs
        val uriList: MutableList<Uri> = ArrayList(logFiles.size)
        for (logfile in logFiles) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, so every log file must sit in a directory that
            // provider declares.
            uriList.add(FileProvider.getUriForFile(activity, "us.bridanix.ambient.fileprovider", logfile))
        }
        // Copied into an ArrayList because putParcelableArrayListExtra takes that concrete type.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uriList))

        if (intent.resolveActivity(activity.packageManager) != null) {
            startActivity(intent)
        } else {
            Logger.error(TAG, "No Intent available to handle action")
        }
    }

    private fun buildModuleSummary(): String {
        // Example: scenes described as "A" and "B" give "A\n\nB"; one scene gives its description
        // alone, and no scenes give empty text.
        return DeviceManager.getScenes().map { it.describe() }.joinToString("\n\n")
    }

    private fun buildDeviceInfo(): String {
        // Each device's block is appended with no separator, so any spacing between devices must
        // come from the template itself; no devices yields empty text.
        var deviceInfo = ""
        val devices = DeviceManager.getDeviceTypes()
        devices.forEach { it ->
            val device: Device = it
            val deviceId = device.getModuleId()
            val deviceName = device.getName()
            val serialNum = device.getDeviceId()
            val deviceModel = device.getModel()
            // configStatus follows hasConfig and connectionStatus follows isOnline, and both use
            // the same Connected / Not Connected wording.
            val configStatus = if (device.hasConfig()) "Connected" else "Not Connected"
            val connectionStatus = if (device.isOnline()) "Connected" else "Not Connected"
            deviceInfo += getString(R.string.contact_support_dev_device_info, deviceId, deviceName, serialNum, deviceModel, configStatus, connectionStatus)
        }
        return deviceInfo
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE) {
            // Only the first result is checked because only one permission is requested. An empty
            // array, as when the request is interrupted, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendSupportEmail(recipient)
            } else {
                // A denial shows an alert whose positive button leads to the app's system
                // settings, where the user can grant storage access by hand.
                val alert = SyncAlert(
                        titleResId = R.string.uh_oh,
                        messageResId = R.string.contact_support_storage_permission_denied_message,
                        positiveResId = R.string.contact_support_storage_permission_go_to_settings,
                        negativeResId = R.string.amb_close,
                        iconResId = R.string.amb_icon_warning_solid,
                        showNeutral = true
                )

                // The callback opens settings only when the result is true; a false result just
                // lets the alert close. The alert is queued first and only appears once showIfIdle
                // runs with the activity.
                SyncAlert.enqueueWithYesCheck(alert, { result ->
                    if (result) {
                        Logger.debug(TAG, "Opening permissions in Android phone settings")

                        openAppSettings()
                    }
                })

                SyncAlert.showIfIdle(activity)
            }
        }
    }

    fun openAppSettings() {
        // Opens this app's details page in system settings; the package: URI picks which app is
        // shown.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + activity?.packageName)
        startActivity(intent)
    }

    /**
     * Gives a row press feedback. A press swaps in the on glyph and the highlight color. A release
     * or cancel restores the off glyph and the dialog text color. Only a release can trigger the
     * wrapped click listener.
     */
    private inner class IconTouchListener(private val onGlyph: Int, private val offGlyph: Int, private val iconView: TextView, private val headerView: TextView, private val listener: View.OnClickListener) : View.OnTouchListener {

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when {
                event.action == MotionEvent.ACTION_DOWN -> {
                    iconView.setText(onGlyph)
                    iconView.setTextColor(resources.getColor(R.color.amb_highlight))
                    headerView.setTextColor(resources.getColor(R.color.amb_highlight))
                }
                event.action == MotionEvent.ACTION_UP -> {
                    iconView.setText(offGlyph)
                    iconView.setTextColor(resources.getColor(R.color.amb_dialog_text))
                    headerView.setTextColor(resources.getColor(R.color.amb_dialog_text))
                    // event.x and event.y are local to the touched view, and adding a view's left
                    // and top moves the point into the parent coordinates these rects use.
                    // Example: with an icon spanning left 10 to right 50, a release at x 30 maps
                    // to 40, which is inside, so it clicks. A release dragged to x -20 maps to
                    // -10, which is outside, so there is no click unless the header test passes.
                    val outRect = Rect(iconView.left, iconView.top, iconView.right, iconView.bottom)
                    val outRectMetadata = Rect(headerView.left, headerView.top, headerView.right, headerView.bottom)

                    // Checks if button was selected.
                    if (outRect.contains(iconView.left + event.x.toInt(), iconView.top + event.y.toInt()) || outRectMetadata.contains(headerView.left + event.x.toInt(), headerView.top + event.y.toInt())) {
                        listener.onClick(view)
                    }
                }
                // A cancel, as when a parent takes over the gesture, resets the visuals without
                // firing the click.
                event.action == MotionEvent.ACTION_CANCEL -> {
                    iconView.setText(offGlyph)
                    iconView.setTextColor(resources.getColor(R.color.amb_dialog_text))
                    headerView.setTextColor(resources.getColor(R.color.amb_dialog_text))
                }
            }

            // Returning true consumes every event, so the view's own click handling never runs and
            // clicks come only from the ACTION_UP branch. Consuming ACTION_DOWN is also what keeps
            // the rest of the gesture coming to this listener.
            return true
        }
    }

    companion object {
        private val TAG: String = SupportFragment::class.java.simpleName
        /**
         * Tags the storage permission request so onRequestPermissionsResult can match its answer.
         */
        private const val REQUEST_CODE = 502
        /**
         * Takes no arguments, and the fragment reads no arguments bundle.
         */
        fun newInstance(): SupportFragment = SupportFragment()
    }
}
