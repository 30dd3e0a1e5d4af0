package us.bridanix.lighting.view;

public interface Controllable extends BaseDevice, Selectable, Toggleable, Countable {

    boolean isOn();

    int getLevel();

    int getDefaultLevel();

    boolean setState(boolean on, Integer level);

    void setOn(boolean on);

    void setLevel(int level);

    void setDefaultLevel(int level);

    void setOnWithLevel(boolean on, int level);

    boolean applyOn(boolean on);

    public final static class Holder {
        final static Holder INSTANCE = new Holder();

        private Holder() { }
    }

    boolean begin = loadHolder();

    // Touches the holder so it is initialized together with this interface.
    static boolean loadHolder() {
        Holder holder = Holder.INSTANCE;
        return true;
    }

}
