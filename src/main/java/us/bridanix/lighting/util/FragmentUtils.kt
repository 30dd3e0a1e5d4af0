package us.bridanix.lighting.util

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import us.bridanix.ambient.R
import us.bridanix.lighting.dialog.SyncAlert

/**
 * Shared helpers for fragments.
 */
object FragmentUtils {

    /**
     * One job shared by every call; dialogs launched here are awaited on a background thread
     * (SyncAlert blocks until answered) and are not cancelled when a fragment goes away.
     */
    private val scopeJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + scopeJob)

    /**
     * Shows a help dialog only if the user hasn't seen it yet (tracked by [preferenceKey]).
     * When the user acknowledges, sets the preference flag to avoid showing again.
     */
    @JvmStatic
    fun showHelpDialog(
        fragmentContext: Activity?,
        preferenceKey: String,
        titleRes: Int,
        messageRes: Int,
    ) {
        val hasBeenVisited = PreferenceUtils.getBooleanPref(preferenceKey, false, null)
        if (!hasBeenVisited) {
            scope.launch {
                // Read again when the dialog is about to be queued: the tab calls this on every
                // selection and refresh, and an earlier call's dialog may have been answered since.
                if (PreferenceUtils.getBooleanPref(preferenceKey, false, null)) return@launch
                val confirmed = SyncAlert(
                    titleRes, messageRes, R.string.tab_got_it_title
                ).showAndAwait(fragmentContext)
                // The flag is set only on YES, so a dialog closed any other way is shown again on
                // the next call.
                if (confirmed == SyncAlert.AlertResult.YES) {
                    PreferenceUtils.setBooleanPref(preferenceKey, true, null)
                }
            }
        }
    }
}
