/*
 * Reads a current or cached integer level, and sets a level.
 */
package us.bridanix.lighting.view;

public interface Countable {

    public Integer getLevel();

    public Integer getCachedLevel();

    public void setLevel(Integer level);
}
