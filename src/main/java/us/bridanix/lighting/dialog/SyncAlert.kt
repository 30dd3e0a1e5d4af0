/*
 * Shows blocking alert dialogs one at a time from a process-wide queue and hands each user
 * response to a waiting background thread or to a callback. Callers build a SyncAlert, enqueue it
 * to give it a SyncResult, and call showIfIdle. That starts a background loop that presents the
 * queue head for one Activity, waits on its SyncResult, then reports the response and removes the
 * head before moving on. The dialog is an AlertDialogFragment shown on the UI thread, and its
 * button callbacks complete the SyncResult and remove the fragment. The queue, the showing flag
 * and the current Activity are shared under the companion's lock, while each alert's own lock
 * orders the fragment show against dismiss.
 */
package us.bridanix.lighting.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.v4.app.FragmentActivity
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.SyncResult
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.view.MainNavigator
import java.util.LinkedList

/**
 * Holds one alert's display configuration and its pending response; as the fragment's
 * ButtonListener it turns button presses into results.
 */
class SyncAlert : AlertDialogFragment.ButtonListener {

    private var titleResId: Int = 0
    private var message: String = ""
    private var positiveResId: Int = 0

    private var negativeResId: Int = 0

    private var neutralResId: Int = 0

    private var linkResId: Int = 0

    private var iconResId: Int = 0

    /**
     * Optional values passed through to AlertDialogFragment.create with the title, message and
     * link; null means none was given.
     */
    private var titleArg: Int? = null
    private var messageArg: Int? = null
    private var linkArg: Int? = null
    private var cancelable: Boolean = false
    private var showNeutral: Boolean = false
    private var showLink: Boolean = false
    private var showNegative: Boolean = false
    private var showPositive: Boolean = false
    private var showIcon: Boolean = false
    /**
     * Set by dismiss under lock; once it is true, presentAlert's UI-thread block skips showing the
     * fragment.
     */
    private var dismissed: Boolean = false
    private var forceDisplay: Boolean = false

    /**
     * Assigned by enqueue, which reuses an existing instance, so an alert keeps the same
     * SyncResult across enqueues; completed by the button callbacks, or with FAILURE by
     * presentAlert.
     */
    private var syncData: SyncResult<AlertResult>? = null
    /**
     * Fragment from the latest presentAlert; hideFragment and dismiss read it to remove the
     * dialog.
     */
    private var alertFragment: AlertDialogFragment? = null

    /**
     * Set through enqueue and invoked by notifyAndDismiss with the response and a Context.
     */
    private var callback: ((AlertResult?, Context?) -> Unit)? = null

    private val resolver: AppResources

    /**
     * Guards dismissed and the fragment show, so a dismiss block and presentAlert's show block
     * never run at the same time.
     */
    private val lock = Object()

    /**
     * YES, NO, CANCEL and LINK come from the button callbacks; presentAlert yields NONE when the
     * wait ends without SUCCESS.
     */
    enum class AlertResult {
        YES,
        NO,
        CANCEL,
        LINK,
        NONE
    }

    /**
     * Looks up the title resource, not message, and serves only log text; it returns null if the
     * lookup throws, and callers then fall back to message.
     */
    private fun resolveMessage(): String? {
        var string: String? = null
        try {
            if (resolver != null) {
                string = AppResources.getString(titleResId)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Resource for id: " + titleResId + ", doesn't exists.  Cannot get string for resource.  " + e.message)
        }

        return string
    }

    /**
     * Shows this alert and blocks the calling background thread until syncData completes; the loop
     * in showIfIdle runs it for the queue head.
     */
    private fun presentAlert(activity: Activity?): AlertResult? {
        ThreadHelper.assertNotOnMainThread()
        // Captured on the calling thread because the failure handler runs later on the UI thread,
        // where this caller's frames are gone.
        val calledFromStack = Thread.currentThread().stackTrace

        Logger.debug(TAG, "Showing Sync Alert: " + (resolveMessage() ?: message))
        val alertFragment = createAlertFragment()

        this.alertFragment = alertFragment
        ThreadHelper.runOnUiThread {
            synchronized(lock) {
                if (!dismissed) {
                    try {
                        // Back presses and outside touches cannot close the dialog, whatever
                        // cancelable flag create received, so a response has to come from a
                        // button.
                        alertFragment.isCancelable = false
                        if (activity is FragmentActivity) {
                            val fragmentManager = activity.supportFragmentManager
                            // Any fragment still attached under the shared tag is removed first,
                            // so the new one is the only fragment under it.
                            val fragmentOld = fragmentManager.findFragmentByTag(SYNC_ALERT_FRAGMENT_TAG)
                            if (fragmentOld != null) {
                                Logger.error(TAG, "Existing Sync Alert Fragment found.  Removing before attempting to show new Sync Alert Fragment.")
                                val fragmentTransaction = fragmentManager.beginTransaction()
                                fragmentTransaction.remove(fragmentOld)
                                fragmentTransaction.commitAllowingStateLoss()
                            }
                            val fragmentTransaction = fragmentManager.beginTransaction()
                            alertFragment.show(fragmentTransaction, SYNC_ALERT_FRAGMENT_TAG)
                        } else {
                            // Also reached when activity is null, for example from showFromViewOps
                            // with a non-Activity; the catch below then fails syncData.
                            throw RuntimeException("Activity must extend FragmentActivity to display SyncAlert.")
                        }
                    } catch (e: Exception) {
                        Logger.errorWithException(TAG, "Exception trying to show syncAlert()", e)
                        Logger.error(TAG, "Stack trace of caller:")
                        // Starts at 1 to skip the frame of the stack-trace call itself.
                        for (i in 1 until calledFromStack.size) {
                            Logger.error(TAG, calledFromStack[i].toString())
                        }
                        // Completes the wait below with FAILURE, so presentAlert returns NONE
                        // instead of blocking.
                        syncData?.sendResult(SyncResult.Status.FAILURE)

                    }

                }
            }
        }

        // Blocks until a button callback or the failure above completes syncData. Example: a YES
        // press sends SUCCESS with YES, so rc is YES; a failed show gives NONE. If dismiss ran
        // first, nothing was shown, but this wait still happens.
        var rc: AlertResult? = if (SyncResult.Status.SUCCESS == syncData?.await()) {
            syncData?.result
        } else {
            AlertResult.NONE
        }

        Logger.debug(TAG, "Dismissing Sync Alert: " + (resolveMessage() ?: message))
        // A loop started for a newer Activity may have presented this same alert again; only the
        // first of them to get here notifies and removes it. The callback gets a null Context when
        // activity is null.
        return synchronized(Companion) {
            if (peekFirst() === this) notifyAndDismiss(rc, activity?.baseContext) else rc
        }
    }

    /**
     * Removes whatever fragment sits under the shared tag in the Activity the fragment is attached
     * to; returns quietly if there is no fragment or it is detached.
     */
    private fun hideFragment() {
        val fragment = alertFragment ?: return
        val activity = fragment.activity ?: return
        val fragmentManager = activity.supportFragmentManager
        val fragment1 = fragmentManager.findFragmentByTag(SYNC_ALERT_FRAGMENT_TAG)
        if (fragment1 != null) {
            Logger.debug(TAG, "Removing Sync Alert Fragment.")
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.remove(fragment1)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Snapshots the current fields and passes this as the button listener, so presses come back to
     * the callbacks below.
     */
    private fun createAlertFragment(): AlertDialogFragment {
        return AlertDialogFragment.create(
            titleResId,
            message,
            positiveResId,
            negativeResId,
            neutralResId,
            linkResId,
            iconResId,
            titleArg,
            messageArg,
            linkArg,
            cancelable,
            showIcon,
            showNeutral,
            showLink,
            showNegative,
            forceDisplay,
            this,
            showPositive)
    }

    /**
     * Resolves messageResId to text right away, using an empty string if that yields null, then
     * delegates to the String constructor.
     */
    @JvmOverloads constructor(@StringRes titleResId: Int, @StringRes messageResId: Int,
                @StringRes positiveResId: Int = 0,
                @StringRes negativeResId: Int = 0,
                @StringRes neutralResId: Int = 0,
                @StringRes linkResId: Int = 0,
                @StringRes iconResId: Int = R.string.amb_icon_error_solid,
                cancelable: Boolean = true,
                showIcon: Boolean = true, showNeutral: Boolean = false,
                showLink: Boolean = true,
                showNegative: Boolean = true,
                showPositive: Boolean = false,
                forceDisplay: Boolean = false,
                titleArg: Int? = null,
                messageArg: Int? = null,
                linkArg: Int? = null,
                resolver: AppResources? = null) : this(
        titleResId,
        AppResources.getString(messageResId) ?: "",
        positiveResId,
        negativeResId,
        neutralResId,
        linkResId,
        iconResId,
        cancelable,
        showIcon,
        showNeutral,
        showLink,
        showNegative,
        showPositive,
        forceDisplay,
        titleArg,
        messageArg,
        linkArg,
        resolver)

    /**
     * By default the alert has a negative button, a link and the error icon, and hides the
     * positive and neutral buttons; resolver defaults to AppResources.INSTANCE.
     */
    @JvmOverloads constructor(@StringRes titleResId: Int, message: String,
                @StringRes positiveResId: Int = 0,
                @StringRes negativeResId: Int = 0,
                @StringRes neutralResId: Int = 0,
                @StringRes linkResId: Int = 0,
                @StringRes iconResId: Int = R.string.amb_icon_error_solid,
                cancelable: Boolean = true,
                showIcon: Boolean = true, showNeutral: Boolean = false,
                showLink: Boolean = true,
                showNegative: Boolean = true,
                showPositive: Boolean = false,
                forceDisplay: Boolean = false,
                titleArg: Int? = null,
                messageArg: Int? = null,
                linkArg: Int? = null,
                resolver: AppResources? = null) {

        this.titleResId = titleResId
        this.message = message
        this.positiveResId = positiveResId
        this.negativeResId = negativeResId
        this.neutralResId = neutralResId
        this.linkResId = linkResId
        this.iconResId = iconResId

        this.cancelable = cancelable
        this.showIcon = showIcon
        this.showNeutral = showNeutral
        this.showLink = showLink
        this.showNegative = showNegative
        this.showPositive = showPositive
        this.forceDisplay = forceDisplay

        this.resolver = resolver ?: AppResources.INSTANCE

        this.titleArg = titleArg
        this.messageArg = messageArg
        this.linkArg = linkArg
    }

    /**
     * Show the SyncAlert and waits for a user response.
     *
     * Can only be called from a background thread.
     *
     * @return True if user confirmed (YES) their response, false if user declined (NO) or in any other case (CANCEL, NONE).
     */
    fun isConfirmed(activity: Activity?): Boolean {
        return AlertResult.YES == showAndAwait(activity)
    }

    /**
     * Uses a hard cast, so a MainNavigator that is not an Activity throws ClassCastException.
     */
    fun isViewConfirmed(viewOps: MainNavigator): Boolean = isConfirmed(viewOps as Activity)


    /**
     * Each button callback completes syncData with SUCCESS and its result, which releases the
     * waiting presentAlert, then removes the fragment.
     */
    override fun onCancelClicked() {
        syncData?.sendResult(SyncResult.Status.SUCCESS, AlertResult.CANCEL)
        hideFragment()
    }

    override fun onNoClicked() {
        syncData?.sendResult(SyncResult.Status.SUCCESS, AlertResult.NO)
        hideFragment()
    }

    override fun onYesClicked() {
        syncData?.sendResult(SyncResult.Status.SUCCESS, AlertResult.YES)
        hideFragment()
    }

    override fun onLinkClicked() {
        syncData?.sendResult(SyncResult.Status.SUCCESS, AlertResult.LINK)
        hideFragment()
    }

    /**
     * Compares display configuration only and ignores forceDisplay, resolver, callback, syncData
     * and dismissed. enqueue's duplicate check and isAlertQueued rely on this, so two separately
     * built alerts with the same settings count as one.
     */
    override fun equals(other: Any?): Boolean {
        val syncAlert = other as? SyncAlert
        if (syncAlert != null) {
            return this.titleResId == syncAlert.titleResId &&
                    this.message == syncAlert.message &&
                    this.positiveResId == syncAlert.positiveResId &&
                    this.negativeResId == syncAlert.negativeResId &&
                    this.neutralResId == syncAlert.neutralResId &&
                    this.linkResId == syncAlert.linkResId &&
                    this.iconResId == syncAlert.iconResId &&
                    this.cancelable == syncAlert.cancelable &&
                    this.showIcon == syncAlert.showIcon &&
                    this.showNeutral == syncAlert.showNeutral &&
                    this.showLink == syncAlert.showLink &&
                    this.showNegative == syncAlert.showNegative &&
                    this.showPositive == syncAlert.showPositive &&
                    this.titleArg == syncAlert.titleArg &&
                    this.messageArg == syncAlert.messageArg &&
                    this.linkArg == syncAlert.linkArg
        }
        return false
    }

    /**
     * Dismiss the SyncAlert's fragment if it is showing, aborts the pending result and keeps the SyncAlert from
     * being shown afterwards.
     *
     * @param activity
     * *         The Activity whose UI thread performs the dismissal.
     */
    fun dismiss(activity: Activity) {
        Logger.debug(TAG, "Dismissing Sync Alert: " + Application.getInstance().getString(titleResId))
        // Runs on the UI thread under lock. It either removes a fragment that is already shown or
        // sets dismissed first, which stops presentAlert's pending block from showing one.
        activity.runOnUiThread {
            synchronized(lock) {
                val fragment = alertFragment
                if (fragment != null && fragment.hasDialog) {
                    if (fragment.isAdded) {
                        fragment.dismiss()
                    }
                }
                // The pending result is aborted, but syncData itself is kept, so a later enqueue
                // of this alert reuses it.
                syncData?.abort()
                dismissed = true
            }
        }
    }

    /**
     * Queues this alert, starts the loop for activity if none is running for it, and returns at
     * once with the SyncResult to wait on. If an equal alert is already queued, its SyncResult
     * comes back and onResult is not registered.
     */
    fun showAlert(
        activity: Activity?,
        onResult: ((AlertResult?) -> Unit)? = null): SyncResult<AlertResult> {
        val result = Companion.enqueue(this, { response, context -> onResult?.invoke(response)})
        Companion.showIfIdle(activity)
        return result
    }

    /**
     * Same as showAlert, with the response reduced to whether it was YES; NO, CANCEL, LINK and
     * null all give false.
     */
    fun showWithBooleanCallback(
        activity: Activity?,
        onResult: ((Boolean) -> Unit)?): SyncResult<AlertResult> {
        val result =
            showAlert(activity, if (onResult != null) { response -> onResult.invoke(response == AlertResult.YES) } else null)
        return result
    }

    /**
     * Blocks the calling thread on await, then returns whatever result the SyncResult holds,
     * possibly null.
     */
    fun showAndAwait(activity: Activity?): AlertResult? {
        return showAlert(activity).let {
            it.await()
            it.result
        }
    }

    /**
     * Show the SyncAlert and waits for a user response.
     *
     * Can only be called from a background thread.
     *
     * @return True if user declined (NO) their response, false if user confirmed (YES) or in any other case (CANCEL, NONE).
     */
    fun isDeclined(activity: Activity?): Boolean {
        return AlertResult.NO == showAndAwait(activity)
    }

    companion object {
        /**
         * The Activity the running loop presents on, and whether a loop is running; both change
         * only inside showIfIdle, under the companion lock.
         */
        private var currentActivity: Activity? = null
        private var showing: Boolean = false

        /**
         * Shared by all alerts, so presentAlert and hideFragment find any alert's fragment under
         * it, not only their own.
         */
        private const val SYNC_ALERT_FRAGMENT_TAG = "SyncAlertFragmentTag"

        private val TAG = SyncAlert::class.java.simpleName

        /**
         * The head is the alert being presented; it stays queued until notifyAndDismiss polls it,
         * so equal alerts enqueued meanwhile still match it.
         */
        private val queue = LinkedList<SyncAlert>()

        /**
         * Returns null on an empty queue instead of throwing.
         */
        // The queue and the showing flag are used from many background threads at once (e.g. each
        // tab's help alert during the launch); the companion is their lock.
        @Synchronized
        private fun pollQueued(): SyncAlert? {
            var alert: SyncAlert? = null
            if (queue.size > 0) {
                try {
                    // pop removes the head.
                    alert = queue.pop()
                } catch (e: NoSuchElementException) {
                    Logger.error(TAG, "Failed to get first due to NoSuchElementException. " + e.message)
                }

            }
            return alert
        }

        @Synchronized
        private fun peekFirst(): SyncAlert? {
            // Returns the head without removing it, or null when the queue is empty.
            var syncAlert: SyncAlert? = null
            try {
                if (queue.size > 0) {
                    syncAlert = queue.first
                }
            } catch (e: NoSuchElementException) {
                Logger.error(TAG, "Failed to get queued Alert due to NoSuchElementException. " + e.message)
            }
            return syncAlert
        }

        /**
         * Not synchronized itself; it is read only inside the companion-locked block in
         * showIfIdle.
         */
        private val isQueueNotEmpty: Boolean
            get() = queue.size > 0

        @Synchronized
        fun isAlertQueued(alert: SyncAlert): Boolean {
            return queue.contains(alert)
        }

        /**
         * presentAlert calls this with the companion lock held, so the head cannot change between
         * these steps. Both peeks return the same head because pollQueued runs last. Its callback
         * gets result and context, its syncData is sent result with SUCCESS, then it is removed
         * and result is returned unchanged.
         */
        private fun notifyAndDismiss(result: AlertResult?, context: Context?): AlertResult? {
            val current = peekFirst()
            if (current != null) {
                current!!.callback?.invoke(result, context)
            }
            val next = peekFirst()
            if (next != null) {
                next.syncData?.sendResult(SyncResult.Status.SUCCESS, result)
            }
            pollQueued()
            return result
        }

        /**
         * Add a SyncAlert to the queue, at the given index or at the end of the queue.
         *
         * @param alert
         * *         The SyncAlert to queue
         * *
         * @param callback
         * *         An optional callback that receives the response and the Context.  If null, the callback already set on the
         * *            SyncAlert is kept.
         * *
         * @param index
         * *         An optional position in the queue.  If null, the SyncAlert is added to the end of the queue.
         * *
         * @return The SyncResult of the SyncAlert, or the one of an equal SyncAlert that is already queued.
         */
        @JvmOverloads
        @Synchronized
        fun enqueue(
            alert: SyncAlert,
            callback: ((AlertResult?, Context?) -> Unit)? = null,
            index: Int? = null): SyncResult<AlertResult> {

            // Only queues; nothing is shown until showIfIdle runs. An equal queued alert that has
            // a SyncResult is returned as it is, and callback and index are ignored.
            if (queue.contains(alert)) {
                Logger.debug(TAG, "SyncAlert already queued, will not proceed to add again.")
                try {
                    val existing = queue.firstOrNull { it == alert }

                    if (existing?.syncData != null) {
                        return existing.syncData ?: throw Exception("If SyncAlert exists the mSyncData cannot be null.")
                    } else {
                        // A queued copy without a SyncResult is removed, and this alert is queued
                        // in its place.
                        Logger.debug(TAG, "mSyncData cannot be null.  Removing existing queued Alert that matches alert to be added.")
                        existing?.let { queue.remove(it) }
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, "Failed to find existing alert in queued list. " + e.message)
                }

            }
            if (callback != null) {
                alert.callback = callback
            }
            // An alert that was queued before keeps its SyncResult, so enqueuing it again
            // continues that same result.
            var syncData = alert.syncData
            if (syncData == null) {
                syncData = SyncResult<AlertResult>()
            }
            alert.syncData = syncData
            if (index == null) {
                queue.add(alert)
            } else {
                var at = index
                // LinkedList.add with an index accepts 0 to size and throws
                // IndexOutOfBoundsException otherwise; index 0 makes this alert the new head.
                queue.add(at, alert)
            }
            return syncData
        }

        /**
         * Adapts a response-only callback and drops the Context.
         */
        fun enqueueWithResult(
            alert: SyncAlert,
            callback: (AlertResult?) -> Unit,
            index: Int?) = enqueue(alert, { response, context ->
            run {
                callback(response)
            }
        }, index)

        /**
         * Reduces the response to a YES check. Unlike enqueue, it returns nothing, and it does not
         * start the loop, so showIfIdle has to be called afterward.
         */
        @JvmOverloads
        fun enqueueWithYesCheck(
            alert: SyncAlert,
            callback: ((Boolean) -> Unit)? = null,
            index: Int? = null) {
            enqueueWithResult(alert, { response ->
                run {
                    callback?.invoke(response == AlertResult.YES)
                }
            }, index)
        }

        /**
         * Builds a one-off alert with an OK button and a settings link, waits for it on a
         * background thread, and opens Wi-Fi settings when the link is chosen.
         */
        public fun showNoInternetAlert(activity: Activity) {
            val alert = SyncAlert(R.string.sync_alert_nointernet_title,
                R.string.sync_alert_nointernet_message, positiveResId = R.string.ok,
                linkResId = R.string.sync_alert_nointernet_go_to_settings, showPositive = true)
            ThreadHelper.runOnBackgroundThread {
                val response = alert.showAndAwait(activity)
                if (response == AlertResult.LINK) {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    // NO_HISTORY keeps the settings screen off the back stack once the user leaves
                    // it.
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    activity.startActivityForResult(intent, 1)
                }
            }
        }

        /**
         * Starts presenting the queued SyncAlerts one after another on a background thread, unless they are already
         * being presented for the same Activity.  Stops when the queue is empty.
         *
         * @param activity
         * *             The activity that the SyncAlert is related to
         */
        @Synchronized
        fun showIfIdle(activity: Activity?) {

            // A different Activity, including null, clears showing, so a new loop starts for it
            // even while the old loop runs. presentAlert's peekFirst() === this check then lets
            // only one of them report a given head.
            if (currentActivity != activity) {
                showing = false
            }
            if (!showing) {
                showing = true
                currentActivity = activity
                // Each pass checks the queue under the companion lock, presents the head on a new
                // background thread outside that lock, then runs the check again. The loop ends by
                // clearing showing once the queue is empty.
                val showQueued = object : () -> Unit {
                    override fun invoke() {
                        // The empty check and clearing the flag happen under the queue's lock, so
                        // an alert enqueued meanwhile is not left unshown.
                        synchronized<Unit>(this@Companion) {
                        if (isQueueNotEmpty) {
                            ThreadHelper.runOnBackgroundThread {
                                // presentAlert blocks until the head has a response.
                                // notifyAndDismiss removes the head, not this pass, so the next
                                // check sees the following alert.
                                peekFirst()?.presentAlert(activity)
                                this.invoke()
                            }
                        } else {
                            showing = false
                        }
                        }
                    }
                }
                showQueued()
            }
        }

        /**
         * Presents on whatever Activity application.instance.awaitActivity() returns.
         */
        @JvmOverloads
        fun showFromApplication(application: Application.Companion = Application.Companion) =
                Companion.showIfIdle(application.instance.awaitActivity())

        /**
         * Safe cast: a MainNavigator that is not an Activity passes null, which starts a loop
         * whose alerts fail to show and return NONE.
         */
        fun showFromViewOps(viewOps: MainNavigator) = Companion.showIfIdle(viewOps as? Activity)

        /**
         * Builds a confirm dialog with a delete label as positive, a cancel label as negative, an
         * instructions link and the help icon; the other flags keep their defaults, including
         * showPositive = false.
         */
        fun createDeleteConfirm(): SyncAlert {
            return SyncAlert(
                R.string.amb_confirm,
                R.string.amb_device_delete_confirm,
                R.string.sync_alert_outdated_delete_button,
                R.string.amb_cancel,
                linkResId = R.string.factory_reset_instructions_pdf_link,
                iconResId = R.string.amb_icon_help)
        }
    }

}
