package us.bridanix.lighting.cloud2;

/**
 * Kind of a plant. No value is named in the app, so Gson reads every wire value as null.
 */
public enum PlantType {
}
