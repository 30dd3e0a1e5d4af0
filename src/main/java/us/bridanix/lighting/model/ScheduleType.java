/*
 * Lists four scheduling modes, each with a serialized name that toString also returns, an integer
 * tag equal to its declaration position, and a cron tag. getSupportString gives the display text.
 */
package us.bridanix.lighting.model;

import kotlin.NoWhenBranchMatchedException;

public enum ScheduleType {

    SUNRISE("sunrise", 0, "@sunrise"),
    SUNSET("sunset", 1, "@sunset"),
    TIME("time", 2, ""),
    NO_SCHEDULE("no schedule", 3, "");

    private final String cronTag;
    private final String serializedName;
    private final int tag;

    private ScheduleType(String serializedName, int tag, String cronTag) {
        this.serializedName = serializedName;
        this.tag = tag;
        this.cronTag = cronTag;
    }

    public final String getCronTag() {
        return this.cronTag;
    }

    public final String getSerializedName() {
        return this.serializedName;
    }

    public final String getSupportString() {
        switch (this) {
            case SUNRISE:
                return "Sunrise";
            case SUNSET:
                return "Sunset";
            case TIME:
                return "Start Time";
            case NO_SCHEDULE:
                return "No Schedule";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final int getTag() {
        return this.tag;
    }
    @Override
    public String toString() {
        return serializedName;
    }
}
