package us.bridanix.lighting.view;

/**
 * On/off switch that can report whether toggling is allowed and set power with syncing.
 */
public interface SwitchDevice extends BaseDevice, Selectable, Toggleable {

    boolean setPowerAndSync(boolean on);

    boolean canToggle();

}
