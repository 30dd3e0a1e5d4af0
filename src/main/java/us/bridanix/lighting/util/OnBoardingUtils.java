/*
 * Static helpers that map a device type name to a localized label, build the first unused numbered
 * device name, and measure the minutes since a given time. One shared instance and the log tag are
 * both set in the static initializer. The label and naming helpers are static and need no
 * instance, while getMinutesSince is called on the instance.
 */
package us.bridanix.lighting.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;

public final class OnBoardingUtils {
    public static final OnBoardingUtils instance;
    private static final String tag;
    private OnBoardingUtils(){}
    static {
        instance = new OnBoardingUtils();
        String string = OnBoardingUtils.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(string, "OnBoardingUtils::class.java.simpleName");
        tag = string;
    }
    /**
     * Only the dimmer type name gets the dimmer label. Every other input gets the switch label,
     * and any name other than the switch type name is also logged as an error.
     */
    public static final String getDeviceTypeDisplayName(String str) {
        Intrinsics.checkParameterIsNotNull(str, "deviceTypeName");
        String string;
        String checkMessage;
        if (Intrinsics.areEqual(str, DeviceType.WIFI_DIMMER.getTypeName())) {
            string = Application.Companion.getInstance().getString(R.string.amb_device_type_name_dimmer);
            checkMessage = "Application.instance.get…_device_type_name_dimmer)";
        } else {
            checkMessage = "Application.instance.get…_device_type_name_switch)";
            if (!Intrinsics.areEqual(str, DeviceType.WIFI_SWITCH.getTypeName())) {
                Logger.error(tag, "ERROR! Invalid device type found -- pretending it's a switch");
            }
            string = Application.Companion.getInstance().getString(R.string.amb_device_type_name_switch);
        }
        Intrinsics.checkExpressionValueIsNotNull(string, checkMessage);
        return string;
    }
    /**
     * Tries format with 1, 2, 3 and so on, and returns the first result whose DeviceManager flag
     * reads false. With "Light %d" and flags set for "Light 1" and "Light 2" it returns "Light 3".
     * format must consume one integer argument, and the loop runs until a free name is found.
     */
    public static final String generateUniqueDeviceName(String format) {
        Intrinsics.checkParameterIsNotNull(format, "deviceNamePrefix");
        int i = 1;
        while (true) {
            if (!DeviceManager.INSTANCE.getBooleanFlag(String.format(format, Arrays.copyOf(new Object[]{i}, 1)), false)) {
                break;
            }
            i++;
        }
        String format2 = String.format(format, Arrays.copyOf(new Object[]{i}, 1));
        Intrinsics.checkExpressionValueIsNotNull(format2, "java.lang.String.format(format, *args)");
        return format2;
    }
    public final void onDisplayChanged(boolean z) {
    }
    public final double getMinutesSince(Date date) {
        try {
            // The current time is formatted in UTC but parsed back in the default time zone, so
            // parse holds the UTC wall-clock time read as local time, truncated to whole seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar instance2 = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance2, "Calendar.getInstance()");
            String format = simpleDateFormat.format(instance2.getTime());
            Date parse = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault()).parse(format);
            if (date == null) {
                date = parse;
            }
            Intrinsics.checkExpressionValueIsNotNull(parse, "utcDate");
            Intrinsics.checkExpressionValueIsNotNull(date, "activationDate");
            // Milliseconds divided by 1000 then 60: a 90,000 ms gap gives 1.5. A null date was
            // replaced by the current time above, giving 0, and a later date gives a negative
            // result.
            return ((parse.getTime() - date.getTime()) / 1000.0d) / 60.0d;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    // Rethrows checked exceptions (such as ParseException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
