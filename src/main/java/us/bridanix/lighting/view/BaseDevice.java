package us.bridanix.lighting.view;

public interface BaseDevice extends Device, Selectable {

    public String getTypeName();

    public String getTitle();

    public String getDescription();
}
