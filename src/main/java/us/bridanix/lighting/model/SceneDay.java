/*
 * Describes the seven weekdays, each with a tag and a cron tag that hold the same digit, Monday
 * "1" through Saturday "6" and Sunday "0". Companion.getEnumByTag maps a tag string back to a day,
 * toString prints the tag, and getSupportString gives a short display abbreviation.
 */
package us.bridanix.lighting.model;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum SceneDay {
    MONDAY("1", "1"),
    TUESDAY("2", "2"),
    WEDNESDAY("3", "3"),
    THURSDAY("4", "4"),
    FRIDAY("5", "5"),
    SATURDAY("6", "6"),
    /**
     * Sunday is declared last but tagged "0", so a day's ordinal differs from its tag; use the
     * tag, not ordinal(), for stored or cron values.
     */
    SUNDAY("0","0");

    private final String cronTag;
    private final String tag;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Linear scan with exact string equality: "0" gives SUNDAY, while "7" or null gives null.
         */
        public final SceneDay getEnumByTag(String tag) {
            for (SceneDay day : SceneDay.values()) {
                if (Intrinsics.areEqual(day.getTag(), tag)) {
                    return day;
                }
            }
            return null;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion();

    private SceneDay(String tag, String cronTag) {
        this.tag = tag;
        this.cronTag = cronTag;
    }

    public final String getCronTag() {
        return this.cronTag;
    }

    public final String getSupportString() {
        switch (this) {
            case MONDAY:
                return "M";
            case TUESDAY:
                return "Tu";
            case WEDNESDAY:
                return "W";
            case THURSDAY:
                return "Th";
            case FRIDAY:
                return "F";
            case SATURDAY:
                return "Sa";
            case SUNDAY:
                return "Su";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final String getTag() {
        return this.tag;
    }
    @Override
    public String toString() {
        return this.tag;
    }
}
