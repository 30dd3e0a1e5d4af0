/*
 * Defines four actions, each with an optional on/off state, a short description that toString
 * returns and a longer label. Companion.index gives an action's position in values(), so a list
 * built from getValues can be indexed directly.
 */
package us.bridanix.lighting.model;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Action {
    ON(true, "Turn On", "All devices ON"),
    OFF(false, "Turn Off", "All devices OFF"),
    CUSTOM(null, "Custom", "Custom selection"),
    NONE(null, "None", "No Schedule");

    private final String description;
    private final String label;
    /**
     * Null for CUSTOM and NONE, which set no single power state; ON maps to true and OFF to false.
     */
    private final Boolean state;

    Action(Boolean state, String description, String label) {
        this.state = state;
        this.description = description;
        this.label = label;
    }

    public final String getDescription() {
        return description;
    }

    public final String getLabel() {
        return label;
    }

    public final Boolean getState() {
        return state;
    }
    @Override
    public String toString() {
        return description;
    }

    public static final class Companion {
        public final Action[] getValues() {
            return values();
        }

        /**
         * Finds the position by scanning values(), e.g. OFF gives 1; a null argument matches
         * nothing and yields NONE's position, 3.
         */
        public final int index(Action it) {
            int index = ArraysKt.indexOf(getValues(), it);
            // Unknown actions fall back to the position of NONE
            if (index < 0) {
                return index(Action.NONE);
            }
            return index;
        }
        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion();
}
