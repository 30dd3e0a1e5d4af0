package us.bridanix.lighting.util

import us.bridanix.lighting.Application
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The log files: one a day in the app's files directory (the FileProvider's "logs" path), so that
 * the support e-mail can attach them.
 */
object LogFileHelper {

    private const val PREFIX = "log-"
    private const val SUFFIX = ".txt"

    private fun logDirectory(): File {
        val dir = File(Application.getInstance().filesDir, "logs")
        dir.mkdirs()
        return dir
    }

    /** The file today's lines are appended to. */
    @JvmStatic
    fun currentLogFile(): File {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        return File(logDirectory(), PREFIX + day + SUFFIX)
    }

    /** The log files, newest first. */
    @JvmStatic
    fun listLogFiles(): List<File> {
        val files = logDirectory().listFiles { file -> file.name.startsWith(PREFIX) && file.name.endsWith(SUFFIX) }
        return files?.sortedByDescending { it.lastModified() } ?: emptyList()
    }
}
