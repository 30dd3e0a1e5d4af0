/*
 * Enumerates seven conditions, each with a fixed index from 0 to 6, a long description and a short
 * label. toString prints the index and fromIndex maps such a number back.
 */
package us.bridanix.lighting.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Prerequisite {

    ALL_ONLINE(0, "All devices online", "All devices online"),
    SUCCESS_ON_BOARDING(1, "Successfully on-boarded", "Onboarding success"),
    NO_ON_BOARDING_FAILURES(2, "No failed on-boarding", "No failed onboarding"),
    SUCCESSFUL_SCENE_CREATION(3, "Successfully added a scene", "Scene creation success"),
    NO_SCENE_CREATION_FAILURES(4, "No failed scene creation", "No scene failures"),
    TOGGLE_DEVICE_SUCCESS_FIVE_TIMES(5, "successful toggle of device power state 5 times", "5 Device control successes"),
    NO_TOGGLE_DEVICE_FAILURES(6, "No failed device control operations (in the last week, or ever, or in current session, or make that a separate bit)", "No failed device control");

    /**
     * Matches the declaration order, so index equals ordinal; keep it unique, since fromIndex
     * returns the first constant with a given index.
     */
    private final int index;
    private final String description;
    private final String label;

    Prerequisite(int index, String description, String label) {
        this.index = index;
        this.description = description;
        this.label = label;
    }

    public final String getDescription() {
        return description;
    }

    public final int getIndex() {
        return index;
    }

    public final String getLabel() {
        return label;
    }
    @Override
    public String toString() {
        // Prints the index, e.g. "6" for NO_TOGGLE_DEVICE_FAILURES, not the name, so turning the
        // text back into a constant needs fromIndex on the parsed number; valueOf("6") would
        // throw.
        return String.valueOf(index);
    }

    public static final class Companion {
        /**
         * Scans values() linearly: fromIndex(5) gives TOGGLE_DEVICE_SUCCESS_FIVE_TIMES, while 7 or
         * -1 match nothing and give null.
         */
        public final Prerequisite fromIndex(int i) {
            for (Prerequisite trigger : values()) {
                if (trigger.getIndex() == i) {
                    return trigger;
                }
            }
            return null;
        }

        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Delegates to Companion, so Kotlin callers can write Prerequisite.fromIndex.
     */
    public static Prerequisite fromIndex(int i) {
        return Companion.fromIndex(i);
    }
}
