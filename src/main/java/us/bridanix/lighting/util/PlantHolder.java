/*
 * Keeps one shared EliotWebSocket in a static field: getOrCreatePlant creates and stores it on the
 * first call, and startPlant and stopPlant forward to it only once it exists.
 */
package us.bridanix.lighting.util;

import us.bridanix.lighting.cloud2.EliotWebSocket;

/**
 * A global-ish holder for the single EliotWebSocket instance.
 */
public final class PlantHolder {
    private static us.bridanix.lighting.cloud2.EliotWebSocket plant;
    @org.jetbrains.annotations.NotNull()
    public static final us.bridanix.lighting.util.PlantHolder INSTANCE = new PlantHolder();
    
    @org.jetbrains.annotations.Nullable()
    public final us.bridanix.lighting.cloud2.EliotWebSocket getPlant() {
        return plant;
    }
    
    /**
     * Once a socket is stored, later calls return that socket and ignore plantId, so a different
     * id never replaces the first one.
     */
    @org.jetbrains.annotations.NotNull()
    public final us.bridanix.lighting.cloud2.EliotWebSocket getOrCreatePlant(@org.jetbrains.annotations.NotNull()
    java.lang.String plantId) {
        EliotWebSocket current = plant;
        if (current == null) {
            current = new EliotWebSocket(plantId);
        }
        EliotWebSocket stored = plant;
        plant = stored == null ? current : stored;
        return current;
    }
    
    /**
     * Does nothing before getOrCreatePlant has stored a socket.
     */
    public final void stopPlant() {
        EliotWebSocket current = plant;
        if (current != null) {
            current.stop();
        }
    }
    
    public final void startPlant() {
        EliotWebSocket current = plant;
        if (current != null) {
            current.start();
        }
    }
    
    private PlantHolder() {
        super();
    }
}
