package us.bridanix.lighting.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class SsidParser {
    public static final SsidParser INSTANCE = new SsidParser();

    private SsidParser() {
    }

    /**
     * Returns the 12-character id that follows "BRIDANIX_", or null when there is none. The id is
     * "286d97", one digit, then five letters or digits. For example, "Home BRIDANIX_286d973aB9cZ"
     * gives "286d973aB9cZ". Because the leading .* is greedy, the last match in the string wins.
     */
    public final String extractDeviceId(String ssid) {
        Intrinsics.checkNotNullParameter(ssid, "ssid");
        Pattern pattern = Pattern.compile(".*BRIDANIX_(286d97[0-9][a-zA-Z0-9]{5}).*");
        Matcher matcher = pattern.matcher(ssid);
        String deviceId = null;
        if (matcher.matches() && matcher.groupCount() >= 1) {
            deviceId = matcher.group(1);
        }

        return deviceId;
    }
}
