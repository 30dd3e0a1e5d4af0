package us.bridanix.lighting.util;

import android.util.Log;

/**
 * The app's log: every line goes to logcat and, while the file logger is started, to the log
 * files that the support screen attaches.
 */
public final class Logger {

    public static final Logger instance = new Logger();

    private Logger() {
    }

    public boolean isLoggable(String tag, int level) {
        return level >= getDebugLevel();
    }

    /** The lowest level that is logged. */
    public int getDebugLevel() {
        return Log.DEBUG;
    }

    private static void log(int level, String tag, String msg, Throwable throwable) {
        String text = msg == null ? "null" : msg;
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        if (instance.isLoggable(tag, level)) {
            Log.println(level, tag, text);
        }
        FileLogger.log(level, tag, text);
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable) {
        log(Log.WARN, tag, msg, throwable);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void errorWithException(String tag, String msg, Exception e) {
        log(Log.ERROR, tag, msg, e);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        log(Log.ERROR, tag, msg, throwable);
    }

    /** What should never happen: logged at the highest level, with the stack that reached it. */
    public static void wtf(String tag, String msg) {
        log(Log.ASSERT, tag, msg, new Throwable("wtf"));
    }
}
