/*
 * Dimmer contract that combines base, selection, toggle and level interfaces. It adds reverse
 * phase, minimum and maximum trim levels, and power setters in both blocking boolean and async
 * forms.
 */
package us.bridanix.lighting.view;

public interface Controllable extends BaseDevice, Selectable, Toggleable, Countable {

    boolean isReversePhase();

    void setReversePhase(boolean reversePhase);

    int getMinTrimLevel();

    void setMinTrimLevel(int level);

    int getMaxTrimLevel();

    void setMaxTrimLevel(int level);

    boolean setPowerAndLevel(boolean on, Integer level);

    void setPowerAndLevelAsync(boolean on, int level);

    boolean setPower(boolean on);

    public final static class Holder {
        final static Holder INSTANCE = new Holder();

        private Holder() { }
    }

    /**
     * Interface fields are implicitly static and final. Because this initializer calls a method,
     * it runs when Controllable itself is initialized.
     */
    boolean begin = loadHolder();

    // Touches the holder so it is initialized together with this interface.
    static boolean loadHolder() {
        Holder holder = Holder.INSTANCE;
        return true;
    }

}
