package us.bridanix.lighting.util

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Helpers for running code on a background thread or on the UI thread. */
object ThreadHelper {

    /**
     * Both scopes share this one Job, so cancelling it would stop background and UI work together;
     * nothing in this object ever cancels it.
     */
    private val job = Job()
    private val backgroundScope = CoroutineScope(Dispatchers.Default + job)
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    /** The TAG associated with this class, for easy Log filtering. */
    private val tag = ThreadHelper::class.java.simpleName

    /** Runs the block in a coroutine on the IO dispatcher: the blocks wait (alerts, the cloud), which the default dispatcher's few threads cannot all do at once. */
    @JvmStatic
    fun runOnBackgroundThread(run: () -> Unit) {
        val scope = backgroundScope
        scope.launch (Dispatchers.IO) {
            run()
        }
    }

    /** Runs the block in a coroutine on the main (UI) dispatcher. */
    @JvmStatic
    fun runOnUiThread(run: () -> Unit) {
        val scope = uiScope
        scope.launch (Dispatchers.Main) {
            run()
        }
    }

    /** Asserts the current code block is not being run on the UI thread. */
    @JvmStatic
    fun assertNotOnMainThread() {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper.thread == Thread.currentThread()) {
            Logger.error(tag, "Running code from UI thread " + "that shouldn't be.  Don't do this, it blocks the main UI thread!")
            Thread.dumpStack()
            // The stack is logged first, and then the exception stops the caller so the blocking
            // work never runs on the UI thread.
            throw RuntimeException("Running code from UI thread " + "that shouldn't be.  Don't do this, it blocks the main UI thread!")
        }
    }


}
