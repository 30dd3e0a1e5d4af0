/*
 * Enumerates four events, each with an index from 0 to 3, a description and a short label.
 * toString prints the index and Companion.fromIndex maps it back, following the same scheme as
 * Prerequisite.
 */
package us.bridanix.lighting.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Trigger {

    SCENE_CREATION(0, "Prompt after successful scene creation", "Scene creation"),
    GROUP_CREATION(1, "Prompt after successful group creation", "Group creation"),
    TOGGLE_DEVICE(2, "Successfully toggled a device", "Device control"),
    ON_BOARDED_DEVICE(3, "Successfully on-board a device", "Device onboarding");

    /**
     * Equals the ordinal, and must stay unique because fromIndex returns the first match.
     */
    private final int index;
    private final String description;
    private final String label;

    Trigger(int index, String description, String label) {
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
        // Prints e.g. "3" for ON_BOARDED_DEVICE, not the constant name.
        return String.valueOf(index);
    }

    public static final class Companion {
        /**
         * Scans values() in order: fromIndex(2) gives TOGGLE_DEVICE, while 4 or any negative
         * number returns null, so callers must check the result.
         */
        public final Trigger fromIndex(int i) {
            for (Trigger trigger : values()) {
                if (trigger.getIndex() == i) {
                    return trigger;
                }
            }
            return null;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Delegates to Companion, so Kotlin callers can write Trigger.fromIndex.
     */
    public static Trigger fromIndex(int i) {
        return Companion.fromIndex(i);
    }
}
