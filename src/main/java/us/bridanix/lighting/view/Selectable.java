package us.bridanix.lighting.view;

/**
 * Reads and sets a boolean selection state on an item.
 */
public interface Selectable {
    boolean isSelected();
    void setSelected(boolean selected);
}
