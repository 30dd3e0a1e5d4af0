package us.bridanix.lighting.util

import java.util.Locale

/**
 * Times an operation from its creation: marks log the lap and total time, finish/stop log the
 * total and report it under the metric (the watch's own unless another is given) to analytics.
 * The app-launch watch is held by [clock].
 */
class StopWatch @JvmOverloads constructor(
    private val name: String? = null,
    private val metric: Metric? = null
) {

    private var startTime = System.currentTimeMillis()
    private var lapStart = startTime
    private var pausedAt: Long? = null

    /** The time since the start, less the paused time, in ms. */
    fun getTotalDuration(): Long = (pausedAt ?: System.currentTimeMillis()) - startTime

    /** Logs the lap since the last mark and the total; reports the total when a metric is given. */
    @JvmOverloads
    fun mark(message: String, metric: Metric? = null, properties: Map<String, String>? = null) {
        val now = System.currentTimeMillis()
        Logger.debug(TAG, "$name: $message - lap ${formatSecondsWithUnit(lapStart)}, total ${formatDuration(getTotalDuration())}")
        lapStart = now
        if (metric != null) {
            report(message, metric, properties)
        }
    }

    /** Logs the total and reports it under the metric (null: the watch's own). */
    @JvmOverloads
    fun finish(message: String? = null, metric: Metric? = null, properties: Map<String, String>? = null) {
        Logger.debug(TAG, "$name: ${message ?: "finished"} - total ${formatDuration(getTotalDuration())}")
        val reported = metric ?: this.metric
        if (reported != null) {
            report(message, reported, properties)
        }
    }

    @JvmOverloads
    fun stop(metric: Metric? = null, properties: Map<String, String>? = null) {
        finish(null, metric, properties)
    }

    /** Stops the clock until [resume]; the time in between is not counted. */
    @JvmOverloads
    fun pause(message: String = "paused") {
        mark(message)
        if (pausedAt == null) {
            pausedAt = System.currentTimeMillis()
        }
    }

    fun resume() {
        val paused = pausedAt ?: return
        val pauseLength = System.currentTimeMillis() - paused
        startTime += pauseLength
        lapStart += pauseLength
        pausedAt = null
    }

    /** Starts the timing again from now. */
    fun reset() {
        startTime = System.currentTimeMillis()
        lapStart = startTime
        pausedAt = null
    }

    private fun report(message: String?, metric: Metric, properties: Map<String, String>?) {
        val total = getTotalDuration()
        val label = name ?: metric.name
        val base = HashMap<String, String>()
        if (properties != null) {
            base.putAll(properties)
        }
        if (message != null) {
            base["Result"] = message
        }
        val inMs = HashMap(base)
        inMs[label] = "$total ms"
        val inSeconds = HashMap(base)
        inSeconds[label] = formatDuration(total)
        AnalyticsReporter.reportWithSecondsProperties(metric, inMs, inSeconds)
    }

    /** Holds the watch that times the app launch. */
    class Clock {
        @Volatile
        var timer: StopWatch? = null
            private set

        fun start(watch: StopWatch) {
            timer = watch
        }
    }

    companion object {
        private const val TAG = "StopWatch"

        @JvmField
        val clock = Clock()

        /** The app-launch watch, or null before the app has started it. */
        @JvmStatic
        fun getTimer(): StopWatch? = clock.timer

        /** The seconds from [startMs] (a System.currentTimeMillis value) until now, e.g. "1.234". */
        @JvmStatic
        fun formatSeconds(startMs: Long): String =
            String.format(Locale.US, "%.3f", (System.currentTimeMillis() - startMs) / 1000.0)

        /** As [formatSeconds], with the unit: "1.234 s". */
        @JvmStatic
        fun formatSecondsWithUnit(startMs: Long): String = formatSeconds(startMs) + " s"

        private fun formatDuration(ms: Long): String = String.format(Locale.US, "%.3f s", ms / 1000.0)
    }
}
