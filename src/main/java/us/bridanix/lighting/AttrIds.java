/*
 * Holds one static array containing a single integer attribute identifier.
 */
package us.bridanix.lighting;

public final class AttrIds {
    public static final int[] ids = new int[]{2130969084};
}
