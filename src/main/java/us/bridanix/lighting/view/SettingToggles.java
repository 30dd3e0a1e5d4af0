package us.bridanix.lighting.view;

/**
 * Sets five independent boolean setting switches, each identified only by position.
 */
public interface SettingToggles {
    void setFirst(boolean enabled);
    void setSecond(boolean enabled);
    void setThird(boolean enabled);
    void setFourth(boolean enabled);
    void setFifth(boolean enabled);
}
