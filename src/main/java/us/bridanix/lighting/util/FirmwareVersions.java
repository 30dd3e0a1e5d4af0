package us.bridanix.lighting.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import us.bridanix.lighting.device.BaseDevice;

public final class FirmwareVersions {
    
    @org.jetbrains.annotations.NotNull()
    public static final us.bridanix.lighting.util.FirmwareVersions INSTANCE = new FirmwareVersions();
    
    @org.jetbrains.annotations.NotNull()
    private static final java.lang.String TAG;

    static {
        TAG = FirmwareVersions.class.getSimpleName();
    }
    
    /**
     * Joins the parsed parts of the given [version] with dots.
     */
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String normalize(@org.jetbrains.annotations.NotNull()
    java.lang.String version) {
        // Parsing drops text from the first "-" and any non-digit, non-dot character. For example,
        // "v2.1.3-beta" becomes "2.1.3". Input with fewer than two parts throws
        // IllegalArgumentException.
        return CollectionsKt.joinToString(ArraysKt.toList(parseVersionParts(version)), ".", "", "", -1, "...", null);
    }
    
    /**
     * @see FirmwareVersions.isV2OrNewer
     *
     * @return - true if the [firmwareVersion] is null - true if [firmwareVersion] is 2.0 or newer - false if it is older
     * than 2.0 or could not be parsed correctly.
     */
    public static final boolean isV2OrNewerOrNull(@org.jetbrains.annotations.Nullable()
    java.lang.String firmwareVersion) {
        if (firmwareVersion == null) {
            return true;
        }
        // Null is treated as new enough. A non-null version that fails to parse yields false,
        // because the mask 4 forces parseCatch to false.
        return isGreaterThanOrEqualTo$default(firmwareVersion, FirmwareVersion.V2_0.getValue(), false, 4, null);
    }
    
    /**
     * Identifies whether the given [firmwareVersion] is version 1.1 or newer.
     *
     * @param parseCatch - true if failure should return true, false if failure should return false.
     * @return true/false based on given [firmwareVersion]
     */
    public static final boolean isV1_1OrNewer(@org.jetbrains.annotations.Nullable()
    java.lang.String firmwareVersion, boolean parseCatch) {
        // parseCatch is returned both for a null version and for one that cannot be parsed.
        return isGreaterThanOrEqualTo(firmwareVersion, FirmwareVersion.V1_1.getValue(), parseCatch);
    }
    
    /**
     * Identifies whether the given [firmwareVersion] is version 2.0 or newer.
     *
     * @return - true if the version is 2.0 or newer - false if the version is older than 2.0, null, or could not be
     * parsed correctly.
     */
    public static final boolean isV2OrNewer(@org.jetbrains.annotations.Nullable()
    java.lang.String firmwareVersion) {
        if (firmwareVersion == null) {
            return false;
        }
        return isGreaterThanOrEqualTo$default(firmwareVersion, FirmwareVersion.V2_0.getValue(), false, 4, null);
    }
    
    /**
     * Identifies whether the given [firmwareVersion] is older than version 2.0
     *
     * @return - true if the version is older than 2.0 - false if the version is null or could not be parsed correctly
     */
    public static final boolean isOutdated(@org.jetbrains.annotations.Nullable()
    java.lang.String firmwareVersion) {
        // Stays false for null and for unparseable input, because isLessThan throws on bad input
        // and the exception is logged here. For example, "1.9.4" gives true.
        boolean outdated = false;
        if (firmwareVersion != null) {
            try {
                outdated = isLessThan(firmwareVersion, FirmwareVersion.V2_0.getValue());
            } catch (Exception e) {
                Logger.error(TAG, "Failed to check isFirmwareOutdated().  " + e.getMessage());
            }
        }
        return outdated;
    }
    
    /* Checks "this" version number de-facto if it is greater than or equal to rVersion
     * */
    public static final boolean isGreaterThanOrEqualTo(@org.jetbrains.annotations.Nullable()
    java.lang.String firmwareVersion, @org.jetbrains.annotations.NotNull()
    java.lang.String rVersion, boolean parseCatch) {
        if (firmwareVersion == null) {
            return parseCatch;
        }
        try {
            int[] lParts = parseVersionParts(firmwareVersion);
            int[] rParts = parseVersionParts(rVersion);
            // Compares part by part over the shared length. For example, "2.1" against "2.0"
            // returns true at the second part.
            int count = Math.min(lParts.length, rParts.length);
            for (int i = 0; i < count; i++) {
                if (lParts[i] > rParts[i]) {
                    return true;
                }
                if (lParts[i] < rParts[i]) {
                    return false;
                }
            }
            if (lParts.length > rParts.length) {
                return true;
            }
            if (lParts.length < rParts.length) {
                return false;
            }
            // Reaching here means equal length and equal parts, that is, equal versions, so
            // parseCatch is reused as the true result.
            parseCatch = true;
        } catch (Exception e) {
            Logger.error(TAG, "Failed to check isGreaterThanOrEqualTo.  firmwareVersion: " + firmwareVersion + ".  " + e.getMessage());
        }
        // On a parse failure the caller's parseCatch is returned unchanged.
        return parseCatch;
    }
    
    /**
     * Calls [isGreaterThanOrEqualTo] with parseCatch set to false when bit 4 of [mask] is set.
     */
    public static boolean isGreaterThanOrEqualTo$default(java.lang.String firmwareVersion, java.lang.String rVersion,
            boolean parseCatch, int mask, java.lang.Object marker) {
        return isGreaterThanOrEqualTo(firmwareVersion, rVersion, (mask & 4) != 0 ? false : parseCatch);
    }
    
    /**
     * Has no try block, so an unparseable version propagates IllegalArgumentException to the
     * caller.
     */
    public static final boolean isLessThan(@org.jetbrains.annotations.NotNull()
    java.lang.String lVersion, @org.jetbrains.annotations.NotNull()
    java.lang.String rVersion) {
        int[] lParts = parseVersionParts(lVersion);
        int[] rParts = parseVersionParts(rVersion);
        int count = Math.min(lParts.length, rParts.length);
        for (int i = 0; i < count; i++) {
            if (lParts[i] < rParts[i]) {
                return true;
            }
            if (lParts[i] > rParts[i]) {
                return false;
            }
        }
        if (lParts.length < rParts.length) {
            return true;
        }
        return lParts.length < rParts.length;
    }
    
    /**
     * Given [firmwareVersion] can be used in nullable context.  Null is true, any other string goes through transformation.
     * @return true if equal to or greater than 1.1.0.8, based on a combination of major, minor, and build.
     */
    public static final boolean isV1_1_0_8OrNewerOrNull(@org.jetbrains.annotations.Nullable()
    java.lang.String firmwareVersion) {
        if (firmwareVersion == null) {
            return true;
        }
        return isGreaterThanOrEqualTo$default(firmwareVersion, FirmwareVersion.V1_1_0_8.getValue(), false, 4, null);
    }
    
    /**
     * Parses up to four numeric parts of the given [version], ignoring anything after a "-" and any character that is
     * neither a digit nor a dot.
     */
    @org.jetbrains.annotations.NotNull()
    public static final int[] parseVersionParts(@org.jetbrains.annotations.NotNull()
    java.lang.String version) {
        // Only the text before the first "-" is parsed. For example, "1.2-rc3" keeps "1.2".
        List<String> sections = StringsKt.split(version, new String[]{"-"}, false, 0);
        List<String> parts = StringsKt.split(new Regex("[^\\d.]").replace(sections.get(0), ""), new String[]{"."}, false, 0);
        // A single number such as "2" has one part and is rejected.
        if (parts.size() < 2) {
            String message = "Version: \"" + version + "\" is invalid";
            throw new IllegalArgumentException(message);
        }
        // At most four parts are kept. For example, "1.2.3.4.5" yields [1, 2, 3, 4].
        List<String> usedParts = parts.subList(0, Math.min(4, parts.size()));
        try {
            Collection<Integer> numbers = new ArrayList<>(usedParts.size());
            for (String part : usedParts) {
                // An empty part, as in "1..2", or a part beyond int range fails here and is
                // rethrown as IllegalArgumentException.
                numbers.add(Integer.parseInt(part));
            }
            return CollectionsKt.toIntArray(numbers);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Version " + version + " is invalid");
        }
    }
    
    /**
     * Lists registry devices whose firmware is below 2.0 and whose raw value parses strictly above
     * 10. Devices with null firmware are never listed, because isOutdated returns false for null.
     */
    @org.jetbrains.annotations.NotNull()
    public final java.util.List<us.bridanix.lighting.view.BaseDevice> getOutdatedDevices() {
        BaseDevice[] devices = DeviceManager.INSTANCE.getDeviceTypes();
        ArrayList list = new ArrayList<>();
        for (BaseDevice device : devices) {
            boolean outdated = isOutdated(device.getFirmwareVersion());
            Double parsed = StringsKt.toDoubleOrNull(String.valueOf(device.getModel()));
            double value = parsed != null ? parsed : 0;
            if (outdated && value > 10) {
                list.add(device);
            }
        }
        return list;
    }
    
    private FirmwareVersions() {
        super();
    }
    
    /**
     * These values are compared through parseVersionParts, so each must have two to four
     * dot-separated numbers.
     */
    public static enum FirmwareVersion {
        V1_0("1.0"),
        V1_1("1.1"),
        V2_0("2.0"),
        V1_1_0_8("1.1.0.8"),
        V1_1_0_9("1.1.0.9");
        @org.jetbrains.annotations.NotNull()
        private final java.lang.String value;
        
        @org.jetbrains.annotations.NotNull()
        public final java.lang.String getValue() {
            return value;
        }
        
        FirmwareVersion(java.lang.String value) {
            this.value = value;
        }
    }
}
