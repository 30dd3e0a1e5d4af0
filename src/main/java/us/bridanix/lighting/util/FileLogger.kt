package us.bridanix.lighting.util

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Copies the log lines of [Logger] into the day's log file while started, so that the support
 * screen can attach them (see [LogFileHelper]).
 */
object FileLogger {

    private const val TAG = "FileLogger"

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    private var writer: Writer? = null

    /** Starts writing to the log file; with [enabled] false the file logger stays off. */
    @JvmStatic
    @Synchronized
    fun start(enabled: Boolean) {
        if (!enabled || writer != null) {
            return
        }
        try {
            writer = FileWriter(LogFileHelper.currentLogFile(), true)
        } catch (e: IOException) {
            Log.e(TAG, "Unable to open the log file", e)
        }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        try {
            writer?.close()
        } catch (e: IOException) {
            Log.e(TAG, "Unable to close the log file", e)
        }
        writer = null
    }

    @JvmStatic
    @Synchronized
    fun log(level: Int, tag: String?, msg: String) {
        val out = writer ?: return
        try {
            out.write("${timeFormat.format(Date())} ${levelName(level)}/$tag: $msg\n")
            out.flush()
        } catch (e: IOException) {
            Log.e(TAG, "Unable to write the log file", e)
        }
    }

    private fun levelName(level: Int): String = when (level) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        else -> "A"
    }
}
